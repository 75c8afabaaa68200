/*
 * Shows the settings screen for a connected ECU: a header with model image, flag, device id,
 * version and time, and a grid of ButtonBean entries. The entries fall into four groups, each led
 * by a title bean numbered 1 to 4 and followed by content beans numbered 11 to 19. buttonList
 * holds every bean with its visible flag, and buttonListNow, the list shared with the adapter, is
 * refilled from it with only the visible beans. An entering animation, once per showing, rebuilds
 * the beans and the header. Title clicks collapse or expand their group, and content clicks open
 * an activity chosen by bean number. Bean 19 reads the ECU id on a worker thread and passes the
 * result back through the handler.
 */
package com.lorsator.installertool.ecuModel.setting.settingButton;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.AppUtils;
import com.lorsator.installertool.ecuModel.base.BaseFragmentByEcu;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.lorsator.installertool.ecuModel.bean.ButtonBean;
import com.lorsator.installertool.ecuModel.setting.ApSettingActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.DIY.DiyUserSubmitActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.InverterProgress.InverterProgressActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.Meter.MeterActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.SystemCheck.SystemCheckActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.TimeSettingActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.gridProfile.GridProfileActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.idManagement.IdManagementActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.network.NetworkActivityByEcu;
import com.lorsator.installertool.ecuModel.storage.InfoDao;
import com.lorsator.installertool.ecuModel.util.EcuVersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingFragmentByEcu extends BaseFragmentByEcu {

    private TextView ecuIdText, infoText, timeText;
    private ImageView ecuImage, flagImage;

    private SettingButtonAdapter buttonAdapter;
    private RecyclerView recyclerView;

    /**
     * onEcuIdLoaded uses this storage to record the ECU's visibility and its list of uids.
     */
    private InfoDao ecuLoader;
    /**
     * The worker thread in fetchEcuId writes this, and onEcuIdLoaded reads it on the handler's
     * thread.
     */
    private String ecuId;
    /**
     * Set once an entering animation has refreshed the buttons. It is cleared on exit and in
     * onPause so that the next entry refreshes again.
     */
    private boolean animationShown = false;

    /**
     * Holds every bean with its current visible flag. initButtonList replaces it on each refresh,
     * which resets any collapsed groups.
     */
    private List<ButtonBean> buttonList = new ArrayList<>();
    /**
     * This is the same list object the adapter holds. updateVisibleButtons clears and refills it
     * in place, so it must never be reassigned.
     */
    private List<ButtonBean> buttonListNow = new ArrayList<>();
    /**
     * Filled by onEcuIdLoaded with one map per uid and passed to replaceRecordStrings.
     */
    private List<Map<String, Object>> ecuList = new ArrayList<>();


    public static SettingFragmentByEcu newInstance() {
        SettingFragmentByEcu fragment = new SettingFragmentByEcu();
        Bundle args = new Bundle();
        // The arguments bundle is empty; the header and buttons take their values from
        // BaseApplication and EcuVersionUtils.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_by_ecu, container, false);
        initViews(view);
        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Exit animations take the else branch and clear the flag.
        if (enter && !animationShown) {
            animationShown = true;
            refreshButtons();
        } else {
            animationShown = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    private void refreshButtons() {
        // Rebuilding the list discards any collapse state. The meter rule must run before the
        // counting below so that a hidden meter bean is not counted.
        initButtonList();
        refreshMeterVisibility();

        // Each count includes the group's title bean, because titles carry the same sort as their
        // content. For example, when the meter feature is unsupported, bean 17 is hidden and
        // meter_count is 1 from title 3 alone, so the next loop hides title 3 as well.
        int inverter_count = 0;
        int ecu_count = 0;
        int meter_count = 0;
        int system_count = 0;
        for (ButtonBean buttonBean : buttonList) {
            if ("inverterConfig".equals(buttonBean.getButtonSort())) {
                if (buttonBean.getVisibleFlag()) inverter_count++;
            }
            if ("ecuConfig".equals(buttonBean.getButtonSort())) {
                if (buttonBean.getVisibleFlag()) ecu_count++;
            }
            if ("meterConfig".equals(buttonBean.getButtonSort())) {
                if (buttonBean.getVisibleFlag()) meter_count++;
            }
            if ("systemConfig".equals(buttonBean.getButtonSort())) {
                if (buttonBean.getVisibleFlag()) system_count++;
            }

        }
        // a group title is hidden when its group has no visible content button
        for (ButtonBean buttonBean : buttonList) {
            if (1 == buttonBean.getNumber() && inverter_count < 2) {
                buttonBean.setVisibleFlag(false);
            }
            if (2 == buttonBean.getNumber() && ecu_count < 2) {
                buttonBean.setVisibleFlag(false);
            }
            if (3 == buttonBean.getNumber() && meter_count < 2) {
                buttonBean.setVisibleFlag(false);
            }
            if (4 == buttonBean.getNumber() && system_count < 2) {
                buttonBean.setVisibleFlag(false);
            }
        }
        updateVisibleButtons();

        // Model codes share images in pairs. Codes 6 and 10 have their own image, and any other
        // code, such as 7, gets the default image.
        switch (EcuVersionUtils.getModelCode()) {
            case 0:
            case 1:
                ecuImage.setImageResource(R.mipmap.ic_ecu_r_e);
                break;
            case 2:
            case 3:
                ecuImage.setImageResource(R.mipmap.ic_ecu_r_yc600);
                break;
            case 4:
            case 5:
                ecuImage.setImageResource(R.mipmap.ic_ecu_y);
                break;
            case 6:
                ecuImage.setImageResource(R.mipmap.ic_ecu_y_ct);
                break;
            case 10:
                ecuImage.setImageResource(R.mipmap.ic_gwr1);
                break;
            default:
                ecuImage.setImageResource(R.mipmap.ic_ecu_r);
        }


        String ecuMac = BaseApplication.getCurrentDeviceId();
        // String.valueOf turns a missing extra into "null", so only a value that prints as "false"
        // shows the off flag.
        if ("false".equals(String.valueOf(BaseApplication.getExtras().get("flag")))) {
            flagImage.setImageResource(R.mipmap.flag_off);
        } else {
            flagImage.setImageResource(R.mipmap.flag_on);
        }
        if ("000000000000".equals(BaseApplication.getCurrentDeviceId())) {
            ecuIdText.setText("");
        } else {
            ecuIdText.setText(ecuMac);
        }
        infoText.setText(R.string.ecu_version);
        infoText.append(": ");
        infoText.append(EcuVersionUtils.getVersionString());

        timeText.setText(R.string.ecu_time_data);
        timeText.append(": ");
        timeText.append(String.valueOf(BaseApplication.getExtras().get("time")));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending result message so that onEcuIdLoaded cannot run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        animationShown = false;
    }

    /**
     * Calls EcuDataLoader.getEcuId off the main thread, stores the reply in ecuId, then sends what
     * 0 to the handler. Each call starts a new thread with its own Message.
     */
    private void fetchEcuId() {
        Thread thread = new Thread(new Runnable() {
            Message message = new Message();

            @Override
            public void run() {
                EcuDataLoader ecuDataLoader = new EcuDataLoader();
                ecuId = ecuDataLoader.getEcuId();
                message.what = 0;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    /**
     * Runs on the handler's thread after fetchEcuId. Storage is written whenever the reply is
     * neither null nor "fail", even when no uid is found. The submit screen opens only when at
     * least one uid was parsed; otherwise a failure dialog is shown.
     */
    private void onEcuIdLoaded() {
        boolean yes = false;
        ecuList.clear();
        String newId = "";
        if (ecuId != null && !ecuId.equals("fail")) {
            if (ecuId.length() >= 12) {
                // first 12 characters are the ECU id, followed by 12-character uids
                newId = ecuId.substring(0, 12);
                // For a 36-character reply, count is (36 - 12) / 12 = 2, giving uids from
                // characters 12 to 23 and 24 to 35. A 30-character reply gives count 1, and its
                // last 6 characters are dropped.
                int count = (ecuId.length() - 12) / 12;
                for (int i = 0; i < count; i++) {
                    Map<String, Object> map = new HashMap<>();
                    String a = ecuId.substring(12 * (i + 1), 12 * (i + 2));
                    map.put("uid", a);
                    map.put("visible", 1);
                    map.put("ecu_id", newId);
                    ecuList.add(map);
                    yes = true;
                }
            }
            ecuLoader.updateVisibility(newId, 1, 0);
            ecuLoader.replaceRecordStrings(ecuList);
        }

        // The loading dialog is dismissed before the isAdded check so it closes even if the
        // fragment was detached in the meantime. After detachment, nothing is launched or shown.
        dismissLoadingDialog();
        if (!isAdded()) return;

        if (yes) {
            Bundle bundle = new Bundle();
            bundle.putString("ecuId", newId);
            launchActivityWithBundle(DiyUserSubmitActivityByEcu.class, bundle);
        } else {
            DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
            dialogBuilder.setTitle(R.string.failure_please_reset_wifi);
            dialogBuilder.setMessage(2131099748, false);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.OK), null);
            dialogBuilder.create().show();
        }
    }

    /**
     * Created during construction, so it uses the looper of the creating thread and the callback
     * runs there. Only message 0 is handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                onEcuIdLoaded();
            }
            return false;
        }
    });

    /**
     * List order sets display order: the system, inverter, ECU and meter groups. The first int is
     * the bean number that the click code and visibility rules match on, so numbers must stay
     * unique and titles must stay 1 to 4.
     */
    private void initButtonList() {
        buttonList = new ArrayList<>();
        buttonList.add(new ButtonBean(4, R.string.system_setting, R.mipmap.ic_indicator, true, "title", true, 0, "systemConfig"));
        buttonList.add(new ButtonBean(18, R.string.system_check, R.mipmap.ic_system_check, true, "content", true, 0, "systemConfig"));
        buttonList.add(new ButtonBean(19, R.string.setting_scan_id, R.mipmap.ic_auto_scan, true, "content", true, 0, "systemConfig"));

        buttonList.add(new ButtonBean(1, R.string.ecu_value, R.mipmap.ic_indicator, true, "title", true, 0, "inverterConfig"));
        buttonList.add(new ButtonBean(11, R.string.inverter_id_management, R.mipmap.ic_id_magt, true, "content", true, 0, "inverterConfig"));
        buttonList.add(new ButtonBean(12, R.string.inverter_grid_profile, R.mipmap.ic_grid_profile, true, "content", true, 0, "inverterConfig"));
        buttonList.add(new ButtonBean(13, R.string.inverter_firmware_upgrade, R.mipmap.ic_firmware_upgrade, true, "content", true, 0, "inverterConfig"));

        buttonList.add(new ButtonBean(2, R.string.behavior_setting, R.mipmap.ic_indicator, true, "title", true, 0, "ecuConfig"));
        buttonList.add(new ButtonBean(14, R.string.behavior_network_setting, R.mipmap.ic_network_setting, true, "content", true, 0, "ecuConfig"));
        buttonList.add(new ButtonBean(15, R.string.behavior_aphome, R.mipmap.ic_aphome, true, "content", true, 0, "ecuConfig"));
        buttonList.add(new ButtonBean(16, R.string.behavior_time_setting, R.mipmap.ic_time_setting, true, "content", true, 0, "ecuConfig"));

        buttonList.add(new ButtonBean(3, R.string.meter_value, R.mipmap.ic_indicator, true, "title", true, 0, "meterConfig"));
        buttonList.add(new ButtonBean(17, R.string.meter_ctTest, R.mipmap.c_t_testing, true, "content", true, 0, "meterConfig"));
    }

    /**
     * Only bean 17 takes its visibility from the feature check. This runs on each refresh and
     * after any group expands, so expanding the meter group never reveals an unsupported entry.
     */
    private void refreshMeterVisibility() {
        for (ButtonBean buttonBean : buttonList) {
            if (17 == buttonBean.getNumber()) {
                buttonBean.setVisibleFlag(EcuVersionUtils.isFeatureSupported());
            }
        }
    }

    /**
     * The column count is the value AppUtils.pxToDp returns for the screen width, divided by 80
     * with integer division, so 360 gives 4 columns. Without an activity it falls back to 3.
     */
    private void initRecyclerView() {
        int rows;
        if (getActivity() == null) {
            rows = 3;
        } else {
            getActivity().getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            rows = AppUtils.pxToDp(getContext(), dm.widthPixels) / 80;
        }

        int finalRows = rows;
        // The grid itself does not scroll vertically. finalRows is a final copy so the span lookup
        // below can use it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), finalRows, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Guards against an index beyond the current visible list.
                if (position >= buttonListNow.size()) {
                    return 1;
                }
                // Title rows span the full row width, so each group's tiles start on a new row.
                if ("title".equals(buttonListNow.get(position).getButtonAttr())) {
                    return finalRows;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter receives buttonListNow by reference, and the list stays empty until
        // refreshButtons fills it.
        buttonAdapter = new SettingButtonAdapter(getContext(), buttonListNow);
        recyclerView.setAdapter(buttonAdapter);

        buttonAdapter.setOnItemClickListener(new SettingButtonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ButtonBean buttonBean) {
                if ("title".equals(buttonBean.getButtonAttr())) {
                    // A getButtonClick value of true marks an open group. This branch closes it by
                    // clearing the flag, turning the arrow to 180 and hiding the group's other
                    // beans. The else branch reopens it, turns the arrow to 0, shows those beans
                    // and reapplies the meter rule.
                    if (buttonBean.getButtonClick()) {
                        for (ButtonBean tmpButton : buttonList) {
                            int tmpNumber = tmpButton.getNumber();
                            if (tmpNumber == position) {
                                tmpButton.setButtonClick(false);
                                tmpButton.setButtonRotation(180);
                            } else if (buttonBean.getButtonSort().equals(tmpButton.getButtonSort())) {
                                tmpButton.setVisibleFlag(false);
                            }
                        }
                    } else {
                        for (ButtonBean tmpButton : buttonList) {
                            int tmpNumber = tmpButton.getNumber();
                            if (tmpNumber == position) {
                                tmpButton.setButtonClick(true);
                                tmpButton.setButtonRotation(0);
                            } else if (buttonBean.getButtonSort().equals(tmpButton.getButtonSort())) {
                                tmpButton.setVisibleFlag(true);
                            }
                        }
                        refreshMeterVisibility();
                    }
                    updateVisibleButtons();
                } else if (position == 15) {
                    launchActivity(ApSettingActivityByEcu.class);
                } else if (position == 14) {
                    launchActivity(NetworkActivityByEcu.class);
                } else if (position == 16) {
                    launchActivity(TimeSettingActivityByEcu.class);
                } else if (position == 11) {
                    launchActivity(IdManagementActivityByEcu.class);
                } else if (position == 12) {
                    launchActivity(GridProfileActivityByEcu.class);
                } else if (position == 13) {
                    launchActivity(InverterProgressActivityByEcu.class);
                } else if (position == 18) {
                    launchActivity(SystemCheckActivityByEcu.class);
                } else if (position == 19) {
                    showLoadingDialog(getActivity());
                    fetchEcuId();
                }  else if (position == 17) {
                    launchActivity(MeterActivityByEcu.class);
                }
            }
        });
    }

    /**
     * Keeps buttonList's order. This needs buttonAdapter, which initRecyclerView creates.
     */
    private void updateVisibleButtons() {
        buttonListNow.clear();
        for (ButtonBean buttonBean : buttonList) {
            if (buttonBean.getVisibleFlag()) {
                buttonListNow.add(buttonBean);
            }
        }
        buttonAdapter.notifyDataSetChanged();
    }

    /**
     * Runs from onCreateView. The bean list must exist before the grid is set up, and InfoDao is
     * created from the host activity.
     */
    private void initViews(View view) {
        ecuImage = (ImageView) view.findViewById(R.id.ecuImage);
        flagImage = (ImageView) view.findViewById(R.id.flagImage);
        ecuIdText = (TextView) view.findViewById(R.id.ecuIdText);
        infoText = (TextView) view.findViewById(R.id.infoText);
        timeText = (TextView) view.findViewById(R.id.timeText);

        recyclerView = (RecyclerView) view.findViewById(R.id.buttonRecyclerView);
        ecuLoader = new InfoDao(getActivity());

        initButtonList();
        initRecyclerView();
    }
}
