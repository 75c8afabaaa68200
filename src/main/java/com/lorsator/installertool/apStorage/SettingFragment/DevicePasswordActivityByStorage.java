/*
 * Changes a storage device's password. Submit checks that all three fields are filled and that the
 * new entries match, then calls StorageApi.changePassword on a worker thread and posts message 0.
 * The main-thread handler reads the shared resultList and shows a toast for success, failure or a
 * mapped error code.
 */
package com.lorsator.installertool.apStorage.SettingFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.api.StorageApi;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DevicePasswordActivityByStorage extends BaseActivityByEcu {

    /**
     * Written by the worker thread and read by the handler; index 0 holds "answer", "resultValue"
     * and "errCode".
     */
    private List<Map<String, Object>> resultList = new ArrayList<>();
    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    private Button submitButton;
    private String oldPassword, newPassword, confirmPassword;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0: {
                    if (resultList != null && !resultList.isEmpty()) {
                        // Answer "0" means the call answered; resultValue "1" then means the
                        // password was changed, and any other value shows the failure toast.
                        if ("0".equals(resultList.get(0).get("answer"))) {
                            if ("1".equals(resultList.get(0).get("resultValue").toString())) {
                                showToast(getResources().getString(R.string.set_successfully));
                            } else {
                                showToast(getResources().getString(R.string.set_password_fail));
                            }
                        } else {
                            // errCodes 1, 500, 501 and 502 show nothing; any other value is looked
                            // up as the string resource errCode_public_<errCode> by reflection,
                            // and a missing name is only printed.
                            if (!"1".equals(resultList.get(0).get("errCode").toString()) &&
                                    !"500".equals(resultList.get(0).get("errCode").toString()) &&
                                    !"501".equals(resultList.get(0).get("errCode").toString()) &&
                                    !"502".equals(resultList.get(0).get("errCode").toString())) {
                                try {
                                    String errCodeString = "errCode_public_" + resultList.get(0).get("errCode").toString();
                                    Field field = R.string.class.getDeclaredField(errCodeString);
                                    showToast(getResources().getString(field.getInt(R.string.class)));
                                } catch (Exception e) {
                                    System.out.println(e.toString());
                                }
                            }
                        }
                    } else {
                        // A null or empty reply counts as a failed change.
                        showToast(getResources().getString(R.string.set_password_fail));
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_password);
        Toolbar toolbar = findViewById(R.id.tb_backupEnvironment);

        // The toolbar title is blanked so the separate title TextView is the only visible title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        final TextView title = findViewById(R.id.title);
        title.setText(R.string.set_password_device);

        //set back btn
        ActionBar bar = getSupportActionBar();
        // Shows the back arrow; tapping it just finishes the activity.
        bar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setTransparentStatusBar(this);

        initViews();
    }

    public void initViews() {
        submitButton = findViewById(R.id.btn_submit);
        oldPasswordInput = findViewById(R.id.et_oldPassword);
        newPasswordInput = findViewById(R.id.et_newPassword);
        confirmPasswordInput = findViewById(R.id.et_confirmPassword);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oldPassword = oldPasswordInput.getText().toString();
                newPassword = newPasswordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();

                // The only length rule is that no field may be empty, so a one-character password
                // passes.
                if (oldPassword.length() < 1 || newPassword.length() < 1 || confirmPassword.length() < 1) {
                    showToast(getResources().getString(R.string.please_check));
                    return;
                }

                // The two new entries must match exactly, case included, before any request is
                // sent.
                if (!newPassword.equals(confirmPassword)) {
                    showToast(getResources().getString(R.string.new_password_inconsistent));
                    return;
                }

                new Thread(new Runnable() {
                    Message message = new Message();

                    @Override
                    public void run() {
                        StorageApi storageApi = new StorageApi();
                        // Old and new passwords go as typed, without trimming, and the first
                        // argument is an empty string.
                        resultList = storageApi.changePassword("", oldPassword, newPassword);
                        // Message 0 is the only code the handler acts on.
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        });
    }
}
