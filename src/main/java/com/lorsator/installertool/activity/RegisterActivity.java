/*
 * Runs a four-step sign-up form for an integrator application and sends it to a remote service.
 * Step one checks an email address and a six-digit emailed code with the server. Step two collects
 * company details and optional license and logo uploads, step three collects account fields, and
 * step four submits. Each checked input stores its result as a Boolean view tag, and the
 * refreshStep…NextState methods read those tags to enable the shared next button for the current
 * stepper index. Network callbacks pass UI work back through handler, which also runs the resend
 * countdown held in countdownSeconds.
 */
package com.lorsator.installertool.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.util.CountryStateUtil;
import com.lorsator.installertool.util.GsonHelper;
import com.lorsator.installertool.util.InputValidator;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.po.CountryStateInfo;
import com.lorsator.installertool.view.ActionBar;
import com.lorsator.installertool.view.StepperView;
import com.lorsator.installertool.view.PickerDialog;
import com.lorsator.installertool.view.TextView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends BaseActivity {

    private ActionBar actionBar;
    private StepperView stepper;
    private Button nextButton, backButton;
    //steps
    private LinearLayout stepOneLayout, stepTwoLayout, stepThreeLayout, stepFourLayout;
    // step 1
    private EditText verifyEmail, verifyCode;
    /**
     * Clickable label that shows either the prompt text or the seconds left before a new code may
     * be requested; tapping it calls sendVerifyCode.
     */
    private TextView countdownText;

    //step 2
    private EditText companyName, parentId, address, zipCode, country,
            city, state, contactEmail, phone, taxNumber;
    /**
     * After a successful upload, each image view's tag holds the server path returned for it, and
     * submitApplication sends that path when it is non-empty.
     */
    private ImageView licenseImage, logoImage;

    //step 3
    private EditText userName, password, firstName, lastName, registerEmail, userTel;
    /**
     * Its tag holds the numeric application source: 1 to 4 for the listed choices, and 0 for
     * "other" or before any choice is made.
     */
    private RadioGroup sourceGroup;

    /**
     * Both pickers are built by initAndGetPickerDialog; the country picker's selection fills the
     * state picker's items.
     */
    private PickerDialog countryPicker;
    private PickerDialog statePicker;
    /**
     * stateNames and stateCodes are parallel lists that are rebuilt on each country pick, so index
     * i in one matches index i in the other and row i of the state picker.
     */
    private List<String> countryNames;
    private List<String> stateNames;
    private List<String> stateCodes;

    /**
     * Loaded once in initCountryAndStatePickers and read again on every country selection to find
     * that country's states.
     */
    private CountryStateInfo countryStateInfo;

    /**
     * Drives the resend countdown on the main thread. Message 0 decrements countdownSeconds and
     * reschedules itself every 1000 ms until the value reaches zero, then puts the prompt text
     * back. Other message codes, such as 300, are left to MessageHandler.
     */
    private final MessageHandler handler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Trace: sendVerifyCode sets 300 and sends message 0, which shows 299 and queues
                // the next tick. The label counts down to 1, and the tick that reaches 0 restores
                // the prompt without queuing another, so the loop stops after about five minutes.
                case 0:
                    countdownSeconds--;
                    if (countdownSeconds <= 0) {
                        countdownText.setText(getString(R.string.register_step1_verify_code_tips));
                    } else {
                        countdownText.setText("" + countdownSeconds);
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
            // Under the Handler.Callback contract, false reports the message as not consumed by
            // this callback.
            return false;
        }
    });
    /**
     * Seconds left in the resend countdown; any value above zero makes sendVerifyCode return
     * early, and failed send attempts put it back to 0.
     */
    private int countdownSeconds = 0;

    /**
     * Filled with four entries at the end of onCreate; the last index, 3, is the submit step.
     */
    private List<StepperView.Step> steps = new ArrayList<>();

    /**
     * Binds every view, attaches the validators and listeners, and then builds the stepper. The
     * watchers are attached before the email is prefilled, so that setText runs the email watcher
     * at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        actionBar = findViewById(R.id.action_bar);
        stepper = findViewById(R.id.stepper);
        nextButton = findViewById(R.id.next_button);
        backButton = findViewById(R.id.back_button);

        stepOneLayout = findViewById(R.id.step_1_layout);
        stepTwoLayout = findViewById(R.id.step_2_layout);
        stepThreeLayout = findViewById(R.id.step_3_layout);
        stepFourLayout = findViewById(R.id.step_4_layout);

        verifyEmail = findViewById(R.id.verify_email);
        verifyCode = findViewById(R.id.verify_code);
        countdownText = findViewById(R.id.countdown_text);

        companyName = findViewById(R.id.company_name);
        parentId = findViewById(R.id.parent_id);
        address = findViewById(R.id.address);
        zipCode = findViewById(R.id.zip_code);
        country = findViewById(R.id.country);
        city = findViewById(R.id.city);
        state = findViewById(R.id.state);
        contactEmail = findViewById(R.id.contact_email);
        phone = findViewById(R.id.phone_number);
        taxNumber = findViewById(R.id.tax_number);
        licenseImage = findViewById(R.id.license_image);
        logoImage = findViewById(R.id.logo_image);

        userName = findViewById(R.id.user_name);
        password = findViewById(R.id.password);
        firstName = findViewById(R.id.first_name);
        lastName = findViewById(R.id.last_name);
        registerEmail = findViewById(R.id.register_email);
        userTel = findViewById(R.id.register_phone_number);
        sourceGroup = findViewById(R.id.source_group);

        // Moves one step back and re-evaluates the next button against the rules of the step now
        // shown.
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                stepper.previous();
                nextButton.setText(getResources().getString(R.string.common_next));
                showStep();
                // Back is visible only at indices 2 and 3, so once the user reaches company
                // information the email step cannot be reached again.
                backButton.setVisibility(stepper.getArrive() == 0 || stepper.getArrive() == 1 ? View.GONE : View.VISIBLE);
                // Next may have been enabled by a later step, so the rule for the step now shown
                // is applied again, for example refreshStep3NextState after going from 3 to 2.
                if (stepper.getArrive() == 0) {
                    refreshStep1NextState();
                } else if (stepper.getArrive() == 1) {
                    refreshStep2NextState();
                } else if (stepper.getArrive() == 2) {
                    refreshStep3NextState();
                }
            }
        });
        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // At index 3, next acts as submit and the stepper does not move.
                if (stepper.getArrive() == 3) {
                    submitApplication();
                    return;
                } else {
                    stepper.next();
                    showStep();
                    // Example: going from 0 to 1 keeps back hidden, and going from 1 to 2 shows
                    // it.
                    backButton.setVisibility(stepper.getArrive() > 1 ? View.VISIBLE : View.GONE);
                    // With four steps, the label changes to submit on arrival at index 3, which is
                    // steps.size() - 1.
                    nextButton.setText(stepper.getArrive() == (steps.size() - 1) ? getResources().getString(R.string.common_submit) : getResources().getString(R.string.common_next));
                }

                // Each newly shown step recomputes next from its own tags; step four has no
                // required inputs, so next is simply turned on there.
                if (stepper.getArrive() == 1) {
                    refreshStep2NextState();
                } else if (stepper.getArrive() == 2) {
                    refreshStep3NextState();
                } else if (stepper.getArrive() == 3) {
                    enableNext();
                }
            }
        });

        verifyEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the boolean result of checkEmail is used; a fresh list is passed for each
                // call.
                boolean isEmailCorrect = InputValidator.checkEmail(editable.toString(), RegisterActivity.this, new ArrayList<>());
                if (isEmailCorrect) {
                    // A valid address is copied into the company contact email field of step two,
                    // which has no watcher of its own.
                    contactEmail.setText(editable);
                    verifyEmail.setError(null);
                } else {
                    verifyEmail.setError(getResources().getString(R.string.input_error_wrong_tips));
                }
                verifyEmail.setTag(isEmailCorrect);
                // Any change to the email clears an accepted code, so a new code must be checked
                // for the new address before next turns on.
                verifyCode.setTag(false);
                refreshStep1NextState();
            }
        });
        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The tag is cleared on every edit, so next stays off until verifyEmailCode
                // reports success; only a six-character entry triggers that server check.
                boolean isVerifyCodeCorrect = verifyCode.getText().toString().length() == 6;
                verifyCode.setTag(false);
                refreshStep1NextState();
                if (isVerifyCodeCorrect) {
                    verifyEmailCode();
                }
            }
        });
        countdownText.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // sendVerifyCode itself refuses the request while the email is unchecked or a
                // countdown is running.
                sendVerifyCode();
            }
        });

        // Also installs the click listeners on the country and state fields, which open the
        // pickers instead of accepting typed text.
        initCountryAndStatePickers();
        // Company name, address, zip code and city share one rule: any non-empty text passes.
        // Parent id, country, state, contact email and tax number have no watcher and do not
        // affect next.
        companyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean isOk = !TextUtils.isEmpty(editable.toString());
                companyName.setError(isOk ? null : getResources().getString(R.string.input_error_required_tips));
                companyName.setTag(isOk);
                refreshStep2NextState();
            }
        });
        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean isOk = !TextUtils.isEmpty(editable.toString());
                address.setError(isOk ? null : getResources().getString(R.string.input_error_required_tips));
                address.setTag(isOk);
                refreshStep2NextState();
            }
        });
        zipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean isOk = !TextUtils.isEmpty(editable.toString());
                zipCode.setError(isOk ? null : getResources().getString(R.string.input_error_required_tips));
                zipCode.setTag(isOk);
                refreshStep2NextState();
            }
        });
        city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean isOk = !TextUtils.isEmpty(editable.toString());
                city.setError(isOk ? null : getResources().getString(R.string.input_error_required_tips));
                city.setTag(isOk);
                refreshStep2NextState();
            }
        });
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The phone number must pass InputValidator.checkPhone; an empty or rejected value
                // sets the error and a false tag.
                boolean isOk = InputValidator.checkPhone(editable.toString(), RegisterActivity.this, new ArrayList<>());
                phone.setError(isOk ? null : getResources().getString(R.string.input_error_wrong_tips));
                phone.setTag(isOk);
                refreshStep2NextState();
            }
        });
        // Request code 1 marks a license pick, and onActivityResult uses it to choose the license
        // upload.
        licenseImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            }
        });
        // Request code 2 marks a logo pick, and onActivityResult uses it to choose the logo
        // upload.
        logoImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 2);
            }
        });
        // For step three, user name and first name only need to be non-empty, the password must
        // pass checkPasswordStrength, and the account email must pass checkEmail. Last name and
        // user phone are optional and not watched.
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean isOk = !TextUtils.isEmpty(editable.toString());
                userName.setError(isOk ? null : getResources().getString(R.string.input_error_wrong_tips));
                userName.setTag(isOk);
                refreshStep3NextState();
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean isOk = InputValidator.checkPasswordStrength(editable.toString(), RegisterActivity.this, new ArrayList<>());
                password.setError(isOk ? null : getResources().getString(R.string.input_error_wrong_tips));
                password.setTag(isOk);
                refreshStep3NextState();
            }
        });
        firstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean isOk = !TextUtils.isEmpty(editable.toString());
                firstName.setError(isOk ? null : getResources().getString(R.string.input_error_wrong_tips));
                firstName.setTag(isOk);
                refreshStep3NextState();
            }
        });
        registerEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean isOk = InputValidator.checkEmail(editable.toString(), RegisterActivity.this, new ArrayList<>());
                registerEmail.setError(isOk ? null : getResources().getString(R.string.input_error_wrong_tips));
                registerEmail.setTag(isOk);
                refreshStep3NextState();
            }
        });

        // Starts at 0 so an application where no button is ever checked is sent with the same
        // value as "other".
        sourceGroup.setTag(0);
        sourceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.source_group_about_item) {
                    sourceGroup.setTag(1);
                } else if (checkedId == R.id.source_group_discussion_item) {
                    sourceGroup.setTag(2);
                } else if (checkedId == R.id.source_group_facebook_item) {
                    sourceGroup.setTag(3);
                } else if (checkedId == R.id.source_group_web_item) {
                    sourceGroup.setTag(4);
                } else if (checkedId == R.id.source_group_other_item) {
                    sourceGroup.setTag(0);
                }
            }
        });


        // The labels are plain numbers; showStep maps indices 0 to 3 to the layouts and action bar
        // titles.
        steps.add(new StepperView.Step("1"));
        steps.add(new StepperView.Step("2"));
        steps.add(new StepperView.Step("3"));
        steps.add(new StepperView.Step("4"));
        stepper.setSteps(steps);
        // Runs the email watcher at once, which sets the tag and error and copies the address into
        // the contact email field.
        verifyEmail.setText("installer@mail.example");
    }

    /**
     * A missing tag counts as false, so a field that was never edited keeps next disabled.
     */
    private void refreshStep1NextState() {
        nextButton.setEnabled((verifyEmail.getTag() != null && (boolean) verifyEmail.getTag())
                && (verifyCode.getTag() != null && (boolean) verifyCode.getTag()));
    }

    /**
     * All five watched step-two fields must hold a true tag; unwatched fields such as country and
     * state are not checked here.
     */
    private void refreshStep2NextState() {
        nextButton.setEnabled(companyName.getTag() != null && (boolean) companyName.getTag()
                && address.getTag() != null && (boolean) address.getTag()
                && zipCode.getTag() != null && (boolean) zipCode.getTag()
                && city.getTag() != null && (boolean) city.getTag()
                && phone.getTag() != null && (boolean) phone.getTag());
    }

    /**
     * Needs true tags from user name, password, first name and account email.
     */
    private void refreshStep3NextState() {
        nextButton.setEnabled(userName.getTag() != null && (boolean) userName.getTag()
                && password.getTag() != null && (boolean) password.getTag()
                && firstName.getTag() != null && (boolean) firstName.getTag()
                && registerEmail.getTag() != null && (boolean) registerEmail.getTag());
    }

    /**
     * Used only on arrival at step four, which has no required inputs.
     */
    private void enableNext() {
        nextButton.setEnabled(true);
    }


    /**
     * Hides all four layouts and then shows only the one at stepper.getArrive(), with its action
     * bar title. A 200 ms slide is added when the direction is -1 or 1; any other direction value
     * leaves animation null, so the layout appears without movement.
     */
    private void showStep() {
        Animation animation = null;
        // -1: moving back, 1: moving forward
        if (stepper.getForwardDirection() == -1) {
            // Going back, the layout starts one full width to the left and slides to its place.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(200);
        } else if (stepper.getForwardDirection() == 1) {
            // Going forward, the layout starts one full width to the right and slides in.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(200);
        }
        stepOneLayout.setVisibility(View.GONE);
        stepTwoLayout.setVisibility(View.GONE);
        stepThreeLayout.setVisibility(View.GONE);
        stepFourLayout.setVisibility(View.GONE);
        if (stepper.getArrive() == 0) {
            actionBar.setTitle(getResources().getString(R.string.apply_integrators_title));
            stepOneLayout.setAnimation(animation);
            stepOneLayout.setVisibility(View.VISIBLE);
        } else if (stepper.getArrive() == 1) {
            actionBar.setTitle(getResources().getString(R.string.company_information_title));
            stepTwoLayout.setAnimation(animation);
            stepTwoLayout.setVisibility(View.VISIBLE);
        } else if (stepper.getArrive() == 2) {
            actionBar.setTitle(getResources().getString(R.string.account_information_title));
            stepThreeLayout.setAnimation(animation);
            stepThreeLayout.setVisibility(View.VISIBLE);
        } else if (stepper.getArrive() == 3) {
            actionBar.setTitle(getResources().getString(R.string.personal_info));
            stepFourLayout.setAnimation(animation);
            stepFourLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds either picker; isCountry chooses what a selection does. The country branch uses
     * statePicker, so that field must be set before the user can pick a country.
     */
    private PickerDialog initAndGetPickerDialog(boolean isCountry) {
        final PickerDialog picker = new PickerDialog(RegisterActivity.this, R.style.PickerDialogTheme);
        picker.setListener(new PickerDialog.SelectionListener() {
            @Override
            public void onSelected(int index) {
                if (isCountry) {
                    country.setText(countryNames.get(index));
                    // The tag keeps the country code from getCountryList, while the text shows the
                    // localized name; submitApplication sends the tag.
                    country.setTag(countryStateInfo.getCountryList().get(index));
                    // State data is keyed by country code, and each inner map provides state_code,
                    // state_cn and state_en.
                    Map<String, Map<String, String>> stateMap = countryStateInfo.getStateMap().get(countryStateInfo.getCountryList().get(index));
                    stateCodes = new ArrayList<>();
                    stateNames = new ArrayList<>();
                    // Codes and names are added in the same pass over keySet, so their indices
                    // stay aligned whatever order the map yields.
                    for (String key : stateMap.keySet()) {
                        stateCodes.add(stateMap.get(key).get("state_code"));
                        // Uses Chinese names when the app language is zh_CN and English names
                        // otherwise, the same rule used for country names.
                        stateNames.add(("zh_CN".equals(BaseApplication.getLanguage()) ? stateMap.get(key).get("state_cn") : stateMap.get(key).get("state_en")));
                    }
                    statePicker.setItems(stateNames);
                } else {
                    // Reads the lists built by the latest country selection, using the index
                    // picked in the state picker.
                    state.setText(RegisterActivity.this.stateNames.get(index));
                    state.setTag(RegisterActivity.this.stateCodes.get(index));
                }
            }
        });
        return picker;
    }

    /**
     * Both pickers are created before any selection can happen, so statePicker is already assigned
     * when the country listener first runs.
     */
    private void initCountryAndStatePickers() {
        countryPicker = initAndGetPickerDialog(true);
        statePicker = initAndGetPickerDialog(false);

        countryStateInfo = CountryStateUtil.loadCountryStateInfo(this);
        countryNames = new ArrayList<>();
        for (String countryCode : countryStateInfo.getCountryList()) {
            // countryNames follows the order of getCountryList, so a picked index also selects the
            // matching code in the country listener.
            countryNames.add(("zh_CN".equals(BaseApplication.getLanguage()) ? countryStateInfo.getCountryMap().get(countryCode).get("country_cn") : countryStateInfo.getCountryMap().get(countryCode).get("country_en")));
        }
        countryPicker.setItems(countryNames);

        country.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                countryPicker.show();
            }
        });
        state.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                statePicker.show();
            }
        });
    }

    /**
     * Builds three maps for user, company and application data, turns each into a JSON string, and
     * posts them as three form parameters. On success the activity closes.
     */
    private void submitApplication() {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("userName", userName.getText().toString());
        userInfo.put("password", password.getText().toString());
        userInfo.put("firstname", firstName.getText().toString());
        // Optional fields are added only when non-empty, so they are absent from the JSON rather
        // than sent as empty strings.
        if (!TextUtils.isEmpty(lastName.getText().toString())) {
            userInfo.put("lastname", lastName.getText().toString());
        }
        userInfo.put("email", registerEmail.getText().toString());
        if (!TextUtils.isEmpty(userTel.getText().toString())) {
            userInfo.put("user_tel", userTel.getText().toString());
        }
        // Fixed codes sent unchanged with every application.
        userInfo.put("user_grade", 1);
        userInfo.put("default_module", 18);
        userInfo.put("register_way", 16);
        userInfo.put("register_tool", 2);

        Map<String, Object> integratorsInfo = new HashMap<>();
        integratorsInfo.put("company_name", companyName.getText().toString());
        if (!TextUtils.isEmpty(parentId.getText().toString())) {
            integratorsInfo.put("parentId", parentId.getText().toString());
        }
        integratorsInfo.put("user_addr", address.getText().toString());
        integratorsInfo.put("zip_postal_code", zipCode.getText().toString());
        integratorsInfo.put("city", city.getText().toString());
        // State and country are sent as the codes stored in the view tags by the pickers, not the
        // displayed names; they are null if never picked.
        integratorsInfo.put("state_code", state.getTag());
        integratorsInfo.put("country", country.getTag());
        integratorsInfo.put("email", contactEmail.getText().toString());
        // The account email from step three is sent again here, next to the company contact email.
        integratorsInfo.put("thirdPartyEmail", registerEmail.getText().toString());
        integratorsInfo.put("user_tel", phone.getText().toString());
        if (!TextUtils.isEmpty(taxNumber.getText().toString())) {
            integratorsInfo.put("tax_number", taxNumber.getText().toString());
        }
        // These tags are set only by a successful upload in onActivityResult, so a failed or
        // skipped upload leaves the key out.
        if (licenseImage.getTag() != null && !TextUtils.isEmpty(licenseImage.getTag().toString())) {
            integratorsInfo.put("license_urls", licenseImage.getTag());
        }
        if (logoImage.getTag() != null && !TextUtils.isEmpty(logoImage.getTag().toString())) {
            integratorsInfo.put("logoPath", logoImage.getTag());
        }

        Map<String, Object> applicationInfo = new HashMap<>();
        applicationInfo.put("application_type", 0);
        // Carries the 0 to 4 code set by the radio group listener.
        applicationInfo.put("application_source", sourceGroup.getTag());

        Map<String, Object> params = new HashMap<>();
        params.put("integratorsApplicationInfo", GsonHelper.toJson(applicationInfo));
        params.put("userInfo", GsonHelper.toJson(userInfo));
        params.put("integratorsLevelInfo", GsonHelper.toJson(integratorsInfo));


        RequesterHolder.getInstance().post(
                RegisterActivity.this,
                "https://app.api.installer.example:9223/api-web/api/register/installer/addIntegratorsApplicationInfo",
                params,
                new DefaultResponseCallback<BaseData<Map<String, Object>>>() {

                    @Override
                    public Type getEntityType() {
                        // The anonymous TypeToken subclass keeps the full generic type, so the
                        // response can be parsed into BaseData holding a map.
                        return new TypeToken<BaseData<Map<String, Object>>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<Map<String, Object>> responseData) {
                        // Success needs both a success code and an "add" flag read as a Boolean.
                        if (ResponseCodes.isSuccess(responseData.getCode())
                                && (boolean) responseData.getData().get("add")) {
                            handler.post(() ->
                                    Toast.makeText(
                                            RegisterActivity.this,
                                            getString(R.string.register_success),
                                            Toast.LENGTH_SHORT
                                    ).show()
                            );
                            // Closes the form once the toast is queued; the toast uses this
                            // activity as its context.
                            finish();
                        } else {
                            // Any other outcome sends message 300 to handler, as the other failure
                            // paths in this class do.
                            handler.sendEmptyMessage(300);
                        }
                    }
                }
        );

    }

    /**
     * Asks the server to confirm the six-character code for the current email. Only a positive
     * answer sets the code tag to true, which step one needs for next.
     */
    private void verifyEmailCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("email", verifyEmail.getText().toString());
        params.put("verifyCode", verifyCode.getText().toString());
        RequesterHolder.getInstance().post(
                RegisterActivity.this,
                "https://app.api.installer.example:9223/api-web/api/register/installer/verifyInstallerApplicationVerifyCode",
                params,
                new DefaultResponseCallback<BaseData<Map<String, Object>>>() {

                    @Override
                    public Type getEntityType() {
                        return new TypeToken<BaseData<Map<String, Object>>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<Map<String, Object>> responseData) {
                        if (ResponseCodes.isSuccess(responseData.getCode())
                                && (double) responseData.getData().get("verify") == 1.0) {
                            handler.post(() -> {
                                // Runs through handler so that the tag and button change happen
                                // together as one posted task.
                                verifyCode.setTag(true);
                                refreshStep1NextState();
                            });
                        } else {
                            handler.post(() ->
                                    Toast.makeText(
                                            RegisterActivity.this,
                                            getResources().getString(R.string.register_step1_verify_code_failure),
                                            Toast.LENGTH_SHORT
                                    ).show()
                            );
                        }
                    }
                }
        );
    }

    /**
     * Requests a code by email, only when the email tag is true and no countdown is running.
     */
    private void sendVerifyCode() {

        if (verifyEmail.getTag() == null || !(boolean) verifyEmail.getTag()
                || countdownSeconds > 0) {
            return;
        }

        // 5 * 60 gives 300 seconds. It is set before the request, so a second tap while the
        // request is in flight is refused by the guard above.
        countdownSeconds = 5 * 60;
        Map<String, Object> params = new HashMap<>();
        params.put("email", verifyEmail.getText().toString());
        RequesterHolder.getInstance().post(
                RegisterActivity.this,
                "https://app.api.installer.example:9223/api-web/api/register/installer/sendInstallerApplicationVerifyCode",
                params,
                new DefaultResponseCallback<BaseData<Map<String, Object>>>() {

                    @Override
                    public Type getEntityType() {
                        return new TypeToken<BaseData<Map<String, Object>>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<Map<String, Object>> responseData) {
                        if (ResponseCodes.isSuccess(responseData.getCode())
                                && (boolean) responseData.getData().get("send")) {
                            // Starts the tick loop in handler, which shows the countdown on the
                            // label.
                            handler.sendEmptyMessage(0);
                        } else {
                            // nothing was sent, so no countdown runs: free the button again
                            countdownSeconds = 0;
                            // A "reason" of 1.0 gets a dedicated email failure toast; every other
                            // reason sends message 300.
                            if (1.0 == ((double) responseData.getData().get("reason"))) {
                                handler.post(() ->
                                        Toast.makeText(
                                                RegisterActivity.this,
                                                getResources().getString(R.string.register_step_1_verify_email_failure),
                                                Toast.LENGTH_SHORT
                                        ).show()
                                );
                            } else {
                                handler.sendEmptyMessage(300);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // no answer or an HTTP error: nothing was sent, so the code can be asked for again
                        countdownSeconds = 0;
                    }
                }
        );
    }

    /**
     * Returns the first row's DATA column for the picked content URI, or null when the query
     * returns no cursor, no rows or no DATA column. The cursor is always closed when it exists.
     */
    private String getPathFromUri(Uri uri) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Handles the image picks made with request codes 1 and 2. It resolves a file path, uploads
     * the file to the license or logo endpoint, and on success shows the image and stores the
     * returned server path in that view's tag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
            if (data.getDataString() != null) {
                Uri uri = Uri.parse(data.getDataString());
                Map<String, Object> params = new HashMap<>();
                String url = null;
                String filePath = getPathFromUri(uri);
                // When no file path can be resolved, message 300 is sent and nothing is uploaded.
                if (filePath == null) {
                    handler.sendEmptyMessage(300);
                    return;
                }
                if (requestCode == 1) {
                    // The license is sent as a File object, while the logo is sent as its path
                    // string plus a separate file name.
                    params.put("license", new File(filePath));
                    url = "https://app.api.installer.example:9223/api-web/api/register/installer/addInstallerLicense";
                } else if (requestCode == 2) {
                    params.put("logo", filePath);
                    // Example: "/storage/pics/logo.png" gives "logo.png"; a path with no slash
                    // gives the whole string, because lastIndexOf returns -1.
                    params.put("logoName", filePath.substring(filePath.lastIndexOf('/') + 1));
                    url = "https://app.api.installer.example:9223/api-web/api/register/installer/addInstallerLogo";
                }
                RequesterHolder.getInstance().upload(
                        url,
                        params,
                        new DefaultResponseCallback<BaseData<Map<String, Object>>>() {
                            @Override
                            public Type getEntityType() {
                                return new TypeToken<BaseData<Map<String, Object>>>() {
                                }.getType();
                            }

                            @Override
                            public void onSuccess(BaseData<Map<String, Object>> responseData) {
                                // Success needs both a success code and an "upload" flag read as a
                                // Boolean.
                                if (ResponseCodes.isSuccess(responseData.getCode())
                                        && (boolean) responseData.getData().get("upload")) {
                                    // requestCode and uri are captured by the lambda, so the
                                    // posted task updates the view that started this upload.
                                    handler.post(() -> {
                                        if (requestCode == 1) {
                                            licenseImage.setImageURI(uri);
                                            licenseImage.setTag(responseData.getData().get("licensePath"));
                                        } else if (requestCode == 2) {
                                            logoImage.setImageURI(uri);
                                            logoImage.setTag(responseData.getData().get("logoPath"));
                                        }
                                    });
                                } else {
                                    handler.sendEmptyMessage(300);
                                }
                            }
                        }
                );

            }
        }
    }

}
