/*
 * Lets the logged-in user change their password. Three edit units each run InputValidator with
 * their own code, and the new and confirm fields also pass each other's text. The change button
 * opens a confirm dialog only when no unit reports an error. On confirm, a loading message is
 * posted and the request is sent with the user id and both passwords. The request callbacks reach
 * the UI only through the handler's message codes. A successful reset opens a re-login dialog
 * whose OK button clears stored login data and restarts at LoginActivity with a fresh task.
 */
package com.lorsator.installertool.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.BaseActivity;
import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.listeners.EmptyListener;
import com.lorsator.installertool.listeners.ItemProvider;
import com.lorsator.installertool.util.InputValidator;
import com.lorsator.installertool.util.PreferenceUtils;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.po.User;
import com.lorsator.installertool.view.ActionBar;
import com.lorsator.installertool.view.ConfirmDialog;
import com.lorsator.installertool.view.ConfirmDialog2;
import com.lorsator.installertool.view.LoadingDialog;
import com.lorsator.installertool.view.TwoInfoInEditUnitView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingModifyPasswordActivity extends BaseActivity {

    /**
     * Assigned in onCreate before initViews runs; the validators, dialogs and handler cases all
     * read it, so it must be set first.
     */
    private Context context;
    private ActionBar actionBar;
    private TwoInfoInEditUnitView oldPasswordUnit;
    private TwoInfoInEditUnitView newPasswordUnit;
    private TwoInfoInEditUnitView confirmPasswordUnit;

    private LoadingDialog loadingDialog;
    private ConfirmDialog2 confirmDialog;
    private ConfirmDialog messageDialog;
    /**
     * Read from the current user in initViews and sent as both userId and operateId in the reset
     * request.
     */
    private String userId;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // Warning
                case -1:
                    Toast.makeText(context, bundle.getString("toast"), Toast.LENGTH_SHORT).show();
                    break;
                // Show loading
                case 1:
                    loadingDialog.show();
                    break;
                // Dismiss the loading
                case 2:
                    loadingDialog.dismiss();
                    break;
                // Sent only after the server confirms the reset; the dialog's OK button logs the
                // user out.
                case 3:
                    messageDialog.show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onDebouncedClick(View view) {
            if (view.getId() == R.id.setting_change_btn) {
                // Each unit reports null when its last validation found no error; the confirm
                // dialog opens only when all three are null, otherwise a generic data-error toast
                // goes through handler code -1.
                String oldPassWordErrorMsg = oldPasswordUnit.getEditError();
                String newPasswordErrorMsg = newPasswordUnit.getEditError();
                String confirmPasswordErrorMsg = confirmPasswordUnit.getEditError();
                if ((oldPassWordErrorMsg == null) && (newPasswordErrorMsg == null) && (confirmPasswordErrorMsg == null)) {
                    confirmDialog.show();
                } else {
                    Message message = Message.obtain();
                    message.what = -1;
                    Bundle bundle = new Bundle();
                    bundle.putString("toast", context.getResources().getString(R.string.register_data_error_alert));
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        }
    };

    /**
     * Code 1 shows the loading dialog before the request starts; each callback path (success,
     * exception, error) sends code 2 to dismiss it.
     */
    private void sendProgressAndSubmit() {
        Message message = Message.obtain();
        message.what = 1;
        handler.sendMessage(message);
        resetPassword();
    }

    private void initViews() {
        // Action bar
        actionBar = findViewById(R.id.action_bar);
        actionBar.setActionBarListener(new EmptyListener() {
            @Override
            public void onShow() {
                // Leaving from the action bar reports RESULT_CANCELED to the caller, since no
                // password change was made.
                setResult(Activity.RESULT_CANCELED, new Intent());
                actionBar.finishActivity();
            }

            @Override
            public void onDismiss() {
            }
        });

        // Old password
        oldPasswordUnit = findViewById(R.id.setting_old_pass_edt_unit);
        oldPasswordUnit.setPasswordListener(new ItemProvider() {
            @Override
            public List<Object> fetchItems(String infoText) {
                List<String> infoData = new ArrayList<>();
                infoData.add(infoText);
                return InputValidator.validate(infoData, context, 13);
            }
        });

        // New password
        newPasswordUnit = findViewById(R.id.setting_new_pass_edt_unit);
        newPasswordUnit.setPasswordListener(new ItemProvider() {
            @Override
            public List<Object> fetchItems(String infoText) {
                List<String> infoData = new ArrayList<>();
                infoData.add(infoText);
                // The confirm field's current text is passed as a second entry, so the
                // new-password check sees both values.
                infoData.add(confirmPasswordUnit.getInfo());
                return InputValidator.validate(infoData, context, 7);
            }
        });

        // The new-password listener above reads this field only when it runs, not when it is
        // registered, so assigning it here is early enough.
        confirmPasswordUnit = findViewById(R.id.setting_confirm_pass_edt_unit);
        confirmPasswordUnit.setPasswordListener(new ItemProvider() {
            @Override
            public List<Object> fetchItems(String infoText) {
                List<String> infoData = new ArrayList<>();
                infoData.add(infoText);
                // Mirrors the new-password validator with the order reversed: this field's text
                // first, the new password second.
                infoData.add(newPasswordUnit.getInfo());
                return InputValidator.validate(infoData, context, 8);
            }
        });

        Button changeBtn = findViewById(R.id.setting_change_btn);
        changeBtn.setOnClickListener(clickListener);

        loadingDialog = new LoadingDialog(this, R.style.CustomDialogTheme);

        confirmDialog = new ConfirmDialog2(this, R.style.CustomDialogTheme);
        confirmDialog.setTitleText(context.getResources().getString(R.string.user_setting_changePassword));
        confirmDialog.setMessageText(context.getResources().getString(R.string.user_setting_changePassword_question));
        confirmDialog.setOnDialogActionListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // Submission happens before the dismiss, so the loading message is already queued
                // when the confirm dialog closes.
                sendProgressAndSubmit();
                confirmDialog.dismiss();
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });

        // Re-login notice shown by handler code 3; it uses the confirm_dialog layout with its
        // title replaced by the re-login text.
        messageDialog = new ConfirmDialog(context, R.style.MessageDialogTheme);
        messageDialog.setContentLayout(R.layout.confirm_dialog);
        View messageLayout = messageDialog.getContentView();
        ((TextView) messageLayout.findViewById(R.id.confirm_dialog_tv_title)).setText(getResources().getString(R.string.user_setting_reLogin));

        View okButton = messageLayout.findViewById(R.id.btn_dialog_ok);
        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                messageDialog.dismiss();
                logoutAndRestart();
            }
        });

        // Dereferences the current user without a check, so a logged-in user must exist when this
        // screen opens.
        User user = BaseApplication.getCurrentUser().getUser();
        userId = user.getId();
        user.getPassword();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a finger-down, the keyboard is hidden when the focused view is an EditText and the
        // touch falls outside it; the event is still dispatched normally. Other actions go to the
        // window first and fall back to onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isTouchOutsideEditText returns true only for an
                    // EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v instanceof EditText) {
            // The bounds are in window coordinates. Example: an EditText at (40, 200) sized 300×60
            // counts as touched only for 40<x<340 and 200<y<260. A touch exactly on an edge counts
            // as outside because the comparisons are strict.
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Removes the three stored login entries, empties both image-loader caches and clears the
     * current user. It then opens LoginActivity with NEW_TASK|CLEAR_TASK so no earlier screen
     * stays on the back stack.
     */
    private void logoutAndRestart() {
        PreferenceUtils.removePreference("user");
        PreferenceUtils.removePreference("InstallerInfo");
        PreferenceUtils.removePreference("UserInfo");
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
        BaseApplication.setCurrentUsers(null);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void resetPassword() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("oldPassword", oldPasswordUnit.getInfo());
        params.put("newPassword", newPasswordUnit.getInfo());
        params.put("operateId", userId);

        RequesterHolder.getInstance().request("https://api.service.example:9223/api-web/api/register/user/resetPasswordWithOldPassword", params, new DefaultResponseCallback<BaseData<Map<String, Object>>>() {
            @Override
            public Type getEntityType() {
                // A TypeToken keeps the generic BaseData<Map<String, Object>> type, which a plain
                // class literal would lose when the response is parsed.
                return new TypeToken<BaseData<Map<String, Object>>>() {
                }.getType();
            }

            @Override
            public void onSuccess(BaseData<Map<String, Object>> result) {
                Message message = Message.obtain();
                // Loading is dismissed before the code is checked; a non-success code ends here
                // with no message to the user.
                message.what = 2;
                handler.sendMessage(message);

                // Success
                if (ResponseCodes.isSuccess(result.getCode())) {
                    // A false "reset" flag means the server refused the change. In that case
                    // "reason" selects the toast text: 1 gives the same-password text, 2 gives the
                    // old-password text, and any other value gives the generic backend error.
                    if (!((boolean) result.getData().get("reset"))) {
                        // Parsed through Double because Gson stores JSON numbers in a Map<String,
                        // Object> as Double. Example: 2.0 → "2.0" → 2, which selects the
                        // old-password message.
                        int reason = (int) Double.parseDouble(result.getData().get("reason").toString());
                        Message message1 = Message.obtain();
                        message1.what = -1;
                        Bundle bundle = new Bundle();
                        String errorHint = context.getResources().getString(R.string.register_backend_error);
                        if (reason == 1) {
                            errorHint = context.getResources().getString(R.string.register_samePassword_error);
                        } else if (reason == 2) {
                            errorHint = context.getResources().getString(R.string.register_oldPassword_error);
                        }
                        bundle.putString("toast", errorHint);
                        message1.setData(bundle);
                        handler.sendMessage(message1);
                    } else {
                        Message message1 = Message.obtain();
                        message1.what = 3;
                        handler.sendMessage(message1);
                    }
                }
            }

            @Override
            public void onStart(String url) {
            }

            @Override
            public void onException(final String url, Exception exception) {
                super.onException(url, exception);
                // Only the loading dialog is dismissed here; this path shows no toast of its own.
                Message message = Message.obtain();
                message.what = 2;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String errorCode, int statusCode) {
                Message message = Message.obtain();
                message.what = 2;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.setting_modify_password_activity);
        context = SettingModifyPasswordActivity.this;
        initViews();
    }
}
