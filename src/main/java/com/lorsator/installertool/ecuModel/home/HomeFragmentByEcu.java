/*
 * Shows an ECU's summary on a home screen: current power as a wave animation, plus cards for
 * inverter count, daily energy, lifetime energy and a derived carbon figure. Every ECU query runs
 * on a new worker thread, which stores its result in a field and posts a message code to the
 * handler, and the handler updates the views on its own thread. Loading starts when the entering
 * animation is created or on pull-to-refresh. Message 1 renders the data and may start the ECU
 * type query; its message 3 may start the time query, and message 4 can then push the phone's
 * clock to the ECU, so each step runs only after the one before it has posted.
 */
package com.lorsator.installertool.ecuModel.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.scwang.smart.refresh.header.MaterialHeader;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.LocalConnectionActivityByEcu;
import com.lorsator.installertool.ecuModel.base.BaseFragmentByEcu;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.lorsator.installertool.ecuModel.util.EcuVersionUtils;
import com.lorsator.installertool.ecuModel.myView.CardIndexViewFromEMA;
import com.lorsator.installertool.ecuModel.myView.WaveViewByEcu;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.util.PreferenceUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeFragmentByEcu extends BaseFragmentByEcu {

    /**
     * Set when an entering animation starts a load; cleared by any other animation call and by
     * onPause, so each new entry loads once.
     */
    private boolean dataRequested = false;      //防止重复进入HomeFragment时onCreateAnimation在子线程再次刷新总数据
    private WaveViewByEcu waveView;             //这个是动画的波浪那个部分，代表总功率
    private CardIndexViewFromEMA cardInverters; //这个是与动画部分无关的，代表数量
    private CardIndexViewFromEMA cardDailyEnergy;   //代表当日发电量
    private CardIndexViewFromEMA cardLifetimeEnergy;//代表生命周期总发电量
    private CardIndexViewFromEMA cardCarbon;
    private TextView statusText;
    private TextView messageText;

    /**
     * Replaced wholesale by the worker thread in loadData, then read by message 1 and updateViews.
     * Values become text through String.valueOf, so a missing key shows as "null".
     */
    private Map<String, Object> dataMap = new HashMap<>();

    private RefreshLayout refreshLayout;
    /**
     * Overwritten by fetchServerTime with the ECU's answer. Message 4 accepts it only if it is
     * non-null and not "fail" in any letter case, and syncTimeIfNeeded parses it as
     * yyyyMMddHHmmss.
     */
    private String serverTime = "19700101000025"; //时间同步的时候使用，如果服务器未提供时间默认使用1970年；
    /**
     * Once true, message 3 stops starting time queries; a rejected answer leaves it false, so the
     * next message 3 asks again.
     */
    private boolean timeSynced = false;

    private String ecuId = "";
    /**
     * Filled on a worker thread by loadEcuType. A value of "1" selects the first icon and text in
     * case 3; null or any other value selects the second pair.
     */
    private String ecuType;

    /**
     * Bound to the looper of the thread that creates the fragment, so the codes posted by workers
     * (1, 3 and 4) update views on that thread. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull final Message msg) {
            switch (msg.what) {
                //即当有了HomeData，就会获得最新的总功率部分（波浪、每日电量、生命周期总电量、可以更进行UI的修饰
                case 1:
                    // Result of loadData: the loading dialog and any refresh spinner are closed
                    // whether or not data came back.
                    dismissLoadingDialog();

                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }

                    messageText.setVisibility(View.GONE);
                    // An empty map means the ECU returned no data. If the app was not already
                    // offline and the fragment is still attached, the user is sent back to the
                    // local connection screen.
                    if (!dataMap.isEmpty()) {
                        BaseApplication.setOfflineMode(true);

                        // Checking isAdded keeps getResources and updateViews from running after
                        // the fragment has been detached while the worker was still busy.
                        if (isAdded()) {
                            updateViews();  //将数据显示到UI上
                            String text = " <img src=\"2131689582\"/> " + ecuId;
                            // The ImageGetter parses the img tag's src as a drawable resource id,
                            // and sets the bounds to the intrinsic size because a drawable without
                            // bounds is drawn at zero size.
                            statusText.setText(Html.fromHtml(text, new Html.ImageGetter() {
                                @Override
                                public Drawable getDrawable(String source) {
                                    int rid = Integer.parseInt(source);
                                    Drawable drawable = getResources().getDrawable(rid);
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                    return drawable;
                                }
                            }, null));
                        }
                    } else {
                        if (!BaseApplication.isOfflineMode() && isAdded()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("toActivity", "0");
                            launchActivityNewTask(LocalConnectionActivityByEcu.class, bundle);
                        } else {
                            // Reached when offline mode is already on: the status line shows a
                            // different icon with a fixed string, and the message line is cleared.
                            if (isAdded()) {
                                String text = " <img src=\"2131689584\"/> " + getResources().getString(2131886499);
                                statusText.setText(Html.fromHtml(text, new Html.ImageGetter() {
                                    @Override
                                    public Drawable getDrawable(String source) {
                                        int rid = Integer.parseInt(source);
                                        Drawable drawable = getResources().getDrawable(rid);
                                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                        return drawable;
                                    }
                                }, null));
                                messageText.setText("");
                            }
                        }
                    }

                    break;

                // Result of loadEcuType, which only runs when updateViews found upgrade support,
                // so the time query below is limited to those ECUs as well.
                case 3:
                    if (!isAdded()) break;
                    messageText.setVisibility(View.VISIBLE);
                    String text = "";
                    Html.ImageGetter imgGetter = null;
                    imgGetter = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            int rid = Integer.parseInt(source);
                            Drawable drawable = getResources().getDrawable(rid);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };
                    if (ecuType != null && ecuType.equals("1")) {
                        text = " <img src=\"2131689582\"/> " + getResources().getString(2131886679);
                        messageText.setText(Html.fromHtml(text, imgGetter, null));
                    } else {
                        text = " <img src=\"2131689584\"/> " + getResources().getString(2131886680);
                        messageText.setText(Html.fromHtml(text, imgGetter, null));
                    }
                    if (!timeSynced) {
                        fetchServerTime(); //这里不是网络类型，用于获取服务器的时间然后对齐
                    }
                    break;

                case 4: //用于获取服务器的时间然后对齐
                    // The result must be non-null and not "fail" before it is marked synced,
                    // published and compared.
                    if (serverTime != null && !"fail".equalsIgnoreCase(serverTime)) {
                        timeSynced = true;
                        // The settings tab's header shows the ECU clock read here and the flag of
                        // the ECU type answer ("1" = on).
                        Map<String, Object> extras = new HashMap<>();
                        extras.put("time", serverTime);
                        extras.put("flag", String.valueOf("1".equals(ecuType)));
                        BaseApplication.setExtras(extras);
                        syncTimeIfNeeded();//如果手机时间跟服务器时间相差大于300s，说明手机时间不太适合了，就需要更新
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Runs queryEcuType(2) on a new thread, stores the answer in ecuType, then posts message 3.
     */
    private void loadEcuType() {  //查询ecu类型
        new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
                EcuDataLoader ecuDataLoader = new EcuDataLoader();
                ecuType = ecuDataLoader.queryEcuType(2);
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Reads the ECU's clock on a new thread into serverTime, then posts message 4.
     */
    private void fetchServerTime() {  //查询服务器时间
        new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
                EcuDataLoader ecuDataLoader = new EcuDataLoader();
                serverTime = ecuDataLoader.queryServerTime();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Empties the current map at once; a new thread then replaces it with queryEcuData's result
     * and posts message 1, which treats an empty map as no data.
     */
    private void loadData() { //查询总数据
        if (dataMap == null) {
            dataMap = new HashMap<>();
        } else {
            dataMap.clear();
        }

        new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
                EcuDataLoader ecuDataLoader = new EcuDataLoader();
                dataMap = ecuDataLoader.queryEcuData();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Pull-to-refresh uses a Material header, has load-more turned off and reruns loadData;
     * message 1 later calls finishRefresh.
     */
    private void setupRefresh() {
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData();
            }
        });
    }

    /**
     * Factory that attaches an empty arguments bundle.
     */
    public static HomeFragmentByEcu createInstance() {
        HomeFragmentByEcu fragment = new HomeFragmentByEcu();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Compares the phone clock with serverTime in whole seconds. If they differ by more than 300
     * s, the phone's current time, formatted as yyyyMMddHHmmss, is sent to the ECU on a new
     * thread; a gap of 301 s triggers the send, and a gap of 300 s does not.
     */
    private void syncTimeIfNeeded() {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // Captured before the comparison, so the value sent is the phone time at the moment of the
        // check.
        final String date = formatter.format(new Date(System.currentTimeMillis())); //获取当前的时间以“yyyyMMddHHmmss”格式化并赋值给date

        long now = new Date(System.currentTimeMillis()).getTime()/1000;
        long then = 0;
        // If serverTime cannot be parsed, then stays 0 (the epoch), and the gap from now far
        // exceeds 300 s, so a sync is sent.
        try {
            then = formatter.parse(serverTime).getTime()/1000;
        } catch (ParseException e) {
            System.out.println(e.toString());
        }
        if (Math.abs(now - then) > 300) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EcuDataLoader ecuDataLoader = new EcuDataLoader();
                    ecuDataLoader.syncTime(date);
                }
            }).start();
        }

    }

    /**
     * Copies the latest dataMap into the views and stores the ECU id and software_version in
     * BaseApplication. It touches views, so it must run on the handler's thread, as message 1
     * does.
     */
    public void updateViews() {
        ecuId = String.valueOf(dataMap.get("ecu_id"));
        BaseApplication.setDeviceId(ecuId);
        BaseApplication.setDeviceSn(String.valueOf(dataMap.get("software_version")));
        // The type query, and through it the later time check, starts only on versions that
        // EcuVersionUtils reports as upgrade-capable.
        if(EcuVersionUtils.isUpgradeSupported()){
            loadEcuType();
        }
        //将最新功率从动画上显示出来
        waveView.setUnit("W");
        waveView.setValue(String.valueOf(dataMap.get("last_system_power")));
        // The wave fills to 0.618 for any power text other than exactly "0", including "null" for
        // a missing key, and stays empty for "0".
        waveView.setWavePercent(!("0".equals(String.valueOf(dataMap.get("last_system_power")))) ? 0.618f : 0);
        waveView.startAnimation();
        //系统逆变器总数量和在线逆变器数量
        cardInverters.setUnit("");
        // Shown as online/total; for example, 3 online out of 4 gives "3/4".
        cardInverters.setValue(String.valueOf(dataMap.get("inverter_number_online"))+"/"+String.valueOf(dataMap.get("inverter_number")));

        // Values below 10000 are shown unchanged in kWh, and larger ones are divided by 1000 and
        // shown in MWh with two decimals, so 25000 becomes "25.00". A missing or non-numeric value
        // makes parseDouble throw.
        if (Double.parseDouble(String.valueOf(dataMap.get("lift_time_energy"))) < 10000.0) {
            cardLifetimeEnergy.setValue(String.valueOf(dataMap.get("lift_time_energy")));
            cardLifetimeEnergy.setUnit("kWh");
        } else {
            PreferenceUtils.getPreference("language");
            cardLifetimeEnergy.setUnit("MWh");
            // Locale.US keeps '.' as the decimal separator on every device locale.
            cardLifetimeEnergy.setValue(String.format(Locale.US, "%.2f", Double.parseDouble(String.valueOf(dataMap.get("lift_time_energy"))) / 1000));
        }
        //系统逆变器当日的发电量
        cardDailyEnergy.setUnit("kWh");
        cardDailyEnergy.setValue(String.valueOf(dataMap.get("current_day_energy")));
        //相当于生命周期的总发电量，然后换算一下然后显示在UI碳足迹那个位置
        List<String> carbon = InstallerUtils.formatNumberWithUnits(
                String.valueOf(Double.parseDouble(String.valueOf(dataMap.get("lift_time_energy"))) / 1.36), 5);
        // The carbon figure is the lifetime energy divided by 1.36 (2720 gives about 2000);
        // InstallerUtils splits it into a value at index 0 and a unit at index 1.
        cardCarbon.setValue(carbon.get(0));
        cardCarbon.setUnit(carbon.get(1));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // Only an entering animation with no load flagged starts one, and it shows the loading
        // dialog that message 1 later dismisses.
        if (enter && !dataRequested) {
            dataRequested = true;
            showLoadingDialog(getActivity());
            //当初次进入HomeFragment会首先触发一次数据的加载，后面可能也会触发
            loadData();

        } else {
            // Any other call clears the flag, including an entering call made while the flag is
            // set, which loads nothing itself.
            dataRequested = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the layout file are not
        // applied.
        View view = inflater.inflate(2131558544, null);

        LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.llContainer);

        //将UI布局的id与真实ui对应起来
        TextView textview = view.findViewById(R.id.textview);
        waveView = (WaveViewByEcu) view.findViewById(R.id.waveView);
        cardCarbon = (CardIndexViewFromEMA) view.findViewById(R.id.card_carbon);
        cardInverters = (CardIndexViewFromEMA) view.findViewById(R.id.card_inverters);
        cardDailyEnergy = (CardIndexViewFromEMA) view.findViewById(R.id.card_dailyL);
        cardLifetimeEnergy = (CardIndexViewFromEMA) view.findViewById(R.id.card_lifetimeL);

        // setupRefresh, called below, needs refreshLayout assigned first.
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);

        ConstraintLayout clTop = (ConstraintLayout) view.findViewById(R.id.clTop);
        ConstraintLayout clMid1 = (ConstraintLayout) view.findViewById(R.id.clMid1);

        statusText = (TextView) view.findViewById(R.id.status_text);
        messageText = (TextView) view.findViewById(R.id.message_text);
        //将波浪的功率置为0，方便初次载入这个值从0增长到最新值时的动画
        waveView.setWavePercent(0f);

        //设置下拉刷新
        setupRefresh();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued result messages so they are not handled after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        // Clearing the flag lets the next entering animation load fresh data.
        super.onPause();
        //当当前hfragment对用户不可见了（离开时候执行）
        dataRequested = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
