/*
 * Shows and edits the ECU's LAN settings. Worker threads call EcuDataLoader to read or write the
 * configuration, then post a Message to the main-thread handler, which updates the views: what 0
 * follows a read and what 1 follows a write. The read result is one dot-separated string that
 * showCurrentConfig splits into the address fields and the MAC. Turning the DHCP switch on writes
 * DHCP mode at once, while static mode is written only by the save button. A shared watcher
 * enables save only while the edited field holds four valid dot-separated parts.
 */
package com.lorsator.installertool.ecuModel.setting.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.header.MaterialHeader;

import java.util.Timer;

import skin.support.content.res.SkinCompatResources;

public class LanNetworkActivityByEcu extends BaseActivityByEcu {

    /**
     * Worker threads write these and the handler reads them on the main thread after the matching
     * message: currentConfig holds the read result or "fail", and setResult holds the write
     * status. The five input strings are filled on the main thread before the save thread reads
     * them.
     */
    private String currentConfig, setResult, ipInput, maskInput, gatewayInput, ipValue, dns2Value;
    private EditText ipEdit, maskEdit, gatewayEdit, dns1Edit, dns2Edit;
    private Button saveButton;
    private LinearLayout dhcpInfoLayout;
    private Switch dhcpSwitch;
    private TextView macText, currentIpText;
    private View staticIpLayout;
    /**
     * Mode code sent with every write and replaced by parts[0] of each read. It starts as "00" to
     * match the switch, which is checked by default.
     */
    private String connectionMode = "00";
    private RefreshLayout refreshLayout;
    /**
     * Built while the activity is constructed on the main thread, so the callbacks run there and
     * may touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    // A pull-to-refresh read also ends here, so the spinner is stopped before the
                    // result is shown.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    dismissLoadingDialog();
                    // null means the loader gave no answer and "fail" means it reported a
                    // connection failure. Anything else is parsed as the full configuration.
                    if (currentConfig != null) {
                        if (!currentConfig.equals("fail")) {
                            showCurrentConfig();
                        } else {
                            showToastRes(R.string.network_get_lan_connect_fail);
                        }
                    } else {
                        showToastRes(R.string.network_get_lan_fail);
                    }
                    break;
                case 1:
                    if (setResult != null) {
                        // On "00" the current IP is cleared and the loading dialog stays up. The
                        // read scheduled 6500 ms later ends in case 0, which dismisses the dialog
                        // and shows the new address.
                        if (setResult.equals("00")) {
                            Toast.makeText(LanNetworkActivityByEcu.this, R.string.network_lan_settings_success, Toast.LENGTH_SHORT).show();
                            currentIpText.setText("");
                            new Timer().schedule(new java.util.TimerTask() {
                                @Override
                                public void run() {
                                    fetchCurrentConfig();
                                }
                            }, 6500);
                            break;
                        } else if (!setResult.equals("01")) {
                            dismissLoadingDialog();
                            showToastRes(R.string.network_lan_settings_fail);
                            break;
                        }
                        showToastRes(R.string.network_lan_settings_fail);
                    } else {
                        showToastRes(R.string.network_lan_settings_fail);
                    }
                    dismissLoadingDialog();
                    break;
            }
            return false;
        }
    });

    /**
     * One instance serves all five address fields, so the save button reflects whichever field was
     * edited last.
     */
    private IpAddressWatcher ipWatcher;

    private void initViews() {
        ipEdit = findViewById(R.id.ip);
        maskEdit = findViewById(R.id.subnet_mask);
        gatewayEdit = findViewById(R.id.gateway);
        dns1Edit = findViewById(R.id.dns1);
        dns2Edit = findViewById(R.id.dns2);
        saveButton = findViewById(R.id.save_button);
        staticIpLayout = findViewById(R.id.staticIP);
        dhcpInfoLayout = findViewById(R.id.dhcpInfo);
        macText = findViewById(R.id.mac);
        currentIpText = findViewById(R.id.current_ip);
        dhcpSwitch = findViewById(R.id.dhcp_switch);
        // findViewSafe returns a plain View, so the cast to RefreshLayout depends on the layout holding that
        // refresh view type.
        refreshLayout = (RefreshLayout) findViewSafe(R.id.refreshLayout);
        dhcpSwitch.setTextColor(SkinCompatResources.getColor(this, R.color.aps_white));
        dhcpSwitch.setChecked(true);//default set dhcp true
        dhcpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The setChecked calls here and in showCurrentConfig also fire this listener.
                // Checking isPressed limits the reaction to real taps, so loading a configuration
                // never triggers a write.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    staticIpLayout.setVisibility(View.GONE);
                    dhcpInfoLayout.setVisibility(View.VISIBLE);
                    connectionMode = "00";
                    showLoadingDialog(LanNetworkActivityByEcu.this);
                    new Thread(new Runnable() {
                        Message msg = new Message();

                        @Override
                        public void run() {
                            EcuDataLoader dataLoader = new EcuDataLoader();
                            setResult = dataLoader.setLanConfig(connectionMode, "0.0.0.0", "0.0.0.0", "0.0.0.0", "0.0.0.0", "0.0.0.0");
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }).start();
                } else {
                    staticIpLayout.setVisibility(View.VISIBLE);
                    dhcpInfoLayout.setVisibility(View.GONE);
                    // Turning DHCP off only reveals the static fields; nothing is sent until save
                    // is pressed.
                    connectionMode = "01";
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The texts are copied into fields on the main thread, so the worker thread reads
                // plain strings and never touches views.
                ipInput = ipEdit.getText().toString();
                maskInput = maskEdit.getText().toString();
                gatewayInput = gatewayEdit.getText().toString();
                ipValue = dns1Edit.getText().toString();
                dns2Value = dns2Edit.getText().toString();
                if (!ipInput.isEmpty() && !maskInput.isEmpty() && !gatewayInput.isEmpty() && !ipValue.isEmpty() && !dns2Value.isEmpty()) {
                    showLoadingDialog(LanNetworkActivityByEcu.this);
                    new Thread(new Runnable() {
                        Message msg = new Message();

                        @Override
                        public void run() {
                            EcuDataLoader dataLoader = new EcuDataLoader();
                            setResult = dataLoader.setLanConfig(connectionMode, ipInput, maskInput, gatewayInput, ipValue, dns2Value);
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }).start();
                } else {
                    // Checks run in field order and stop at the first empty field, so only one
                    // alert shows per press. For example, if both mask and gateway are empty, only
                    // the mask is reported.
                    if (ipInput.isEmpty()) {
                        showAlertDialog(LanNetworkActivityByEcu.this, getString(R.string.network_ip) + " " + getString(R.string.network_ip_address));
                        return;
                    }
                    if (maskInput.isEmpty()) {
                        showAlertDialog(LanNetworkActivityByEcu.this, getString(R.string.network_ip) + " " + getString(R.string.network_mask));
                        return;
                    }
                    if (gatewayInput.isEmpty()) {
                        showAlertDialog(LanNetworkActivityByEcu.this, getString(R.string.network_ip) + " " + getString(R.string.network_gateway));
                        return;
                    }
                    if (ipValue.isEmpty()) {
                        showAlertDialog(LanNetworkActivityByEcu.this, getString(R.string.network_ip) + " " + getString(R.string.network_dns1));
                        return;
                    }
                    if (dns2Value.isEmpty()) {
                        showAlertDialog(LanNetworkActivityByEcu.this, getString(R.string.network_ip) + " " + getString(R.string.network_dns2));
                    }
                }
            }
        });

        // Runs after every view and listener is set up. The dialog opened here is closed by the
        // handler's case 0.
        setupRefresh();
        setupWatchers();
        showLoadingDialog(LanNetworkActivityByEcu.this);
        fetchCurrentConfig();
    }

    private void setupRefresh() {
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Unlike the first load, this shows no loading dialog; case 0 stops the refresh
                // animation instead.
                fetchCurrentConfig();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The layout must be set before initViews, because its findViewById calls look up views in
        // this layout.
        setContentView(R.layout.network_lan_base);
        initViews();
    }


    public void showCurrentConfig() {
        // Needs at least 27 dot-separated parts, laid out as the comment below describes.
        String[] parts = currentConfig.split("\\.");
        connectionMode = parts[0];
        ipEdit.setText(parts[1] + "." + parts[2] + "." + parts[3] + "." + parts[4]);
        maskEdit.setText(parts[5] + "." + parts[6] + "." + parts[7] + "." + parts[8]);
        gatewayEdit.setText(parts[9] + "." + parts[10] + "." + parts[11] + "." + parts[12]);
        dns1Edit.setText(parts[13] + "." + parts[14] + "." + parts[15] + "." + parts[16]);
        dns2Edit.setText(parts[17] + "." + parts[18] + "." + parts[19] + "." + parts[20]);
        macText.setText(parts[21] + ":" + parts[22] + ":" + parts[23] + ":" + parts[24] + ":" + parts[25] + ":" + parts[26]);
        //parts [0] 00是dhcp 01是static ip  parts [1]~[4]是IP [5]~[8]是子網路遮罩 [9]~[12]是網路閘道 [13]~[16]是首要DNS [17]~[20]是次要DNS  [21]~[26]是MAC
        if (connectionMode.equals("01")) {
            staticIpLayout.setVisibility(View.VISIBLE);
            dhcpSwitch.setChecked(false);
            dhcpInfoLayout.setVisibility(View.GONE);
        } else {
            dhcpSwitch.setChecked(true);
            currentIpText.setText(parts[1] + "." + parts[2] + "." + parts[3] + "." + parts[4]);
        }
    }

    public void setupWatchers() {
        ipWatcher = new IpAddressWatcher();
        ipEdit.addTextChangedListener(ipWatcher);
        maskEdit.addTextChangedListener(ipWatcher);
        gatewayEdit.addTextChangedListener(ipWatcher);
        dns1Edit.addTextChangedListener(ipWatcher);
        dns2Edit.addTextChangedListener(ipWatcher);
    }

    /**
     * Each call reads on a new thread, stores the result in currentConfig and is handled in case
     * 0. A successful write also calls it from the Timer thread.
     */
    public void fetchCurrentConfig() {
        new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
                EcuDataLoader dataLoader = new EcuDataLoader();
                currentConfig = dataLoader.getLanConfig();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    class IpAddressWatcher implements TextWatcher {
        private String[] ipParts;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing a field leaves the save button as it was.
            if (!s.toString().isEmpty()) {
                ipParts = s.toString().split("\\.");
                // The dot count matters because split drops trailing empty strings. "1.2.3.4."
                // splits into four parts but has four dots, so it is rejected. "1..2.3" passes
                // both counts and then fails on its empty part.
                int dotCount = s.toString().length() - s.toString().replace(".", "").length();
                if (ipParts.length == 4 && dotCount == 3) {
                    for (int i = 0; i < ipParts.length; i++) {
                        // Digits only are expected; a part like "1a" is treated as invalid.
                        if (isValidPart(ipParts[i])) {
                            // Each good part enables the button, but any bad part disables it
                            // again and returns, so save stays enabled only if all four parts
                            // pass.
                            saveButton.setEnabled(true);
                        } else {
                            showToastRes(R.string.network_invalid_ip);
                            saveButton.setEnabled(false);
                            return;
                        }
                    }
                    return;
                }
                // A wrong part or dot count, such as "192.168.1" while still typing, disables save
                // without a toast.
                saveButton.setEnabled(false);
            }
        }

        private boolean isValidPart(String part) {
            try {
                // A part passes if parseInt reads it and the value is below 256. For example,
                // "255" passes and "256" fails.
                return !part.isEmpty() && Integer.parseInt(part) < 256;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }
}
