/*
 * Login screen for a user account, with two routes. The login button either sends the typed name
 * and password to the server on a background thread (switch on), or compares them with the
 * credentials saved by an earlier successful online login (switch off). The offline button skips
 * credentials and asks the API for a device id instead. Each background thread replaces
 * responseList and posts a message whose what value (0 for user login, 1 for device id) picks the
 * branch in loginHandler. loginHandler runs on the main thread, closes the loading dialog, then
 * stores user info in BaseApplication and opens the next screen, or shows an error. The user must
 * press back twice within two seconds to leave.
 */
package com.lorsator.installertool.apStorage.Login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.MainActivityByStorage;
import com.lorsator.installertool.apStorage.api.StorageApi;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;
import com.lorsator.installertool.ecuModel.base.PreferenceStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginActivityByStorage extends BaseActivityByEcu {

    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    private Button offlineButton;
    private Switch rememberSwitch;
    private PreferenceStore prefStore;
    /**
     * A worker thread replaces this list whole and then posts a message. The handler reads it only
     * after that message arrives, so the write happens before the read.
     */
    private List<Map<String, String>> responseList = new ArrayList<>();
    private String username = "";
    private String password = "";
    /**
     * Mirrors the remember switch: "online" when it is checked, "offline" when it is not. It
     * starts as "online" to match the switch, which initViews sets to checked.
     */
    private String loginMode = "online";
    /**
     * Starting at 0 means the first back press always shows the toast, because the current time
     * minus 0 is far above 2000.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558451);
        final TextView title = (TextView) findViewById(androidx.core.R.id.title);
        title.setText(2131886804);
        setTransparentStatusBar(this);
        initViews();
    }

    private void initViews() {
        usernameInput = (EditText) findViewSafe(R.id.login_account);
        passwordInput = (EditText) findViewSafe(R.id.login_password);
        loginButton = (Button) findViewSafe(R.id.login_login);
        offlineButton = (Button) findViewSafe(R.id.login_offline);
        rememberSwitch = (Switch) findViewSafe(R.id.remember_password_switch);
        prefStore = new PreferenceStore();
        // The switch is checked before its listener is attached, so this call does not run the
        // listener and loginMode keeps its initial "online".
        rememberSwitch.setChecked(true);
        // This runs after the input views are found, so the saved values can be written into them.
        restoreSavedLogin();

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both fields are read again from the inputs on every click. The values set in
                // restoreSavedLogin only matter as the text shown in the fields.
                username = usernameInput.getText().toString();
                password = passwordInput.getText().toString();
                // If either field is empty, a dialog appears whose only button just closes it, and
                // no request is sent.
                if (username.length() == 0 || password.length() == 0) {
                    DialogBuilder builder = new DialogBuilder(LoginActivityByStorage.this);
                    builder.setMessage(getResources().getString(2131886807));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getResources().getString(2131886923), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    builder.create().show();
                } else {
                    if ("online".equalsIgnoreCase(loginMode)) {
                        BaseApplication.putUserInfo("OnlineFlag", loginMode);
                        onlineLogin();
                    } else {
                        // off line login
                        String onlineUserName = prefStore.getPreference("name", "userlogininfo");
                        String onlineUserPs = prefStore.getPreference("password", "userlogininfo");
                        // username is never null here, so a null stored value simply fails the
                        // comparison.
                        if (username.equals(onlineUserName) && password.equals(onlineUserPs)) {
                            String onlineUserPermissions = prefStore.getPreference("userpermissions", "userlogininfo");
                            BaseApplication.putUserInfo("OnlineFlag", loginMode);
                            BaseApplication.putUserInfo("UserPermissions", onlineUserPermissions);
                            BaseApplication.putUserInfo("UserName", username);
                            // The permissions value comes from the last successful online login,
                            // not from the server.
                            openActivity(SearchDevicesActivityByStorage.class);
                        }
                    }
                }
            }
        });

        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This route sets a fixed permissions value of "1" and needs no name or password
                // before it asks for a device id.
                BaseApplication.putUserInfo("OnlineFlag", "offline");
                BaseApplication.putUserInfo("UserPermissions", "1");
                offlineLogin();
            }
        });

        rememberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the mode flag changes here. The switch triggers no request and no save of
                // its own.
                loginMode = isChecked ? "online" : "offline";
            }
        });
    }

    private void restoreSavedLogin() {
        // Both inputs are filled only when a saved name exists. A saved password that is null
        // becomes empty text.
        if (!prefStore.getPreference("name", "userlogininfo").isEmpty()) {
            username = prefStore.getPreference("name", "userlogininfo");
            password = prefStore.getPreference("password", "userlogininfo");
            if (password == null) {
                password = "";
            }
            usernameInput.setText(username);
            passwordInput.setText(password);
        }
    }

    //region Request Data
    //----------- Request Data
    private void offlineLogin() {
        showLoadingDialog(this);
        new Thread(new Runnable() {
            // The Message is taken from the pool when the Runnable is built, on the calling
            // thread. Only its what value is set later, inside run.
            Message msg = loginHandler.obtainMessage();

            public void run() {
                StorageApi api = new StorageApi();
                // The result replaces the shared list. Case 1 of loginHandler reads it after this
                // message arrives.
                responseList = api.fetchEid();
                msg.what = 1;
                loginHandler.sendMessage(msg);
            }
        }).start();
    }

    private void onlineLogin() {
        showLoadingDialog(this);
        new Thread(new Runnable() {
            Message msg = loginHandler.obtainMessage();

            public void run() {
                StorageApi api = new StorageApi();
                // This sends the username and password fields as they were read at the time of the
                // click.
                responseList = api.userLogin(username, password);
                msg.what = 0;
                loginHandler.sendMessage(msg);
            }
        }).start();
    }
    //endregion

    //region Process Server Result;
    //----------- Process Server Result;
    private Handler loginHandler = new Handler() {
        @SuppressWarnings({"ConstantConditions", "unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissLoadingDialog();
                    // A null result only closes the loading dialog and shows nothing.
                    if (responseList == null) {
                        return;
                    }
                    // The call succeeds only when the list is non-empty and its first map has code
                    // "1". Then the flag field decides whether the login is accepted.
                    if (!(responseList.size() == 0) && responseList.get(0).get("code").equals("1")) {
                        String flag = responseList.get(0).get("flag");
                        // A flag other than "1" goes to the error toast below. Because code is "1"
                        // on this branch, that toast looks up code_public_1.
                        if (flag.equals("1")) {
                            String userPermissionsFlag = responseList.get(0).get("installerFlag");
                            // Name, password and permissions are saved here so a later login with
                            // the switch off can compare against them.
                            prefStore.putPreference("name", username, "userlogininfo");
                            prefStore.putPreference("password", password, "userlogininfo");
                            prefStore.putPreference("userpermissions", userPermissionsFlag, "userlogininfo");
                            BaseApplication.putUserInfo("UserId", responseList.get(0).get("userId"));
                            BaseApplication.putUserInfo("SystemId", responseList.get(0).get("systemId"));
                            BaseApplication.putUserInfo("UserPermissions", userPermissionsFlag);
                            BaseApplication.putUserInfo("UserName", username);
                            // An installer flag of 0 opens device search. Any other number opens
                            // the user list, and the user id is also stored as InstallerId.
                            if (Integer.parseInt(userPermissionsFlag) == 0) {
                                openActivity(SearchDevicesActivityByStorage.class);
                            } else {
                                BaseApplication.putUserInfo("InstallerId", responseList.get(0).get("userId"));
                                openActivity(UserListActivityByStorage.class);
                            }
                        } else {
                            // The error text is found by reflection on the string resource field
                            // named "code_public_" plus the code. For example, code "5" reads
                            // R.string.code_public_5. getInt reads that static int id. If no such
                            // field exists, the exception is printed and no toast appears.
                            String errorCode = "code_public_" + responseList.get(0).get("code");
                            try {
                                Class<R.string> resClass = R.string.class;
                                Field f = resClass.getDeclaredField(errorCode);
                                showToast(getResources().getString(f.getInt(R.string.class)));
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }
                    } else {
                        // An empty list gets a dialog. A non-empty list whose code is not "1" gets
                        // a toast built from that code.
                        if (responseList.isEmpty()) {
                            DialogBuilder builder = new DialogBuilder(LoginActivityByStorage.this);
                            builder.setMessage(getResources().getString(2131886805));
                            builder.setCancelable(false);
                            builder.setPositiveButton(getResources().getString(2131886923), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            builder.create().show();
                        } else {
                            String errorCode = "code_public_" + responseList.get(0).get("code");
                            try {
                                Class<R.string> resClass = R.string.class;
                                Field f = resClass.getDeclaredField(errorCode);
                                showToast(getResources().getString(f.getInt(R.string.class)));
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }
                        // The name is saved even on failure, so the next visit shows it again. The
                        // saved password is left unchanged.
                        prefStore.putPreference("name", username, "userlogininfo");
                    }
                    break;
                // The offline device-id request succeeds when code is "1", and then the answer
                // field decides the outcome.
                case 1:
                    dismissLoadingDialog();
                    if (responseList == null) {
                        return;
                    }
                    if (!(responseList.size() == 0) && responseList.get(0).get("code").equals("1")) {
                        String answer = responseList.get(0).get("answer");
                        // Answer "0" makes the returned eid the current device and opens the main
                        // screen.
                        if (answer.equals("0")) {
                            String deviceId = responseList.get(0).get("eid");
                            BaseApplication.setDeviceId(deviceId);
                            openActivity(MainActivityByStorage.class);
                        } else {
                            // On this branch the resource key is built from answer, not code. For
                            // example, answer "2" looks up code_public_2.
                            String errorCode = "code_public_" + answer;
                            try {
                                Class<R.string> resClass = R.string.class;
                                Field f = resClass.getDeclaredField(errorCode);
                                showToast(getResources().getString(f.getInt(R.string.class)));
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }
                    } else {
                        if (responseList.isEmpty()) {
                            DialogBuilder builder = new DialogBuilder(LoginActivityByStorage.this);
                            builder.setMessage(getResources().getString(2131886805));
                            builder.setCancelable(false);
                            builder.setPositiveButton(getResources().getString(2131886923), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            builder.create().show();
                            // The return skips the code-based toast below, so an empty list shows
                            // only the dialog.
                            return;
                        }
                        String errorCode = "code_public_" + responseList.get(0).get("code");
                        try {
                            Class<R.string> resClass = R.string.class;
                            Field f = resClass.getDeclaredField(errorCode);
                            showToast(getResources().getString(f.getInt(R.string.class)));
                        } catch (Exception e) {
                            System.out.println(e.toString());
                        }
                    }
            }
        }
    };
    //endregion

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at t=10000 with the last press at 0 shows the toast and stores
            // 10000. A press at 11500 is 1500ms later, so the activity finishes.
            if ((java.lang.System.currentTimeMillis() - lastBackPressTime) > 2000) {
                showToast(getResources().getString(2131886412));
                lastBackPressTime = java.lang.System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
