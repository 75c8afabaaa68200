/*
 * Sets the storage unit's Wi-Fi access point name and password. Submit checks the input on the
 * main thread, calls StorageApi.setWlanAp on a worker thread, stores the reply in resultList and
 * posts message 0. The handler reads the status in element 0 and resultValue in element 1 to
 * choose a toast. When opened with the extra From set to "setupGuide", the action bar gets a next
 * button that closes every activity registered in ActivityCollector.
 */
package com.lorsator.installertool.apStorage.SettingFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.api.StorageApi;
import com.lorsator.installertool.ecuModel.base.ActivityCollector;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.myView.ActionBarByEcu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WLANAPActivityByStorage extends BaseActivityByEcu
{
    private Button submitButton;
    private EditText nameEdit;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private String name;
    private String password;
    private String confirmPassword;
    private ActionBarByEcu actionBar;

    /**
     * Written by the submit worker thread and read by the handler after message 0.
     */
    private List<Map<String, String>> resultList = new ArrayList<>();

    /**
     * Created while the activity is built, so replies are handled on that thread, where toasts and
     * views may be used.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    // A null or empty reply shows the same toast as an unsuccessful resultValue.
                    if (resultList == null || resultList.isEmpty())
                    {
                        showToast(getResources().getString(R.string.ecu_storage_wlan_ap_toast_2));
                        return;
                    }
                    // A code other than "1" shows R.string.code_public_<code>; if that resource is
                    // missing, the exception is only printed.
                    if (resultList.get(0).get("code") == null || !"1".equals(resultList.get(0).get("code")))
                    {
                        try
                        {
                            String code = resultList.get(0).get("code");
                            Field field = R.string.class.getDeclaredField("code_public_" + code);
                            int codeForService = field.getInt(R.string.class);
                            showToast(getResources().getString(codeForService));
                        }
                        catch (Exception e)
                        {
                            System.out.println(e.toString());
                        }

                        return;
                    }

                    if (resultList.get(0).get("errCode") == null || "0".equals(resultList.get(0).get("errCode")))
                    {
                        // Needs element 1 in the reply. A resultValue of "1" shows toast_7 and any
                        // other value shows toast_2.
                        if ("1".equals(resultList.get(1).get("resultValue").toString()))
                            showToast(getResources().getString(R.string.ecu_storage_wlan_ap_toast_7));
                        else
                            showToast(getResources().getString(R.string.ecu_storage_wlan_ap_toast_2));
                        return;
                    }

                    // These four errCodes end silently; any other errCode shows
                    // R.string.errCode_public_<errCode>.
                    if ("1".equals(resultList.get(0).get("errCode")) || "500".equals(resultList.get(0).get("errCode")) || "501".equals(resultList.get(0).get("errCode")) || "502".equals(resultList.get(0).get("errCode")))
                        return;

                    try
                    {
                        Field field = R.string.class.getDeclaredField("errCode_public_" + resultList.get(0).get("errCode"));
                        int errCode = field.getInt(R.string.class);
                        showToast(getResources().getString(errCode));
                    }
                    catch (Exception e)
                    {
                        System.out.println(e.toString());
                    }
                    break;
            }
        }
    };

    public void initViews()
    {
        this.submitButton = (Button) this.findViewById(R.id.ecu_storage_wlan_ap_btn_submit);
        this.nameEdit = (EditText) this.findViewById(R.id.ecu_wlan_ap_name_edit);
        this.passwordEdit = (EditText) this.findViewById(R.id.ecu_wLan_ap_password_edit);
        this.confirmEdit = (EditText) this.findViewById(R.id.ecu_wlan_ap_confirm_password_edit);
        this.actionBar = (ActionBarByEcu) this.findViewSafe(R.id.ecu_storage_wlan_ap_actionBar);

        //是否从setupGuide进入
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, the action bar's next button is left in its default state.
        if (bundle != null && !bundle.isEmpty())
        {
            if ("setupGuide".equals(bundle.getString("From")))
            {
                this.actionBar.setNextNeed(true);
                this.actionBar.setNextName(R.string.donate);
                // Registers this screen so that finishAll closes it along with the rest of the
                // guide.
                ActivityCollector.getInstance().addActivity(this);
                this.actionBar.setNextOnClickListener(new ActionBarByEcu.OnNextClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ActivityCollector.getInstance().finishAll();
                    }
                });
            }
            else
            {
                this.actionBar.setNextNeed(false);
            }
        }

        this.submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                name = nameEdit.getText().toString();
                password = passwordEdit.getText().toString();
                confirmPassword = confirmEdit.getText().toString();
                // Each of the three fields needs at least 8 characters, and length is checked
                // before equality. For example, a 7-character name is rejected even when both
                // passwords match.
                if (name.length() < 8 || password.length() < 8 || confirmPassword.length() < 8)
                    showToast(getResources().getString(R.string.ecu_storage_wlan_ap_toast_4));
                else if (!password.equals(confirmPassword))
                    showToast(getResources().getString(R.string.area_security_wifi_toast_3));
                else
                {
                    Thread thread = new Thread(new Runnable()
                    {
                        Message message = new Message();

                        @Override
                        public void run()
                        {
                            StorageApi nameApi = new StorageApi();
                            // Only the name and password come from the form; the first three
                            // arguments are always empty strings.
                            resultList = nameApi.setWlanAp("", "", "", name, password);
                            message.what = 0;
                            handler.sendMessage(message);
                        }
                    });
                    thread.start();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Pans the window rather than resizing it when the soft keyboard opens, so the focused
        // field stays visible.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.ecu_storage_activity_wlan_ap);
        initViews();
    }
}
