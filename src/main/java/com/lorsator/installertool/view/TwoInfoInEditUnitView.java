/*
 * A form row that shows one of several edit modes, chosen by the integer editType_ from XML: plain
 * info text (0), plain input (1), tappable hint row (2), password input (3), on/off switch (4),
 * two-option select (5) and multi-line text area (6). The constructor reads the attributes,
 * inflates the layout, wires listeners for that mode only and then calls refreshView, which shows
 * just the containers the mode uses. Each public setter changes a field and calls refreshView
 * again. Typing runs validatePlainInput or validatePasswordInput, which keep the latest text in
 * info and any error text in errorMessage; getEditError reruns that check on demand.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.core.content.ContextCompat;

import com.lorsator.installertool.R;
import com.lorsator.installertool.listeners.ItemProvider;
import com.lorsator.installertool.listeners.StateCallbacks;
import com.lorsator.installertool.listeners.callbacks.PreferenceStore;
import com.lorsator.installertool.util.InputValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TwoInfoInEditUnitView extends RelativeLayout
{
  // attr
  private LinearLayout alarmContainer, clearButton, errorContainer, extraContainer, plainInputContainer, passwordContainer, selectBoxContainer, switchContainer, textAreaContainer, textAreaFooter, textInfoContainer, inputContainer, topContainer;
  private android.widget.TextView alarmText, errorText, hintText, infoText, textAreaCounter, titleText, starredLabel, unstarredLabel;
  private EditText passwordInput, plainInput, textAreaInput;
  private ImageView eyeIcon, firstOptionIcon, secondOptionIcon;
  private Switch switchButton;
  /**
   * selectBox starts as "2", which matches neither "0" nor "1", so both option icons get the
   * drawables used for an unchosen option. type is a string key from XML. It picks the dialog
   * callback, names the stored preference and is looked up in the validator map.
   */
  private String alarmMessage, errorMessage, info, selectBox = "2", star, title, type = "";
  private StateCallbacks showDialogListener;
  private PreferenceStore switchBoxListener;
  private ItemProvider passwordListener;
  /**
   * The numeric mode that drives layout and listener wiring, separate from the string key in type.
   * It defaults to 0 when the attribute is absent.
   */
  private Integer editType_ = 0;
  private boolean switchChecked = false, passwordVisible = false;
  /**
   * Boxed flags filled from attributes with default true. selectable is unboxed in selectOption
   * and setSelectBox, so a false value freezes selectBox at whatever it already holds.
   */
  private Boolean selectable, paddingEnabled;
  private boolean showExtra = false;
  /**
   * Maps the string key in type to the field type code that InputValidator.validate expects. A key
   * that is missing makes validatePlainInput skip validation.
   */
  private Map<String, Integer> validationTypes;
  private View divider;

  /**
   * Only the XML inflation constructor exists. It passes defStyle 0, so styling comes from the
   * attribute set alone.
   */
  public TwoInfoInEditUnitView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    readAttributes(attrs, 0);
  }

  /**
   * Turns a tap into one of three StateCallbacks calls, chosen by the string key: "country",
   * "state" or "timezone". Any other key, or no listener, makes the tap do nothing.
   */
  private void notifyShowDialog()
  {
    if ("country".equals(type))
    {
      if (showDialogListener != null)
        showDialogListener.onIdle();
    }
    else if ("state".equals(type))
    {
      if (showDialogListener != null)
        showDialogListener.onLoading();
    }
    else if ("timezone".equals(type))
    {
      if (showDialogListener != null)
        showDialogListener.onError();
    }
  }

  /**
   * Records a tapped option, unless selectable is false. Either way it redraws both icons from the
   * current selectBox and writes that value to the store. So with a non-selectable row, a tap
   * writes back the unchanged value.
   */
  private void selectOption(String option)
  {
    if (selectable) selectBox = option;

    if ("0".equals(selectBox))
    {
      firstOptionIcon.setBackground(ContextCompat.getDrawable(getContext(), 2131230911));
      firstOptionIcon.setImageResource(2131230996);
      secondOptionIcon.setBackground(ContextCompat.getDrawable(getContext(), 2131230912));
      secondOptionIcon.setImageResource(2131230999);
    }
    else if ("1".equals(selectBox))
    {
      secondOptionIcon.setBackground(ContextCompat.getDrawable(getContext(), 2131230911));
      secondOptionIcon.setImageResource(2131230997);
      firstOptionIcon.setBackground(ContextCompat.getDrawable(getContext(), 2131230912));
      firstOptionIcon.setImageResource(2131230998);
    }
    else
    {
      firstOptionIcon.setBackground(ContextCompat.getDrawable(getContext(), 2131230912));
      firstOptionIcon.setImageResource(2131230998);
      secondOptionIcon.setBackground(ContextCompat.getDrawable(getContext(), 2131230912));
      secondOptionIcon.setImageResource(2131230999);
    }

    if (switchBoxListener != null)
    {
      // Persists the choice under the row's string key. A null type gives a null key.
      switchBoxListener.putString(type, selectBox);
    }
  }

  /**
   * Asks the store whether the new state is accepted, passing the requested state as the default.
   * If the store returns false, the toggle is reverted. For example, the user turns the switch on
   * (true), getBoolean returns false, switchChecked becomes false and refreshView calls
   * setChecked(false).
   */
  private void onSwitchChanged(boolean isChecked)
  {
    if (switchBoxListener != null)
    {
      if (!switchBoxListener.getBoolean(type, isChecked))
      {
        switchChecked = !isChecked;
        refreshView();
      }
    }
  }

  /**
   * Shows the current length against a fixed 2048, for example "15/2048". Nothing here limits the
   * input to that length.
   */
  private void setTextAreaInfo(String num)
  {
    textAreaCounter.setText(num + "/" + 2048);
  }

  /**
   * The attribute indices follow the order of the TwoInfoInEditUnitView styleable. They have to be
   * read before recycle. Layout inflation and every findViewById come after, because the listeners
   * and refreshView need those views.
   */
  private void readAttributes(AttributeSet attrs, int defStyle)
  {
    // Loaded first so the validator map exists before any text watcher registered below can fire.
    validationTypes = InputValidator.getFieldTypes();

    final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.TwoInfoInEditUnitView, defStyle, 0);
    star = attributes.getString(1);
    paddingEnabled = attributes.getBoolean(4, true);
    type = attributes.getString(0);
    editType_ = attributes.getInteger(6, 0);
    title = attributes.getString(3);
    alarmMessage = attributes.getString(5);
    info = attributes.getString(7);
    selectable = attributes.getBoolean(8, true);
    showExtra = attributes.getBoolean(2, false);
    attributes.recycle();

    // attachToRoot is true, so the inflated children belong to this view and findViewById on this
    // finds them.
    LayoutInflater.from(getContext()).inflate(2131558698, this, true);
    topContainer = (LinearLayout) findViewById(R.id.ll_container);
    starredLabel = (android.widget.TextView) findViewById(R.id.tv_starred);
    unstarredLabel = (android.widget.TextView) findViewById(R.id.tv_unstarred);
    titleText = (android.widget.TextView) findViewById(R.id.tv_title);
    alarmContainer = (LinearLayout) findViewById(R.id.ll_alarm);
    alarmText = (android.widget.TextView) findViewById(R.id.tv_alarm);
    errorContainer = (LinearLayout) findViewById(R.id.ll_error);
    errorText = (android.widget.TextView) findViewById(R.id.tv_error);
    switchContainer = (LinearLayout) findViewById(R.id.ll_switch);
    switchButton = (Switch) findViewById(R.id.switch_btn);
    selectBoxContainer = (LinearLayout) findViewById(R.id.ll_select_box);
    LinearLayout firstOption = (LinearLayout) findViewById(R.id.ll_first_option);
    firstOptionIcon = (ImageView) findViewById(R.id.iv_first_option);
    LinearLayout secondOption = (LinearLayout) findViewById(R.id.ll_second_option);
    secondOptionIcon = (ImageView) findViewById(R.id.iv_second_option);
    inputContainer = (LinearLayout) findViewById(R.id.ll_input);
    textInfoContainer = (LinearLayout) findViewById(R.id.ll_text_info);
    infoText = (android.widget.TextView) findViewById(R.id.tv_info);
    plainInputContainer = (LinearLayout) findViewById(R.id.ll_input_edit);
    plainInput = (EditText) findViewById(R.id.et_input_edit);
    hintText = (android.widget.TextView) findViewById(R.id.tv_hint);
    passwordContainer = (LinearLayout) findViewById(R.id.ll_password_input_edit);
    passwordInput = (EditText) findViewById(R.id.et_password_input_edit);
    clearButton = (LinearLayout) findViewById(R.id.ll_clear);
    eyeIcon = (ImageView) findViewById(R.id.iv_eye);
    textAreaContainer = (LinearLayout) findViewById(R.id.ll_text_area);
    textAreaInput = (EditText) findViewById(R.id.et_text_area);
    textAreaFooter = (LinearLayout) findViewById(R.id.ll_text_area_footer);
    textAreaCounter = (android.widget.TextView) findViewById(R.id.tv_text_area_count);
    extraContainer = (LinearLayout) findViewById(R.id.ll_extra);
    divider = findViewById(R.id.divider);
    if (showExtra)
    {
      extraContainer.setVisibility(View.VISIBLE);
    }
    else
    {
      extraContainer.setVisibility(View.GONE);
    }
    // A missing or empty alarm attribute hides the alarm row. setAlarmInfo can change this later.
    if (null == alarmMessage || "".equals(alarmMessage))
    {
      alarmContainer.setVisibility(View.GONE);
      alarmText.setText("");
    }
    else
    {
      alarmContainer.setVisibility(View.VISIBLE);
      alarmText.setText(alarmMessage);
    }
    // Only the listeners for the mode read from XML are registered here. Mode 0 and unknown values
    // register none.
    switch (editType_)
    {
      case 4:
        // The switch's first state comes from the info attribute text. Only the exact string
        // "true" turns it on, so null or "True" leave it off.
        switchChecked = "true".equals(info);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
          {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
              // The field is updated before onSwitchChanged runs, so a rejection there can
              // overwrite it with the reverted value.
              switchChecked = isChecked;
              onSwitchChanged(isChecked);
            }
          });
        break;
      case 5:
        // The first selection is the info attribute text. A null info leaves selectBox null, which
        // draws as neither option chosen.
        if (selectable) selectBox = info;
        firstOption.setOnClickListener(clickListener);
        firstOptionIcon.setOnClickListener(clickListener);
        secondOption.setOnClickListener(clickListener);
        secondOptionIcon.setOnClickListener(clickListener);
        break;
      case 1:
        clearButton.setOnClickListener(clickListener);
        eyeIcon.setImageResource(2131689498);
        // While the field is focused and has no error, the clear button is shown, and it is hidden
        // on blur. When an error is pending, the button is left as validatePlainInput set it,
        // which is visible.
        plainInput.setOnFocusChangeListener(new OnFocusChangeListener()
        {
          @Override
          public void onFocusChange(View v, boolean hasFocus)
          {
            String info = errorMessage;
            if (hasFocus)
            {
              if (info != null)
              {
                return;
              }
              clearButton.setVisibility(View.VISIBLE);
              return;
            }
            if (info != null) return;
            clearButton.setVisibility(View.GONE);
          }
        });
        plainInput.addTextChangedListener(new TextWatcher()
        {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after)
          {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count)
          {
            // Validation runs on every change. This includes the setText(info) call in
            // refreshView, which then replaces info with the validated result.
            validatePlainInput(s.toString());
          }

          @Override
          public void afterTextChanged(Editable s)
          {
          }
        });
        break;
      case 2:
        // In mode 2 the whole row, its labels and the clear button all route to notifyShowDialog.
        // The unstarred label is registered too, but clickListener has no case for its id.
        topContainer.setOnClickListener(clickListener);
        hintText.setOnClickListener(clickListener);
        titleText.setOnClickListener(clickListener);
        starredLabel.setOnClickListener(clickListener);
        unstarredLabel.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        eyeIcon.setImageResource(2131689507);
        break;
      case 3:
        clearButton.setOnClickListener(clickListener);
        eyeIcon.setImageResource(2131689572);
        // Each keystroke is passed to passwordListener for checking, so that listener has to be
        // set before the field receives text.
        passwordInput.addTextChangedListener(new TextWatcher()
        {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after)
          {

          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count)
          {
            validatePasswordInput(s.toString());
          }

          @Override
          public void afterTextChanged(Editable s)
          {

          }
        });
        break;
      case 6:
        clearButton.setOnClickListener(clickListener);
        eyeIcon.setImageResource(2131689498);
        textAreaInput.setOnFocusChangeListener(new OnFocusChangeListener()
        {
          @Override
          public void onFocusChange(View v, boolean hasFocus)
          {
            String info = errorMessage;
            if (hasFocus)
            {
              if (info != null)
              {
                return;
              }
              clearButton.setVisibility(View.VISIBLE);
              return;
            }
            if (info != null) return;
            clearButton.setVisibility(View.GONE);
          }
        });
        textAreaInput.addTextChangedListener(new TextWatcher()
        {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after)
          {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count)
          {
            // The text area uses the same validator as plain input and then updates the length
            // counter.
            validatePlainInput(s.toString());
            setTextAreaInfo(Integer.toString(s.length()));
          }

          @Override
          public void afterTextChanged(Editable s)
          {
          }
        });
        // At this point the text area is still empty, so the counter starts at "0/2048". The
        // setText in the following refreshView fires the watcher and updates the counter to the
        // real length.
        setTextAreaInfo(Integer.toString(textAreaInput.getText().toString().length()));
        break;
    }
    // Runs last so the visibility and values reflect every field read above.
    refreshView();
  }

  /**
   * This field initializer runs before the constructor body. The listener is therefore non-null
   * when readAttributes registers it, even though it is declared further down.
   */
  private final OnClickListener clickListener = new OnClickListener()
  {
    public void onClick(View v)
    {
      switch (v.getId())
      {
        case R.id.tv_hint:
        case R.id.tv_title:
        case R.id.tv_starred:
        case R.id.ll_container:
          notifyShowDialog();
          return;
        case R.id.iv_first_option:
        case R.id.ll_first_option:
          selectOption("0");
          return;
        case R.id.iv_second_option:
        case R.id.ll_second_option:
          selectOption("1");
          return;
        // One button with a meaning that depends on the mode. In modes 1 and 6 it clears the text
        // when there is no error. With an error hidden, it reveals the message. With the error
        // already shown, it falls through to hide it. Mode 3 toggles password visibility, mode 2
        // opens the dialog and every other mode ignores the tap.
        case R.id.ll_clear:
          switch (editType_)
          {
            case 1:
              if (errorMessage == null)
              {
                plainInput.setText("");
              }
              else if (errorContainer.getVisibility() == View.GONE)
              {
                errorContainer.setVisibility(View.VISIBLE);
                errorText.setText(errorMessage);
                return;
              }
              break;
            case 2:
              notifyShowDialog();
              return;
            case 6:
              if (errorMessage == null)
              {
                textAreaInput.setText("");
              }
              else if (errorContainer.getVisibility() == View.GONE)
              {
                errorContainer.setVisibility(View.VISIBLE);
                errorText.setText(errorMessage);
                return;
              }
              break;
            case 3:
              // Each tap flips between readable and masked text and swaps the eye icon to match.
              passwordVisible = !passwordVisible;
              if (passwordVisible)
              {
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text.
                passwordInput.setSelection(passwordInput.getText().toString().length());
                eyeIcon.setImageResource(2131689656);
              }
              else
              {
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().toString().length());
                eyeIcon.setImageResource(2131689572);
              }
              passwordInput.postInvalidate();
              return;
            default:
              return;
          }
          // Reached only from modes 1 and 6 after the text was cleared or the visible error was
          // dismissed.
          errorContainer.setVisibility(View.GONE);
          errorText.setText("");
          break;
      }
    }
  };

  private void refreshView()
  {
    // A null star, which happens when the star attribute is absent and setIsStar was never called,
    // is handled like any other unknown value.
    switch (star == null ? "" : star)
    {
      case "true":
        starredLabel.setVisibility(View.VISIBLE);
        unstarredLabel.setVisibility(View.GONE);
        break;
      case "false":
        starredLabel.setVisibility(View.GONE);
        unstarredLabel.setVisibility(View.VISIBLE);
        break;
      default:
        starredLabel.setVisibility(View.GONE);
        break;
    }

    // Padding is only removed here and never restored. A later refresh with padding enabled leaves
    // the earlier padding in place.
    if (!paddingEnabled)
    {
      topContainer.setPadding(0,0,0,0);
    }
    titleText.setText(title);
    switch (editType_)
    {
      case 4:
        switchContainer.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.VISIBLE);
        selectBoxContainer.setVisibility(View.GONE);
        inputContainer.setVisibility(View.GONE);
        textInfoContainer.setVisibility(View.GONE);
        plainInputContainer.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        passwordContainer.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        textAreaContainer.setVisibility(View.GONE);
        textAreaFooter.setVisibility(View.GONE);
        // setChecked runs first, and then the switch text style is chosen from the same flag.
        switchButton.setChecked(switchChecked);
        if (switchChecked)
        {
          switchButton.setSwitchTextAppearance(getContext(), 2131952417);
        }
        else
        {
          switchButton.setSwitchTextAppearance(getContext(), 2131952416);
        }
        break;
      case 5:
        switchContainer.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.GONE);
        selectBoxContainer.setVisibility(View.VISIBLE);
        inputContainer.setVisibility(View.GONE);
        textInfoContainer.setVisibility(View.GONE);
        plainInputContainer.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        passwordContainer.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        textAreaContainer.setVisibility(View.GONE);
        textAreaFooter.setVisibility(View.GONE);
        // For "1", both icons are set and the method returns. For "0" and any other value, control
        // falls through to reset the second icon below.
        if ("0".equals(selectBox))
        {
          firstOptionIcon.setBackground(ContextCompat.getDrawable(getContext(), 2131230911));
          firstOptionIcon.setImageResource(2131230996);
        }
        else if ("1".equals(selectBox))
        {
          secondOptionIcon.setBackground(ContextCompat.getDrawable(getContext(), 2131230911));
          secondOptionIcon.setImageResource(2131230997);
          firstOptionIcon.setBackground(ContextCompat.getDrawable(getContext(), 2131230912));
          firstOptionIcon.setImageResource(2131230998);
          return;
        }
        else
        {
          firstOptionIcon.setBackground(ContextCompat.getDrawable(getContext(), 2131230912));
          firstOptionIcon.setImageResource(2131230998);
        }
        secondOptionIcon.setBackground(ContextCompat.getDrawable(getContext(), 2131230912));
        secondOptionIcon.setImageResource(2131230999);
        break;
      case 6:
        switchContainer.setVisibility(View.GONE);
        switchButton.setVisibility(View.GONE);
        selectBoxContainer.setVisibility(View.GONE);
        inputContainer.setVisibility(View.VISIBLE);
        textInfoContainer.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        plainInputContainer.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        passwordContainer.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        textAreaContainer.setVisibility(View.VISIBLE);
        textAreaFooter.setVisibility(View.VISIBLE);
        // setText fires the text watcher, which validates, updates the counter and may rewrite
        // info.
        textAreaInput.setText(info);
        break;
      case 3:
        switchContainer.setVisibility(View.GONE);
        switchButton.setVisibility(View.GONE);
        selectBoxContainer.setVisibility(View.GONE);
        inputContainer.setVisibility(View.VISIBLE);
        textInfoContainer.setVisibility(View.GONE);
        plainInputContainer.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        passwordContainer.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.VISIBLE);
        textAreaContainer.setVisibility(View.GONE);
        textAreaFooter.setVisibility(View.GONE);
        // Mode 3 does not copy info into the password field, so setInfo changes only the stored
        // value in this mode.
        return;
      case 2:
        switchContainer.setVisibility(View.GONE);
        switchButton.setVisibility(View.GONE);
        selectBoxContainer.setVisibility(View.GONE);
        inputContainer.setVisibility(View.VISIBLE);
        textInfoContainer.setVisibility(View.GONE);
        plainInputContainer.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        passwordContainer.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);
        textAreaContainer.setVisibility(View.GONE);
        textAreaFooter.setVisibility(View.GONE);
        // An empty or null info shows a default string resource as the hint, and otherwise info
        // itself.
        if (null == info || "".equals(info))
        {
          hintText.setText(getContext().getResources().getString(2131887322));
          return;
        }
        else
        {
          hintText.setText(info);
          return;
        }
      case 1:
        switchContainer.setVisibility(View.GONE);
        switchButton.setVisibility(View.GONE);
        selectBoxContainer.setVisibility(View.GONE);
        inputContainer.setVisibility(View.VISIBLE);
        textInfoContainer.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        plainInputContainer.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
        passwordContainer.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        textAreaContainer.setVisibility(View.GONE);
        textAreaFooter.setVisibility(View.GONE);
        // setText fires the watcher from readAttributes, so info is replaced by the validated
        // result.
        plainInput.setText(info);
        return;
      case 0:
        switchContainer.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.GONE);
        selectBoxContainer.setVisibility(View.GONE);
        inputContainer.setVisibility(View.VISIBLE);
        textInfoContainer.setVisibility(View.VISIBLE);
        plainInputContainer.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        passwordContainer.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        textAreaContainer.setVisibility(View.GONE);
        textAreaFooter.setVisibility(View.GONE);
        infoText.setText(info);
        break;
      // For unknown modes, only the star labels, padding and title are updated, and every mode
      // container keeps its last visibility.
      default:
        break;
    }
  }

  /**
   * The validator returns a list with a Boolean at index 0 and, when that is false, the message at
   * index 1. If the check fails, the error is stored and the clear button shown, but the error
   * text stays hidden until the clear button is tapped. An empty result list leaves the error
   * state unchanged.
   */
  private void validatePlainInput(String inputString)
  {
    String result = inputString;
    List<String> inputList = new ArrayList<>();
    inputList.add(inputString);
    if (validationTypes.containsKey(type))
    {
      List<Object> validationResult = InputValidator.validate(inputList, getContext(), validationTypes.get(type));
      if (validationResult.size() > 0) {
        if (!((Boolean) validationResult.get(0)))
        {
          divider.setBackgroundColor(ContextCompat.getColor(getContext(), 2131099846));
          plainInput.setTextColor(ContextCompat.getColor(getContext(), 2131099846));
          clearButton.setVisibility(View.VISIBLE);
          eyeIcon.setImageResource(2131689675);
          errorMessage = (String)validationResult.get(1);
        }
        else
        {
          divider.setBackgroundColor(ContextCompat.getColor(getContext(), 2131099738));
          plainInput.setTextColor(ContextCompat.getColor(getContext(), 2131099986));
          eyeIcon.setImageResource(2131689498);
          errorMessage = null;
          errorContainer.setVisibility(View.GONE);
          errorText.setText("");
        }
      }
    }
    else
    {
      // A string key without a validator makes info this fixed text instead of what the user
      // typed.
      result = "validate is error.";
    }
    info = result;
  }

  /**
   * Same result shape as validatePlainInput, but the list comes from passwordListener and a
   * failure shows the error text at once. An empty list changes nothing except info.
   */
  private void validatePasswordInput(String inputString)
  {
    String result = inputString;
    List<Object> validationResult = passwordListener.fetchItems(inputString);
    if (validationResult.size() > 0)
    {
      if (!((Boolean) validationResult.get(0)))
      {
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), 2131099846));
        passwordInput.setTextColor(ContextCompat.getColor(getContext(), 2131099846));
        errorContainer.setVisibility(View.VISIBLE);
        errorMessage = (String)validationResult.get(1);
        errorText.setText(errorMessage);
      }
      else
      {
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), 2131099738));
        passwordInput.setTextColor(ContextCompat.getColor(getContext(), 2131099986));
        errorContainer.setVisibility(View.GONE);
        errorMessage = null;
        errorText.setText("");
      }

    }
    info = result;
  }

  /**
   * Revalidates the current text for modes 1, 3 and 6, which also refreshes info. Other modes
   * return whatever errorMessage already holds, which is null unless set earlier.
   */
  public String getEditError()
  {
    switch (editType_)
    {
      case 1:
        validatePlainInput(plainInput.getText().toString());
        break;
      case 3:
        validatePasswordInput(passwordInput.getText().toString());
        break;
      case 6:
        validatePlainInput(textAreaInput.getText().toString());
        break;
    }
    return errorMessage;
  }

  /**
   * Holds the most recent value. This can be the attribute text, a setInfo value, the last
   * validated input, or the fixed text used when the key has no validator.
   */
  public String getInfo()
  {
    return info;
  }

  public String getSelectBox()
  {
    return selectBox;
  }

  public boolean getSwitch()
  {
    return switchChecked;
  }

  /**
   * Only the empty string hides the alarm. A null value counts as non-empty, so the row is shown
   * with no text.
   */
  public void setAlarmInfo(String value)
  {
    if (!"".equals(value))
    {
      alarmContainer.setVisibility(View.VISIBLE);
      alarmText.setText(value);
    }
    else
    {
      alarmContainer.setVisibility(View.GONE);
      alarmText.setText("");
    }
    alarmText.setVisibility(!"".equals(value) ? View.VISIBLE: View.GONE);
  }

  public void setInfo(String value)
  {
    info = value;
    refreshView();
  }

  /**
   * A null Boolean is stored as the string "null", which refreshView treats like an unknown value
   * and hides the starred label.
   */
  public void setIsStar(Boolean isStar)
  {
    star = (isStar == null) ? "null" : (isStar ? "true" : "false");
    refreshView();
  }

  public void setName(String value)
  {
    title = value;
    refreshView();
  }

  public void setPasswordListener(ItemProvider passwordListener)
  {
    this.passwordListener = passwordListener;
  }

  /**
   * Ignored when selectable is false, although the view is still redrawn. Unlike a tap, this does
   * not write to the store.
   */
  public void setSelectBox(String option)
  {
    if (selectable) selectBox = option;
    refreshView();
  }

  public void setShowDialogListener(StateCallbacks listener)
  {
    showDialogListener = listener;
  }

  /**
   * Sets the state directly without asking the store.
   */
  public void setSwitch(boolean isOn)
  {
    switchChecked = isOn;
    refreshView();
  }

  public void setSwitchBoxListener(PreferenceStore switchBoxListener)
  {
    this.switchBoxListener = switchBoxListener;
  }

  /**
   * Changes only the layout. Listeners were wired for the mode read from XML, so a mode switched
   * to here shows its views without that mode's handlers.
   */
  public void setType(Integer type)
  {
    editType_ = type;
    refreshView();
  }
}
