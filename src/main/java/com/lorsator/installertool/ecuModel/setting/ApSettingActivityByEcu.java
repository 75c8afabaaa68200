/*
 * Screen that changes a password through EcuDataLoader.setApPassword after checking the entered
 * fields. The submit click copies the three inputs into fields and requires both passwords to be
 * at least eight characters long and equal. It then runs the loader call on a new thread, which
 * stores the returned code in resultCode and posts message 0 to resultHandler; the handler maps
 * that code to a toast. When the screen is opened from the setup guide, the action bar's next
 * button becomes a finish button that closes every activity registered with ActivityCollector.
 */
package com.lorsator.installertool.ecuModel.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.ActivityCollector;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.lorsator.installertool.ecuModel.myView.ActionBarByEcu;

public class ApSettingActivityByEcu extends BaseActivityByEcu {

    private Button submitButton;
    private EditText userIdInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private ActionBarByEcu actionBar;
    private String userId,newPassword,confirmPassword,resultCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); // Lay out behind the status bar
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); // Pan the window so the focused input stays visible
        setContentView(R.layout.ecu_activity_ap_settings);

        submitButton = findViewById(R.id.submit_btn);
        userIdInput = findViewById(R.id.user_id);
        newPasswordInput = findViewById(R.id.new_password);
        confirmPasswordInput = findViewById(R.id.confirm_password);

        actionBar = (ActionBarByEcu) findViewSafe(R.id.ecuAPSettingTopBar);

        final Bundle bundle = this.getIntent().getExtras();
        // Without extras the action bar is left as inflated; any From value other than setupGuide
        // hides the next button.
        if (bundle != null && !bundle.isEmpty()) {
            String From = bundle.getString("From");
            if ("setupGuide".equals(From)) {
                actionBar.setNextNeed(true);
                actionBar.setNextName(R.string.finish_btn);
                // Registering here lets finishAll close this screen together with the rest of the
                // guide flow.
                ActivityCollector.getInstance().addActivity(this);
                actionBar.setNextOnClickListener(new ActionBarByEcu.OnNextClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCollector.getInstance().finishAll();
                    }
                });
            } else {
                actionBar.setNextNeed(false);
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userId = userIdInput.getText().toString();
                newPassword = newPasswordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();

                // Length is checked before equality, so short mismatched passwords get the format
                // message rather than the mismatch one.
                if (newPassword.length() >= 8 && confirmPassword.length() >= 8) {
                    if (newPassword.equals(confirmPassword)) {
                        // The loader call runs off the UI thread; only the handler shows toasts.
                        new Thread(new Runnable() {
                            Message message = new Message();
                            @Override
                            public void run() {
                                EcuDataLoader dataLoader = new EcuDataLoader();
                                // resultCode is shared with resultHandler and is written before
                                // the message is sent, so the handler reads this call's value.
                                resultCode = dataLoader.setApPassword(userId, newPassword);
                                message.what = 0;
                                resultHandler.sendMessage(message);
                            }
                        }).start();
                    } else {
                        showToastRes(R.string.pwd_not_match);
                    }

                } else {
                    showToastRes(R.string.password_format_error);
                }
            }
        });
    }

    /**
     * Handler(Callback) binds to the looper of the thread that creates it, here the UI thread
     * while the activity is constructed, so the toasts run there.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                // Codes other than 00, 01 and 02 show nothing; a null code is treated as a server
                // failure.
                if(resultCode != null)
                {
                    if(resultCode.equals("00"))
                    {
                        showToastRes(R.string.successed_with_change_pwd);
                    }
                    else if(resultCode.equals("02"))
                    {
                        showToastRes(R.string.update_failed);
                    }
                    else if(resultCode.equals("01"))
                    {
                        showToastRes(R.string.pwd_to_scan_qr_code);
                    }
                }
                else
                {
                    Toast.makeText(ApSettingActivityByEcu.this,R.string.txt_serve_exception, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    });
}
