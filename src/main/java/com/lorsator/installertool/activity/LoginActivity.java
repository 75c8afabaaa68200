/*
 * Login screen that sends the typed username and password to a user-check request and routes the
 * returned user by grade and privacy-agreement flag. Three entry points (the login button or Enter
 * key, and two quick-login methods) build the same request with type "1". Each accepted response
 * stores the user in currentUser and calls proceedAfterLogin. That either opens MainActivity, or
 * opens WebActivity for the privacy agreement and confirms it on the server once onActivityResult
 * reports success. Rejections post codes to messageHandler. The loading dialog and the login
 * button are reset through dismissLoading, and a language choice stores the locale and recreates
 * the activity.
 */
package com.lorsator.installertool.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.MainActivityByEcu;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.po.FullUser;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.util.PermissionUtils;
import com.lorsator.installertool.util.PreferenceUtils;
import com.lorsator.installertool.view.ConfirmDialog2;
import com.lorsator.installertool.view.LoadingDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 说明：登录界面
 */
public class LoginActivity extends BaseActivity {

    private EditText passwordInput, usernameInput;
    private TextView languageText;
    private Button loginButton, quickLoginButton, agreementButton;



    /**
     * Picker labels, matched by position to languageCodes: picker row i means entry i of both
     * lists.
     */
    private ArrayList<String> languageNames;
    private ArrayList<String> languageCodes;

    /**
     * Set to this activity in onCreate and passed to InstallerUtils when the locale changes.
     */
    private Context context;

    /**
     * Password of the latest login attempt. enterMainActivity copies it into the returned user, so
     * each login path sets it before sending its request.
     */
    private String password;

    /**
     * User from the last accepted check, or null before any. confirmPrivacyAgreement refuses to
     * run while it is null.
     */
    private FullUser currentUser;

    private ConfirmDialog2 agreementDialog;

    private LoadingDialog loadingDialog;

    /**
     * Row of the current language in the picker lists, used as the picker's preselected row; set
     * by applyLanguage and by each picker selection.
     */
    private int languageIndex;

    /**
     * Read by both quick-login methods to pick a branch; false by default.
     */
    private boolean useTestAccount = false;

    /**
     * Turns message codes into toasts on the handler's thread, so network callbacks can report by
     * code. 10 shows the admin-forbidden text and 9 the wrong-user-type text. Any other code, such
     * as 300, returns false, so this callback does not handle it.
     */
    private final Handler messageHandler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 10:
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.admin_forbidden), Toast.LENGTH_SHORT).show();
                    return true;
                case 9:
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.wrong_user_type), Toast.LENGTH_SHORT).show();
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * Shared listener for the clickable views wired in onCreate; it dispatches on the clicked
     * view's id.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener(){
        @Override
        protected void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.agreement_button:
                    agreementDialog.show();
                    break;

                case R.id.login_button:
                    login();
                    break;
                case R.id.language_text:
                    showLanguagePicker();
                    break;
                case R.id.password_field_clear:
                    // Setting null clears the field, so the next login() stops at the
                    // empty-password check.
                    passwordInput.setText(null);
                    com.orhanobut.logger.Logger.d("Login clear-pwd");

                    break;
                case R.id.username_field_clear:
                    usernameInput.setText(null);
                    com.orhanobut.logger.Logger.d("Login clear-user");
                    break;
                case R.id.quickLoginButton:
                    loginWithCompanyAccount();
                    break;
                case R.id.quickLoginInstallerButton:
                    loginAsInstaller();
                    break;
                case R.id.account_error:

                    // Used only to read the phone's current IP address for the network check
                    // below.
                    EcuDataLoader ecuDataLoader = new EcuDataLoader();

                    // only open the local ECU screen when the phone is on an ECU hotspot network
                    if (ecuDataLoader.getIpAddress().contains("172.30.1")||ecuDataLoader.getIpAddress().contains("10.10.100")) {

                        Intent intent = new Intent(LoginActivity.this, MainActivityByEcu.class);

                        startActivity(intent);
                        finish();
                    }else {

                        // When the phone is not on an ECU network, prompt the user to connect
                        // instead of opening the ECU screen.
                        DialogBuilder dialogBuilder = new DialogBuilder(LoginActivity.this,"CONNECTECU");

                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setMessage(getResources().getString(R.string.connect_ecu_tip));
                        dialogBuilder.setPositiveButton(getResources().getString(R.string.connect_now), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {


                                        // Opens the system Wi-Fi settings. onActivityResult
                                        // ignores request code 0, so after switching networks the
                                        // user must tap the error view again.
                                        Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                        startActivityForResult(wifiSettingsIntent,0);
                                    }
                                });
                        // The empty negative listener gives the dialog a button with no extra
                        // action.
                        dialogBuilder.setNegativeListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });
                        Dialog dialog = dialogBuilder.create();
                        dialog.show();

                    }
                    break;
            }

        }
    };

    /**
     * Validates both fields, disables the login button, shows the loading dialog and posts the
     * check request. Only the exact empty string is rejected, so a field holding "  " passes. On
     * error or a rejected response the button comes back through dismissLoading. onFinish also
     * dismisses the dialog if it is still showing.
     */
    private void login() {
        String finalUserName, finalPassword;



        if ("".equals(usernameInput.getText().toString())) {

            Toast.makeText(this, getResources().getString(R.string.input_username), Toast.LENGTH_SHORT).show();
            return;

        }else {

            finalUserName = usernameInput.getText().toString();
        }

        if ("".equals(passwordInput.getText().toString())) {

            Toast.makeText(this, getResources().getString(R.string.input_password), Toast.LENGTH_SHORT).show();
            return;

        }else {

            finalPassword = passwordInput.getText().toString();
        }

        // Blocks a second tap while the request is in flight.
        loginButton.setClickable(false);

        loadingDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("username", finalUserName);
        // Kept for enterMainActivity, which attaches it to the user object returned by the server.
        password = finalPassword;
        params.put("password", finalPassword);


        params.put("type", "1");

        RequesterHolder.getInstance().request("https://app.api.solar-portal.example:9223/portal-api-web/api/view/registration/user/checkUser", params, new DefaultResponseCallback<BaseData<FullUser>>() {
            @Override
            public void onError(String error, int id) {
                super.onError(error, id);
                dismissLoading();
            }

            @Override
            public void onFinish(String msg) {
                if(loadingDialog.isShowing()){
                    dismissLoading();
                }
            }

            @Override
            public Type getEntityType() {
                // The anonymous TypeToken subclass keeps the full generic type BaseData<FullUser>,
                // so the response body can be parsed into it.
                return new TypeToken<BaseData<FullUser>>() {
                }.getType();
            }

            @Override
            public void onSuccess(BaseData<FullUser> result) {
                // Cases: a success code with flag 1 and grade 0 posts 10 and returns. Flag 1 with
                // any other grade goes to proceedAfterLogin. A flag other than 1 re-enables the
                // button and posts 10. A non-success code posts 300. The last two reach
                // dismissLoading below.
                if(ResponseCodes.isSuccess(result.getCode())) {
                    if(result.getData().getFlag() == 1) {
                        currentUser = result.getData();
                        if(currentUser.getUserGrade() == 0) {
                            messageHandler.sendEmptyMessage(10);
                            return;
                        }
                        // proceedAfterLogin dismisses the loading dialog itself, so returning here
                        // skips a second dismiss.
                        proceedAfterLogin();
                        return;
                    }else {
                        loginButton.setClickable(true);
                        messageHandler.sendEmptyMessage(10);
                    }
                }else {
                    messageHandler.sendEmptyMessage(300);
                }
                dismissLoading();

            }
        });

    }

    /**
     * Applies the locale through InstallerUtils, records it in BaseApplication, then recreates the
     * screen so every string is loaded again in the new language.
     */
    private void changeLanguage(String language){
        InstallerUtils.setAppLocale(language,context);
        BaseApplication.setLanguage(language);
        restartActivity();

    }

    /**
     * Grade 1 goes to MainActivity when the agreement flag is 1, and otherwise to the agreement
     * page. Any other grade posts 9. Grade 0 never gets here, because each caller stops on it
     * first.
     */
    private void proceedAfterLogin(){
        dismissLoading();
        if(currentUser.getUserGrade() == 1) {
            if(currentUser.getDataPrivacyAgreement()==1) {
                enterMainActivity();
            }else{
                showPrivacyAgreement();
            }
        }else {
            messageHandler.sendEmptyMessage(9);
        }
    }

    /**
     * Puts the entered password into the returned user before handing it to BaseApplication. It
     * then finishes, so Back from MainActivity does not land on this login screen.
     */
    private void enterMainActivity() {
        currentUser.getUser().setPassword(password);
        BaseApplication.setCurrentUsers(currentUser);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void showPrivacyAgreement(){
        Intent intent = new Intent(this,WebActivity.class);
        intent.putExtra("path","/Content/PrivacyAgreement");
        // Request code 10 is the one onActivityResult matches to confirm the agreement on the
        // server.
        startActivityForResult(intent,10);
    }

    /**
     * Sets the language label and picker row from a stored locale code. The indexes follow
     * positions in languageCodes; for example es_ES is row 3. Codes that are not listed fall to
     * the default, which gives the same result as en_US, row 0.
     */
    private void applyLanguage(String language){
        switch (language) {
            case "zh_CN":
                languageText.setText(getResources().getString(R.string.español));
                languageIndex = 1;
                break;
            case "zh_TW":
                languageText.setText(getResources().getString(R.string.Deutsch));
                languageIndex = 2;
                break;
            case "fr_FR":
                languageText.setText(getResources().getString(R.string.français));
                languageIndex = 4;
                break;
            case "es_ES":
                languageText.setText(getResources().getString(R.string.italiano));
                languageIndex = 3;
                break;
            case "pt_BR":
                languageText.setText(getResources().getString(R.string.portugues));
                languageIndex = 5;
                break;
            case "en_US":
                languageText.setText(getResources().getString(R.string.SimChinese));
                languageIndex = 0;
                break;
            default:
                languageText.setText(getResources().getString(R.string.SimChinese));
                languageIndex = 0;
                break;

        }
    }

    /**
     * Quick login: sends the same check request from the same input fields, but skips the
     * empty-field checks and the loading dialog. It disables quickLoginButton, and only onError
     * turns it back on. A non-success code is ignored here, unlike in login().
     */
    private void loginWithCompanyAccount(){
        Map<String, String> param =new HashMap<>();
        quickLoginButton.setClickable(false);
        String password;

        if(useTestAccount){
            param.put("username", usernameInput.getText().toString());
            password=passwordInput.getText().toString();
        }else{
            param.put("username", usernameInput.getText().toString());
            password=passwordInput.getText().toString();
        }
        param.put("password", password);
        param.put("type", "1");
        // Set before the request so enterMainActivity attaches this attempt's password.
        this.password=password;

        RequesterHolder.getInstance().request("https://app.api.solar-portal.example:9223/portal-api-web/api/view/registration/user/checkUser", param, new DefaultResponseCallback<BaseData<FullUser>>() {
            @Override
            public void onError(String msg, int errorCode) {
                messageHandler.sendEmptyMessage(300);
                quickLoginButton.setClickable(true);
            }

            @Override
            public void onFinish(String msg) {


            }

            @Override
            public Type getEntityType() {

                return new TypeToken<BaseData<FullUser>>() {
                }.getType();
            }

            @Override
            public void onSuccess(BaseData<FullUser> result) {
                if(ResponseCodes.isSuccess(result.getCode())) {
                    if(result.getData().getFlag() == 1) {
                        currentUser = result.getData();
                        if(currentUser.getUserGrade() == 0) {
                            messageHandler.sendEmptyMessage(10);
                            return;
                        }
                        proceedAfterLogin();
                    }else {
                        // The rejected branch re-enables loginButton, not quickLoginButton.
                        loginButton.setClickable(true);
                        messageHandler.sendEmptyMessage(10);
                    }
                }

            }
        });

    }

    /**
     * Follows the same flow and sends the same request as loginWithCompanyAccount, including
     * disabling quickLoginButton until onError.
     */
    private void loginAsInstaller(){
        Map<String, String> param =new HashMap<>();
        quickLoginButton.setClickable(false);
        String password;
        if(useTestAccount){
            param.put("username", usernameInput.getText().toString());
            password=passwordInput.getText().toString();
        }else{
            param.put("username", usernameInput.getText().toString());
            password=passwordInput.getText().toString();
        }
        param.put("password", password);
        param.put("type", "1");

        this.password=password;

        RequesterHolder.getInstance().request("https://app.api.solar-portal.example:9223/portal-api-web/api/view/registration/user/checkUser", param, new DefaultResponseCallback<BaseData<FullUser>>() {
            @Override
            public void onError(String msg, int errorCode) {
                messageHandler.sendEmptyMessage(300);
                quickLoginButton.setClickable(true);
            }

            @Override
            public void onFinish(String msg) {

            }

            @Override
            public Type getEntityType() {
                return new TypeToken<BaseData<FullUser>>() {
                }.getType();
            }

            @Override
            public void onSuccess(BaseData<FullUser> result) {
                if(ResponseCodes.isSuccess(result.getCode())) {
                    if(result.getData().getFlag() == 1) {
                        currentUser = result.getData();
                        if(currentUser.getUserGrade() == 0) {
                            messageHandler.sendEmptyMessage(10);
                            return;
                        }
                        proceedAfterLogin();
                    }else {
                        loginButton.setClickable(true);
                        messageHandler.sendEmptyMessage(10);
                    }
                }

            }
        });

    }

    /**
     * Builds the two parallel lists used by the picker. List order sets each language's row, so a
     * new language needs the same position in both lists and a matching index in applyLanguage.
     */
    private void initLanguageLists(){
        languageNames = new ArrayList<>();
        languageCodes = new ArrayList<>();
        languageNames.add(getResources().getString(R.string.SimChinese));
        languageNames.add(getResources().getString(R.string.español));
        languageNames.add(getResources().getString(R.string.Deutsch));
        languageNames.add(getResources().getString(R.string.italiano));
        languageNames.add(getResources().getString(R.string.français));
        languageNames.add(getResources().getString(R.string.portugues));

        languageCodes.add("en_US");
        languageCodes.add("zh_CN");
        languageCodes.add("zh_TW");
        languageCodes.add("es_ES");
        languageCodes.add("fr_FR");
        languageCodes.add("pt_BR");

    }

    /**
     * Relaunches this activity and finishes the current one, so onCreate builds every view again
     * under the new locale.
     */
    private void restartActivity(){

        Intent intent = new Intent(this,LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        // Called after finish() with zero resources, so the swap between the two instances shows
        // no animation.
        overridePendingTransition(0,0);


    }

    /**
     * Posts the agreement confirmation with the user's token, openId and id, using platform "1".
     * Only a success code whose data maps "confirm" to true opens MainActivity. Every other
     * response, including one without a "confirm" key, posts 300.
     */
    private void confirmPrivacyAgreement(){

        if(currentUser == null){
            messageHandler.sendEmptyMessage(300);
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("access_token",currentUser.getAccess_token());
        map.put("openId",currentUser.getOpenId());
        map.put("userId",currentUser.getUser().getId());
        map.put("platform","1");
        RequesterHolder.getInstance().request("https://app.api.solar-portal.example:9223/portal-api-web/api/register/user/confirmDataPrivacyAgreement", map, new DefaultResponseCallback<BaseData<Map<String,Boolean>>>() {
            @Override
            public Type getEntityType() {
                return new TypeToken<BaseData<Map<String, Boolean>>>(){}.getType();
            }

            @Override
            public void onSuccess(BaseData<Map<String, Boolean>> result) {
                // The null check runs first because the next line unboxes the Boolean, which would
                // throw on null.
                if(ResponseCodes.isSuccess(result.getCode()) && result.getData().get("confirm") != null ){
                    if(result.getData().get("confirm")){
                        enterMainActivity();
                        return;
                    }
                }
                messageHandler.sendEmptyMessage(300);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as leaving the page without confirming, leaves the user on this
        // screen. The loading dialog was already dismissed by proceedAfterLogin.
        if(requestCode==10 && resultCode == RESULT_OK){// for privacy agreement

            confirmPrivacyAgreement();
        }
    }

    /**
     * Builds a picker over languageNames, preselected at languageIndex. Choosing row i passes
     * languageCodes[i] to changeLanguage.
     */
    private void showLanguagePicker(){
        com.bigkoo.pickerview.builder.OptionsPickerBuilder optionsPickerBuilder = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String code = languageCodes.get(options1);
                changeLanguage(code);

                languageText.setText(languageNames.get(options1));
                languageIndex = options1;
            }
        });

        optionsPickerBuilder.setSubmitText(getResources().getString(R.string.choose_language));
        optionsPickerBuilder.setCancelText(getResources().getString(R.string.ok));
        optionsPickerBuilder.setCancelColor(skin.support.content.res.SkinCompatResources.getColor(BaseApplication.getContext(), R.color.white));
        optionsPickerBuilder.setBgColor(skin.support.content.res.SkinCompatResources.getColor(BaseApplication.getContext(), R.color.good_black));
        optionsPickerBuilder.setTitleBgColor(skin.support.content.res.SkinCompatResources.getColor(BaseApplication.getContext(), R.color.good_black));
        optionsPickerBuilder.setTextColorCenter(skin.support.content.res.SkinCompatResources.getColor(BaseApplication.getContext(), R.color.green_valid));
        optionsPickerBuilder.setTextColorOut(skin.support.content.res.SkinCompatResources.getColor(BaseApplication.getContext(), R.color.white));
        optionsPickerBuilder.setContentTextSize(18);
        optionsPickerBuilder.isCenterLabel(true);
        // Opens the wheel on the current language, so it must follow applyLanguage in onCreate.
        optionsPickerBuilder.setSelectOptions(languageIndex);
        com.bigkoo.pickerview.view.OptionsPickerView languagePickerView = optionsPickerBuilder.build();
        languagePickerView.setPicker(languageNames);
        languagePickerView.show();
    }


    /**
     * Wires the inputs, the four logo shortcuts and the shared click listener. It then loads the
     * language lists and the saved language, and builds the loading and agreement dialogs. The
     * dialogs are created last, so login() and dismissLoading depend on onCreate having finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw behind the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_login);
        context = this;
        agreementButton = (Button) findViewById(R.id.agreement_button);
        usernameInput = (EditText)findViewById(R.id.username_field);
        passwordInput = (EditText)findViewById(R.id.password_field);


        View passwordClear = findViewById(R.id.password_field_clear);
        View userClear = findViewById(R.id.username_field_clear);
        View error = findViewById(R.id.account_error);
        // Each logo tap sets WebActivity's base address in memory and stores the same value under
        // "webhost" in preferences, then shows a toast.
        findViewById(R.id.logo).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                WebActivity.baseUrl="http://203.0.113.10:8080/dist/phone.html#";
                PreferenceUtils.putPreference("webhost","http://203.0.113.10:8080/dist/phone.html#");
                Toast.makeText(LoginActivity.this,"成功",Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.logo1).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                WebActivity.baseUrl="http://cdn2.api.solar-portal-cn.example/phone.html#";
                PreferenceUtils.putPreference("webhost","http://cdn2.api.solar-portal-cn.example/phone.html#");
                Toast.makeText(LoginActivity.this,"成功",Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.logo2).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                WebActivity.baseUrl="http://203.0.113.20/phone.html#";
                PreferenceUtils.putPreference("webhost","http://203.0.113.20/phone.html#");
                Toast.makeText(LoginActivity.this,"成功",Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.logo3).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                WebActivity.baseUrl="https://api.solar-portal-cn.example/dist/phone.html#";
                PreferenceUtils.putPreference("webhost","https://api.solar-portal-cn.example/dist/phone.html#");
                Toast.makeText(LoginActivity.this,"成功",Toast.LENGTH_SHORT).show();
            }
        });
        agreementButton.setOnClickListener(clickListener);
        userClear.setOnClickListener(clickListener);
        error.setOnClickListener(clickListener);
        passwordClear.setOnClickListener(clickListener);
        languageText = (TextView) findViewById(R.id.language_text);
        languageText.setOnClickListener(clickListener);
        // A hardware Enter key event triggers login() and returns false. Otherwise the action
        // counts as consumed only for the IME Done or unspecified action ids, and login() does not
        // run on that path.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                if(event != null && KeyEvent.KEYCODE_ENTER ==event.getKeyCode()){
                    login();
                    return false;
                }
                return (keyCode == EditorInfo.IME_ACTION_DONE || keyCode == EditorInfo.IME_ACTION_UNSPECIFIED);
            }
        });
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(clickListener);

        // Requests the INTERNET permission through PermissionUtils with request code 1.
        PermissionUtils.requestPermissions(this, 1, Manifest.permission.INTERNET);

        initLanguageLists();

        // languageText must already be found above, because applyLanguage writes its label.
        applyLanguage(PreferenceUtils.getPreference("language"));

        // Must exist before any login attempt, because login() shows it and dismissLoading
        // dismisses it.
        loadingDialog = new LoadingDialog(this,R.style.dialog_loading);

        agreementDialog = new ConfirmDialog2(this,R.style.dialog_loading);
        agreementDialog.setTitleText(null);
        agreementDialog.setMessageText(getString(R.string.comfirm_agreement));
        agreementDialog.setOnDialogActionListener(new ConfirmDialog2.ConfirmDialogListener(){
            @Override
            public void onConfirm() {
                // Confirming opens the registration agreement screen and closes the dialog;
                // cancelling only closes it.
                Intent intent =new Intent(LoginActivity.this,RegistrationAgreementActivity.class);
                startActivity(intent);
                agreementDialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });


    }

    /**
     * 功能说明：(关闭加载动画)
     */
     void dismissLoading(){

        // Runs through the button's message queue, so the dialog and button change on the UI
        // thread even when called from a network callback.
        loginButton.post(new Runnable(){

            @Override
            public void run() {
                loadingDialog.dismiss();
                loginButton.setClickable(true);
            }
        });

    }

}
