/*
 * Attaches regex validation to an EditText based on two flags. On focus loss, non-empty text that
 * does not fully match the pattern raises a non-cancelable dialog with the error message and
 * clears the field. Listeners are registered by the constructor, so the EditText must exist before
 * construction.
 */
package com.lorsator.installertool.ecuModel.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;

import java.util.regex.Pattern;

public class EditTextValidator {
    private Context context = null;
    private EditText editText = null;
    private String pattern = "";
    private String errorMessage = "";
    private boolean validateOnChange = false;
    private boolean validateOnFocus = false;

    public EditTextValidator(Context context, boolean validateOnChange, boolean validateOnFocus, EditText editText, String pattern, String errorMessage) {
        this.context = context;
        this.editText = editText;
        this.pattern = pattern;
        this.errorMessage = errorMessage;
        this.validateOnChange = validateOnChange;
        this.validateOnFocus = validateOnFocus;
        setupListeners();
    }

    /**
     * setOnFocusChangeListener replaces any focus listener already on the EditText, so only one
     * focus handler is active after this runs.
     */
    private void setupListeners() {
        if (this.validateOnChange) {
            TextWatcher textWatcher = new PatternTextWatcher();
            editText.addTextChangedListener(textWatcher);
        }

        if (this.validateOnFocus) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String strToMatch = editText.getText().toString();
                        // Empty text is accepted. matches() requires the whole text to fit the
                        // pattern, which is compiled again on each focus loss.
                        if (!strToMatch.isEmpty() && !Pattern.compile(EditTextValidator.this.pattern).matcher(strToMatch).matches()) {
                            DialogBuilder dialog = new DialogBuilder(context);
                            dialog.setMessage(EditTextValidator.this.errorMessage);
                            dialog.setCancelable(false);
                            dialog.setPositiveButton(context.getResources().getString(R.string.action_ok), null);
                            dialog.create().show();
                            // Clearing the field means a rejected value is not kept after the
                            // dialog appears.
                            editText.setText("");
                        }
                    }
                }
            });
        }
    }

    class PatternTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String strToMatch = editText.getText().toString();
            Pattern pt = Pattern.compile(EditTextValidator.this.pattern);
            pt.matcher(strToMatch);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
