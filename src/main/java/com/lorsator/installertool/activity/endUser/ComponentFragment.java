/*
 * Shows per-component solar production for one monitored view of the signed-in user, stepping
 * through time points on a seek bar that can also play them back. Loading is a chain of requests:
 * panel info, then the user's ECU list, then the view list, then the chosen view's component
 * layout, then one data request chosen by mode (one day's power, energy over a period ending on
 * the selected day, or lifetime energy). Callbacks mostly hand UI work to ComponentHandler by
 * message number or posted runnable. The settings dialog edits pending copies of ECU, view and
 * mode, which take effect only on its confirm button.
 */
package com.lorsator.installertool.activity.endUser;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.common.BaseHandler;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.po.ComponentDetail;
import com.lorsator.installertool.po.ComponentSummary;
import com.lorsator.installertool.po.ECUInfo;
import com.lorsator.installertool.po.Panel;
import com.lorsator.installertool.po.ViewOutline;
import com.lorsator.installertool.po.ViewShell;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.util.SignatureUtil;
import com.lorsator.installertool.view.ComponentView;
import com.lorsator.installertool.view.PickerDialog;
import com.lorsator.installertool.view.ScaleView;
import com.lorsator.installertool.view.ViewSettingDialog;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Also listens to its own seek bar, so dragging it moves the displayed time point and pauses
 * playback.
 */
public class ComponentFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private TextView titleText;
    /**
     * Maps each time point to the matching aggregate value (power or energy) from the last daily
     * load; it is rebuilt on every successful daily response.
     */
    private LinkedHashMap<String, String> totalValues;
    /**
     * Time points of the loaded series as epoch-millisecond strings, parsed by showIndex; null
     * after resetProgress or in lifetime mode, which makes showIndex and message 1 do nothing.
     */
    private String[] timePoints;
    private PickerDialog ecuDialog;
    private ECUInfo currentEcu;
    /**
     * ecuIndex and viewIndex are the applied selections; the pending counterparts hold what the
     * settings dialog currently shows until its confirm button copies them over.
     */
    private int ecuIndex;
    private int pendingEcuIndex;
    private int viewIndex;
    private int pendingViewIndex;
    /**
     * Stamped with the current time after a successful daily or lifetime load and reset to 0 by
     * the error and exception paths of every request.
     */
    private long lastRefreshTime;
    private ComponentView componentView;
    private SeekBar seekBar;
    private TimePickerView timePicker;
    private ImageView settingButton;
    private ImageView dateButton;
    private ImageView playButton;
    private ViewSettingDialog settingDialog;
    /**
     * Index into timePoints currently shown; playback increments it and wraps it to 0 once it
     * passes the last index.
     */
    private int currentIndex;
    private PickerDialog modeDialog;
    private PickerDialog viewDialog;
    /**
     * View name to outline, in the order the server returned them, since the response is
     * deserialized as a LinkedHashMap.
     */
    private Map<String, ViewOutline> viewOutlines;
    /**
     * 0 loads one day's power, 1 loads energy over a period and 2 loads lifetime energy (see
     * refreshData); modeNames only offers the first two.
     */
    private int mode;
    private int pendingMode;
    private ViewOutline currentView;
    /**
     * The selected day as yyyy-MM-dd; request parameters drop the dashes, so a value of the form
     * 2xxx-05-07 is sent as 2xxx0507.
     */
    private String selectedDate;
    /**
     * Components of the current view, filled by viewDetailCallback; every data response matches
     * its entries against these by inverter info id.
     */
    private List<ComponentDetail> componentDetails;
    /**
     * Playback flag read by message 0; clearing it stops the one-second loop at its next tick.
     */
    private boolean playing = false;
    private ComponentHandler handler = new ComponentHandler(this);
    private List<String> modeNames = new ArrayList<>();
    private List<String> viewNames = new ArrayList<>();
    private List<String> ecuNames = new ArrayList<>();
    private List<ECUInfo> ecuInfos = new ArrayList<>();
    /**
     * Follows the applied ECU's time zone (applyTimeZone), as does timeFormat; selectedDate is
     * always written and re-parsed through this format.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Formats the date returned by the picker in the zone that InstallerUtils.getTimeZone(null) gives.
     * It can differ from dateFormat's zone when the ECU lies in another zone.
     */
    private SimpleDateFormat pickedDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both label formats are fixed to GMT+08:00 in initViews and are used only for the title text
     * in showIndex.
     */
    private SimpleDateFormat dailyLabelFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat powerLabelFormat = new SimpleDateFormat("HH:mm");
    /**
     * Panel info keyed by panel info id; starts empty so the detail callback can iterate it even
     * when the panel request failed.
     */
    private HashMap<String, Panel> panels;
    /**
     * True until applyTimeZone first runs; that first call picks today in the ECU's zone, later
     * calls keep selectedDate and re-express it in the new zone.
     */
    private boolean firstLoad;
    /**
     * Shared by the manual-view and auto-view detail requests, so both view kinds end in the same
     * component setup and refreshData.
     */
    private DefaultResponseCallback<BaseData<ViewShell>> viewDetailCallback;
    /**
     * Debounced handler for the date, settings and play buttons wired in initViews.
     */
    private final DebouncedClickListener clickListener;

    public ComponentFragment() {
        new DecimalFormat("0.00");
        panels = new HashMap<>();
        firstLoad = true;
        System.currentTimeMillis();
        // On success builds the component list, attaches each one's Panel and loads the data for
        // the current mode; an error or a no-result code sends 201, any other failure code sends
        // 300, both handled only by BaseHandler.
        viewDetailCallback = new DefaultResponseCallback<BaseData<ViewShell>>() {
            @Override
            public void onError(String message, int code) {
                ComponentFragment.this.lastRefreshTime = 0L;
                ComponentFragment.this.handler.sendEmptyMessage(201);
            }

            @Override
            public Type getType() {
                return new TypeToken<BaseData<ViewShell>>() {}.getType();
            }

            @Override
            public void onException(String message, Exception e) {
                super.onException(message, e);
                ComponentFragment.this.lastRefreshTime = 0L;
            }

            @Override
            public void onSuccess(BaseData<ViewShell> data) {
                // The panel lookup is a linear scan of panels' keys, so a detail whose panelinfoId
                // matches no key keeps a null Panel.
                if (ResponseCodes.isSuccess(data.getCode())) {
                    ComponentFragment.this.componentDetails = SignatureUtil.parseComponentDetails(data.getData().getDetail());
                    for (ComponentDetail detail : ComponentFragment.this.componentDetails) {
                        for (String key : ComponentFragment.this.panels.keySet()) {
                            if (key.equals(detail.getPanelinfoId())) {
                                detail.setPanelInfo(ComponentFragment.this.panels.get(key));
                                break;
                            }
                        }
                        if (detail.getPanelInfo() == null) {
                            detail.setPanelInfo(null);
                        }
                    }
                    // setChildViews must run before refreshData so the data responses find
                    // componentDetails and the view already has its children.
                    ComponentFragment.this.componentView.setChildViews(ComponentFragment.this.componentDetails);
                    ComponentFragment.this.refreshData();
                } else {
                    Handler handler;
                    int what;
                    if (ResponseCodes.isNoResult(data.getCode())) {
                        handler = ComponentFragment.this.handler;
                        what = 201;
                    } else {
                        handler = ComponentFragment.this.handler;
                        what = 300;
                    }
                    handler.sendEmptyMessage(what);
                }
            }
        };
        // The view ids switched on are the ones onActivityCreated looks up for dateButton,
        // settingButton and playButton.
        clickListener = new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                switch (view.getId()) {
                    case 2131362000:
                        try {
                            // The picker is rebuilt rather than reused so it opens on selectedDate
                            // in the current ECU zone.
                            ComponentFragment.this.timePicker = null;
                            if (ComponentFragment.this.selectedDate != null) {
                                ComponentFragment.this.createTimePicker(
                                        ComponentFragment.this.dateFormat.parse(ComponentFragment.this.selectedDate));
                            }
                            ComponentFragment.this.playing = false;
                            // createTimePicker builds the picker in a runnable posted to the same
                            // handler, and a handler runs posts in order, so this show runs after
                            // the build; if selectedDate is null no picker exists and the null
                            // check skips it.
                            ComponentFragment.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (timePicker != null) {
                                        timePicker.show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2131362001:
                        ComponentFragment.this.playing = false;
                        // Reset the pending choices to the applied ones, so edits dropped from an
                        // earlier open of the dialog do not show again.
                        ComponentFragment.this.pendingMode = ComponentFragment.this.mode;
                        ComponentFragment.this.settingDialog.setModeName(
                                ComponentFragment.this.modeNames.get(ComponentFragment.this.pendingMode));
                        // prepareEcu rebuilds viewNames for the applied ECU before prepareView
                        // indexes into that list.
                        ComponentFragment.this.prepareEcu(ComponentFragment.this.ecuIndex);
                        ComponentFragment.this.prepareView(ComponentFragment.this.viewIndex);
                        ComponentFragment.this.settingDialog.show();
                        break;
                    case 2131362011:
                        ComponentFragment.this.togglePlay();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Fetches the DC type map once, and only while componentView has none. Its failure path sends
     * 300, which BaseHandler shows.
     */
    private void requestDcTypes() {
        HashMap map = new HashMap<>();
        RequesterHolder.getInstance()
                .post(getActivity(),
                "https://api.solar-monitor.example:9223/monitor-api-web/api/view/registration/dc/getDCType", map,
                new DefaultResponseCallback<BaseData<HashMap<String, String>>>() {
            @Override
            public void onError(String message, int code) {
                ComponentFragment.this.lastRefreshTime = 0L;
                ComponentFragment.this.handler.sendEmptyMessage(300);
            }

            @Override
            public Type getType() {
                return new TypeToken<BaseData<HashMap<String, String>>>() {}.getType();
            }

            @Override
            public void onException(String message, Exception e) {
                super.onException(message, e);
                ComponentFragment.this.lastRefreshTime = 0L;
            }

            @Override
            public void onSuccess(BaseData<HashMap<String, String>> data) {
                // A failure code is ignored here; the lookup is retried on the next
                // requestViewDetails because getDCTypes stays null.
                if (ResponseCodes.isSuccess(data.getCode())) {
                    ComponentFragment.this.componentView.setDCTypes(data.getData());
                }
            }
        });
    }

    /**
     * Reloads data for the current view, mode and selectedDate; called after view details load and
     * after a date is picked.
     */
    private void refreshData() {
        if (currentView == null) {
            return;
        }
        // Runs on the handler so the reset and control changes happen on the main thread even when
        // called from a network callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                resetProgress();
                enableControls();
                // Data is requested only for views whose type is 0; for other types the display is
                // just reset. Mode 2 goes through message 4 so the lifetime request and
                // disableControls run from the handler.
                if (currentView.getType() == 0) {
                    int selectedMode = mode;
                    if (selectedMode != 0) {
                        if (selectedMode != 1) {
                            if (selectedMode == 2) {
                                handler.sendEmptyMessage(4);
                            }
                        } else {
                            requestDailyEnergy();
                        }
                    } else {
                        requestDailyPower();
                    }
                }
            }
        });
    }

    /**
     * Third link of the load chain: replaces ecuInfos and ecuNames in response order, feeds the
     * ECU picker and then loads the view list; a failure code sends 201.
     */
    private void requestEcuList() {
        HashMap map = new HashMap<>();
        map.put("userId", BaseApplication.getLastUser().getUser().getId());
        RequesterHolder.getInstance()
                .post(getActivity(),
                "https://api.solar-monitor.example:9223/monitor-api-web/api/view/registration/ecu/getEcuInfoBelowUser", map,
                new DefaultResponseCallback<BaseData<LinkedHashMap<String, ECUInfo>>>() {
            @Override
            public void onError(String message, int code) {
                ComponentFragment.this.lastRefreshTime = 0L;
                ComponentFragment.this.handler.sendEmptyMessage(201);
            }

            @Override
            public Type getType() {
                return new TypeToken<BaseData<LinkedHashMap<String, ECUInfo>>>() {}.getType();
            }

            @Override
            public void onException(String message, Exception e) {
                super.onException(message, e);
                ComponentFragment.this.lastRefreshTime = 0L;
            }

            @Override
            public void onSuccess(BaseData<LinkedHashMap<String, ECUInfo>> data) {
                if (ResponseCodes.isSuccess(data.getCode())) {
                    ComponentFragment.this.ecuInfos.clear();
                    ComponentFragment.this.ecuNames.clear();
                    // ecuInfos and ecuNames are filled together so the same index in the ECU
                    // picker and in ecuInfos names the same ECU.
                    for (Map.Entry<String, ECUInfo> entry : data.getData().entrySet()) {
                        ECUInfo value = entry.getValue();
                        ComponentFragment.this.ecuInfos.add(value);
                        ComponentFragment.this.ecuNames.add(value.getShowEcuId());
                    }
                    ComponentFragment.this.ecuDialog.setItems(ComponentFragment.this.ecuNames);
                    ComponentFragment.this.requestViewList();
                } else {
                    ComponentFragment.this.handler.sendEmptyMessage(201);
                }
            }
        });
    }

    /**
     * Lifetime mode: fetches one total per component, stored under the key "now" so
     * showLifetimeTitle can display it without any time points.
     */
    private void requestLifetimeEnergy() {
        HashMap map = new HashMap<>();
        map.put("systemId", currentView.getSystemId());
        int viewType = currentView.getViewType();
        StringBuilder builder;
        String infoId;
        // A manual view (viewType 0) is queried with type "2" and its view info id, an auto view
        // (1) with its own type and info id; other view types send neither. Appending a null id
        // yields the text "null".
        if (viewType != 0) {
            if (viewType == 1) {
                map.put("type", "" + currentView.getType());
                builder = new StringBuilder();
                infoId = currentView.getInfoId();
                map.put("infoId", builder.append(infoId).append("").toString());
            }
        } else {
            map.put("type", "2");
            builder = new StringBuilder();
            infoId = currentView.getViewInfoId();
            map.put("infoId", builder.append(infoId).append("").toString());
        }
        RequesterHolder.getInstance()
                .post(getActivity(),
                "https://api.solar-monitor.example:9223/monitor-api-web/api/view/production/dc/getLifetimeEnergyInBatch",
                map, new DefaultResponseCallback<BaseData<ComponentSummary>>() {
            @Override
            public void onError(String message, int code) {
                ComponentFragment.this.lastRefreshTime = 0L;
                ComponentFragment.this.handler.sendEmptyMessage(3);
            }

            @Override
            public Type getType() {
                return new TypeToken<BaseData<ComponentSummary>>() {}.getType();
            }

            @Override
            public void onException(String message, Exception e) {
                super.onException(message, e);
                ComponentFragment.this.lastRefreshTime = 0L;
            }

            @Override
            public void onSuccess(BaseData<ComponentSummary> data) {
                if (ResponseCodes.isSuccess(data.getCode())) {
                    // The detail text is &-separated entries, each holding an inverter info id
                    // before a slash and the value after it; each entry updates the first
                    // component whose id it contains.
                    String[] entries = data.getData().getDetail().split("&");
                    double max = 0.0;
                    for (String entry : entries) {
                        for (ComponentDetail detail : ComponentFragment.this.componentDetails) {
                            if (!entry.contains(detail.getInverterInfoId())) {
                                continue;
                            }
                            detail.getPowerInfo().clear();
                            String value = entry.split("/")[1];
                            double parseDouble = Double.parseDouble(value);
                            // Keeps the largest value seen: for entries with values 3.5 and 7 the
                            // running max goes 0, 3.5, 7, and setTotal receives 7.
                            if (!(max > parseDouble)) {
                                max = parseDouble;
                            }
                            // formatNumberWithUnits returns the number and its unit as two
                            // strings, joined here into one label.
                            List<String> parts = InstallerUtils.formatNumberWithUnits(value, 10);
                            detail.getPowerInfo().put("now", parts.get(0) + parts.get(1));
                            break;
                        }
                    }
                    ComponentFragment.this.componentView.setTotal(max);
                    // Message 7 sets the title and the "now" key on the handler rather than in
                    // this callback.
                    ComponentFragment.this.handler.sendEmptyMessage(7);
                    ComponentFragment.this.lastRefreshTime = System.currentTimeMillis();
                } else {
                    Handler handler;
                    int what;
                    // A no-result code and an error both show the no-data title through message 3;
                    // other failure codes go to BaseHandler as 300.
                    if (ResponseCodes.isNoResult(data.getCode())) {
                        handler = ComponentFragment.this.handler;
                        what = 3;
                    } else {
                        handler = ComponentFragment.this.handler;
                        what = 300;
                    }
                    handler.sendEmptyMessage(what);
                }
            }
        });
    }

    /**
     * Entry point for loading the current view's components; a null currentView (no view for the
     * chosen ECU) only shows a toast.
     */
    private void requestViewDetails() {
        if (currentView == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(),
                            getResources().getString(2131886908), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // DC types are fetched at most while componentView still has none, in parallel with the
        // details request.
        if (componentView.getDCTypes() == null) {
            requestDcTypes();
        }
        int viewType = currentView.getViewType();
        if (viewType != 0) {
            if (viewType == 1) {
                requestAutoViewDetails();
            }
        } else {
            requestManualViewDetails();
        }
    }

    /**
     * Manual views are looked up by system id and view info id; the response goes to
     * viewDetailCallback.
     */
    private void requestManualViewDetails() {
        HashMap map = new HashMap<>();
        map.put("systemId", currentView.getSystemId());
        map.put("viewInfoId", "" + currentView.getViewInfoId());
        RequesterHolder.getInstance()
                .post(getActivity(),
                "https://api.solar-monitor.example:9223/monitor-api-web/api/view/registration/view/getViewDetailsOfManualView",
                map, viewDetailCallback);
    }

    /**
     * First link of the load chain, keyed by the user's integrator id; requestEcuList follows
     * whatever the outcome of a response, keeping the previous panels map when the code is not
     * success.
     */
    private void requestPanelInfo() {
        HashMap map = new HashMap<>();
        map.put("userId", BaseApplication.getLastUser().getUser().getIntegratorId());
        RequesterHolder.getInstance()
                .post(getActivity(),
                "https://api.solar-monitor.example:9223/monitor-api-web/api/view/registration/installer/getPanelInfoList",
                map, new DefaultResponseCallback<BaseData<HashMap<String, Panel>>>() {
            @Override
            public void onError(String message, int code) {
                ComponentFragment.this.lastRefreshTime = 0L;
                ComponentFragment.this.handler.sendEmptyMessage(201);
            }

            @Override
            public Type getType() {
                return new TypeToken<BaseData<HashMap<String, Panel>>>() {}.getType();
            }

            @Override
            public void onException(String message, Exception e) {
                super.onException(message, e);
                ComponentFragment.this.lastRefreshTime = 0L;
            }

            @Override
            public void onSuccess(BaseData<HashMap<String, Panel>> data) {
                if (ResponseCodes.isSuccess(data.getCode())) {
                    ComponentFragment.this.panels = data.getData();
                } else {
                    ResponseCodes.isNoResult(data.getCode());
                }
                ComponentFragment.this.requestEcuList();
            }
        });
    }

    /**
     * Fourth link of the load chain: on success selects the first ECU and its first view and loads
     * that view's details.
     */
    private void requestViewList() {
        HashMap map = new HashMap<>();
        map.put("userId", BaseApplication.getLastUser().getUser().getId());
        RequesterHolder.getInstance()
                .post(getActivity(),
                "https://api.solar-monitor.example:9223/monitor-api-web/api/view/registration/view/getViewListBelowUser",
                map, new DefaultResponseCallback<BaseData<LinkedHashMap<String, ViewOutline>>>() {
            @Override
            public void onError(String message, int code) {
                ComponentFragment.this.lastRefreshTime = 0L;
                ComponentFragment.this.handler.sendEmptyMessage(201);
            }

            @Override
            public Type getType() {
                return new TypeToken<BaseData<LinkedHashMap<String, ViewOutline>>>() {}.getType();
            }

            @Override
            public void onException(String message, Exception e) {
                super.onException(message, e);
                ComponentFragment.this.lastRefreshTime = 0L;
            }

            @Override
            public void onSuccess(BaseData<LinkedHashMap<String, ViewOutline>> data) {
                if (ResponseCodes.isSuccess(data.getCode())) {
                    // Without any ECU there is nothing to select, so the chain stops with 201
                    // before viewOutlines is stored.
                    if (ComponentFragment.this.ecuInfos.isEmpty()) {
                        ComponentFragment.this.handler.sendEmptyMessage(201);
                        return;
                    }
                    ComponentFragment.this.viewOutlines = data.getData();
                    // prepareEcu fills viewNames, which applyView then reads, so prepareEcu(0)
                    // must precede applyView(0); applyEcu also creates the date picker and sets
                    // selectedDate.
                    ComponentFragment.this.prepareEcu(0);
                    ComponentFragment.this.applyEcu(0);
                    ComponentFragment.this.prepareView(0);
                    ComponentFragment.this.applyView(0);
                    ComponentFragment.this.requestViewDetails();
                } else {
                    Handler handler;
                    int what;
                    if (ResponseCodes.isNoResult(data.getCode())) {
                        handler = ComponentFragment.this.handler;
                        what = 201;
                    } else {
                        handler = ComponentFragment.this.handler;
                        what = 300;
                    }
                    handler.sendEmptyMessage(what);
                }
            }
        });
    }

    /**
     * Points dateFormat and timeFormat at the ECU's zone (or the zone InstallerUtils gives for
     * null), then rebuilds the date picker from the new zone.
     */
    private void applyTimeZone(ECUInfo info) {
        if (info == null) {
            timeFormat.setTimeZone(InstallerUtils.getTimeZone(null));
            this.dateFormat.setTimeZone(InstallerUtils.getTimeZone(null));
        } else {
            timeFormat.setTimeZone(InstallerUtils.getTimeZone(info.getTimezone_name()));
            this.dateFormat.setTimeZone(InstallerUtils.getTimeZone(info.getTimezone_name()));
        }
        try {
            timePicker = null;
            Date date;
            // On first load selectedDate is not set yet, so today is taken as midnight in the
            // ECU's zone by formatting now and parsing it back.
            if (firstLoad) {
                firstLoad = false;
                date = dateFormat.parse(dateFormat.format(new Date()));
            } else {
                // Later calls parse the existing date string in the new zone, so the calendar day
                // is kept while the instant moves with the zone.
                date = this.dateFormat.parse(selectedDate);
            }
            createTimePicker(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes ecuInfos[index] the applied ECU: switches time zones, clears the component view and
     * resets the progress display; index must be a valid position in ecuInfos.
     */
    private void applyEcu(int index) {
        ecuIndex = index;
        applyTimeZone(currentEcu = ecuInfos.get(index));
        componentView.setTimezone(currentEcu.getTimezone_name());
        // Children are cleared until the next detail response, so no component shows data from the
        // previous ECU.
        componentView.setChildViews(null);
        // selectedDate was already set by createTimePicker inside applyTimeZone, so the posted
        // reset writes the title with the re-zoned date.
        handler.post(new Runnable() {
            @Override
            public void run() {
                resetProgress();
            }
        });
    }

    /**
     * Updates the dialogs for a candidate ECU without applying it: viewNames becomes the names of
     * views whose ecuId equals that ECU's, in viewOutlines order. Does nothing until the view list
     * has loaded.
     */
    private void prepareEcu(int index) {
        if (viewOutlines == null) {
            return;
        }
        pendingEcuIndex = index;
        viewNames.clear();
        for (Map.Entry<String, ViewOutline> entry : viewOutlines.entrySet()) {
            if (ecuInfos.get(pendingEcuIndex).getEcuId().equals(entry.getValue().getEcuId())) {
                viewNames.add(entry.getKey());
            }
        }
        // The view picker is refilled here, so a view index chosen for an earlier ECU no longer
        // matches these names.
        settingDialog.setEcuName(ecuInfos.get(pendingEcuIndex).getShowEcuId());
        viewDialog.setItems(viewNames);
    }

    /**
     * Lifetime data has no time axis, so the title is just the ECU and the view reads the "now"
     * values.
     */
    private void showLifetimeTitle() {
        titleText.setText(currentEcu.getShowEcuId());
        componentView.setMode(mode);
        componentView.setKey("now");
    }

    /**
     * Moves the display to timePoints[index]: seek bar, component values and title. Setting the
     * progress calls onProgressChanged only when the value changes, so the nested showIndex call
     * repeats the work once and ends.
     */
    private void showIndex(int index) {
        if (timePoints != null) {
            this.currentIndex = index;
            seekBar.setProgress(index);
            componentView.setMode(this.mode);
            componentView.setKey(timePoints[index]);
            int mode = this.mode;
            TextView view;
            StringBuilder builder;
            SimpleDateFormat format;
            Date date;
            // Mode 0 titles show the ECU, the selected date and the point's HH:mm; mode 1 titles
            // show the ECU and the point's own date; any other mode leaves the title.
            if (mode != 0) {
                if (mode != 1) {
                    return;
                }
                view = titleText;
                builder = new StringBuilder();
                builder.append(currentEcu.getShowEcuId());
                builder.append(" ");
                format = dailyLabelFormat;
                // Time points are epoch milliseconds, so they are parsed as longs before
                // formatting.
                date = new Date(Long.parseLong(timePoints[index]));
            } else {
                view = titleText;
                builder = new StringBuilder();
                builder.append(currentEcu.getShowEcuId());
                builder.append(" ");
                builder.append(selectedDate);
                builder.append(" ");
                format = powerLabelFormat;
                date = new Date(Long.parseLong(timePoints[index]));
            }
            view.setText(builder.append(format.format(date)).toString());
        }
    }

    /**
     * Applies viewNames[index] as the current view; an index beyond viewNames sets currentView to
     * null and leaves viewIndex unchanged, which makes requestViewDetails show its toast.
     */
    private void applyView(int index) {
        ViewOutline outline;
        if (viewNames.size() > index) {
            viewIndex = index;
            outline = viewOutlines.get(viewNames.get(index));
        } else {
            outline = null;
        }
        currentView = outline;
    }

    /**
     * Records a candidate view and shows its name in the settings dialog, except that an auto view
     * (viewType 1) or an empty list hides the name row.
     */
    private void prepareView(int index) {
        List<String> names = viewNames;
        // An out-of-range index returns early, leaving pendingViewIndex and the name row as they
        // were.
        if (names != null && names.size() > 0) {
            if (viewNames.size() <= index) {
                return;
            }
            pendingViewIndex = index;
            if (viewOutlines.get(viewNames.get(index)).getViewType() != 1) {
                settingDialog.setViewNameVisibility(View.VISIBLE);
                settingDialog.setViewName(viewNames.get(index));
                return;
            }
        }
        settingDialog.setViewNameVisibility(View.GONE);
    }

    /**
     * Clears the series before a reload: no time points, an empty seek bar, no selected key and a
     * title of ECU plus date; needs currentEcu to be set.
     */
    private void resetProgress() {
        timePoints = null;
        seekBar.setMax(0);
        componentView.setKey(null);
        titleText.setText(currentEcu.getShowEcuId() + " " + selectedDate);
    }

    /**
     * Used only for lifetime mode, where there is no date or time axis to change.
     */
    private void disableControls() {
        dateButton.setEnabled(false);
        playButton.setEnabled(false);
        seekBar.setEnabled(false);
        dateButton.setImageResource(2131689486);
        playButton.setImageResource(2131689613);
        seekBar.setThumb(getResources().getDrawable(2131230979));
    }

    private void enableControls() {
        // The isAdded check matters because this runs from a posted runnable and getResources
        // needs an attached fragment.
        if (isAdded()) {
            dateButton.setEnabled(true);
            playButton.setEnabled(true);
            seekBar.setEnabled(true);
            dateButton.setImageResource(2131689485);
            playButton.setImageResource(2131689612);
            seekBar.setThumb(getResources().getDrawable(2131230978));
        }
    }

    /**
     * Must run before any request callback, since the callbacks use the dialogs and formats set up
     * here.
     */
    private void initViews() {
        // pickedDateFormat keeps the default zone from InstallerUtils, while dateFormat later
        // follows the ECU.
        pickedDateFormat.setTimeZone(InstallerUtils.getTimeZone(null));
        dailyLabelFormat.setTimeZone(InstallerUtils.getTimeZone("GMT+08:00"));
        powerLabelFormat.setTimeZone(InstallerUtils.getTimeZone("GMT+08:00"));
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(0);
        // Without an activity none of the dialogs or button listeners are created, and prepareEcu,
        // prepareView and the click handler would later hit null dialogs.
        if (getActivity() != null) {
            (settingDialog = new ViewSettingDialog(getActivity(), 2131952392))
                    .setOnButtonClickListener(new ViewSettingDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(int id) {
                    Dialog dialog;
                    switch (id) {
                        // The ECU, mode and view buttons open their pickers preset to the pending
                        // choice; only the confirm branch applies anything.
                        case 2131362003:
                            ecuDialog.selectIndex(pendingEcuIndex);
                            dialog = ecuDialog;
                            break;
                        case 2131362005:
                            modeDialog.selectIndex(pendingMode);
                            dialog = modeDialog;
                            break;
                        case 2131362006:
                            {
                                // apply the pending selections and reload
                                mode = pendingMode;
                                // applyEcu runs before applyView so the time zone and picker are
                                // rebuilt first; viewNames already matches the pending ECU because
                                // prepareEcu ran when it was picked.
                                applyEcu(pendingEcuIndex);
                                applyView(pendingViewIndex);
                                requestViewDetails();
                                return;
                            }
                        case 2131362010:
                            viewDialog.selectIndex(pendingViewIndex);
                            dialog = viewDialog;
                            break;
                        default:
                            return;
                    }
                    dialog.show();
                }
            });
            // All three pickers and the settings dialog share one style resource.
            modeDialog = new PickerDialog(getActivity(), 2131952392);
            ecuDialog = new PickerDialog(getActivity(), 2131952392);
            viewDialog = new PickerDialog(getActivity(), 2131952392);
            dateButton.setOnClickListener(clickListener);
            settingButton.setOnClickListener(clickListener);
            playButton.setOnClickListener(clickListener);
            // Each picker only stages a pending value; the ECU picker also refills the view list.
            modeDialog.setListener(new PickerDialog.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    pendingMode = position;
                    settingDialog.setModeName(modeNames.get(position));
                }
            });
            // Mode positions follow this order: position 0 is mode 0 and position 1 is mode 1.
            modeNames.add(getString(2131887114));
            modeNames.add(getString(2131886393));
            modeDialog.setItems(modeNames);
            viewDialog.setListener(new PickerDialog.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    prepareView(position);
                }
            });
            ecuDialog.setListener(new PickerDialog.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    prepareEcu(position);
                }
            });
            componentView.setLayout(2131558491);
        }
    }

    /**
     * Records date as selectedDate and builds a day picker limited to the span from a fixed start
     * day to today in the ECU's zone. The build is posted to the handler, so timePicker stays null
     * until that runnable runs.
     */
    private void createTimePicker(Date date) throws ParseException {
        TimeZone timeZone = this.dateFormat.getTimeZone();
        Calendar selected = Calendar.getInstance(timeZone);
        selected.setTime(date);
        // selectedDate is set synchronously, before the build, so callers such as applyEcu see the
        // new date at once.
        selectedDate = this.dateFormat.format(date);
        Calendar start = Calendar.getInstance(timeZone);
        start.setTime(this.dateFormat.parse("2010-03-24"));
        Calendar today = Calendar.getInstance(timeZone);
        // Today is midnight of the current day in the ECU zone, obtained by formatting now and
        // parsing it back.
        today.setTime(dateFormat.parse(dateFormat.format(new Date())));
        Date selectedTime = selected.getTime();
        Date todayTime = today.getTime();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The post may run after the fragment is detached, and the builder needs an
                // activity.
                if (getActivity() == null) {
                    return;
                }
                TimePickerBuilder builder = new TimePickerBuilder(getActivity(),
                        new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View view) {
                        // The picked date is formatted in the default zone, not the ECU's, before
                        // reloading through refreshData.
                        selectedDate = pickedDateFormat.format(date);
                        refreshData();
                    }
                });
                // The picker opens on the selected day if it is before today, otherwise on today.
                builder.setDate(selectedTime.before(todayTime) ? selected : today);
                builder.setRangDate(start, today);
                builder.setLayoutRes(2131558663, new CustomListener() {
                    @Override
                    public void customLayout(View view) {
                        TextView confirmText = (TextView) view.findViewById(2131362875);
                        TextView cancelText = (TextView) view.findViewById(2131362289);
                        confirmText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // returnData delivers the current wheel value to onTimeSelect
                                // above, which sets selectedDate and reloads.
                                timePicker.returnData();
                                timePicker.dismiss();
                            }
                        });
                        cancelText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                timePicker.dismiss();
                            }
                        });
                    }
                });
                // Only the year, month and day wheels are shown.
                builder.setType(new boolean[]{true, true, true, false, false, false});
                builder.isCenterLabel(false);
                builder.setDividerColor(getContext().getColor(2131099795));
                builder.setTextColorCenter(getContext().getColor(2131099795));
                builder.setTextColorOut(getContext().getColor(2131099795));
                builder.setBgColor(getContext().getColor(2131099792));
                builder.setLabel("", "", "", "", "", "");
                timePicker = builder.build();
            }
        });
    }

    /**
     * Gives the fragment an empty arguments bundle.
     */
    public static ComponentFragment newInstance() {
        ComponentFragment fragment = new ComponentFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Flips playback and sends message 0, which either starts the tick loop or just restores the
     * play icon.
     */
    private void togglePlay() {
        playing ^= true;
        handler.sendEmptyMessage(0);
    }

    /**
     * Auto views are requested by system id, info id, type and a fixed column value of 10.
     */
    private void requestAutoViewDetails() {
        HashMap map = new HashMap<>();
        map.put("systemId", currentView.getSystemId());
        map.put("infoId", currentView.getInfoId());
        map.put("type", "" + currentView.getType());
        map.put("column", "10");
        RequesterHolder.getInstance()
                .post(getActivity(),
                "https://api.solar-monitor.example:9223/monitor-api-web/api/view/registration/view/getViewDetailsOfAutoView",
                map, viewDetailCallback);
    }

    /**
     * Mode 1: loads daily energy for a period ending on selectedDate. If the date cannot be
     * parsed, the start parameter is left out.
     */
    private void requestDailyEnergy() {
        HashMap map = new HashMap<>();
        map.put("systemId", currentView.getSystemId());
        int viewType = currentView.getViewType();
        StringBuilder builder;
        String infoId;
        if (viewType != 0) {
            if (viewType == 1) {
                map.put("type", "" + currentView.getType());
                builder = new StringBuilder();
                infoId = currentView.getInfoId();
                map.put("infoId", builder.append(infoId).append("").toString());
            }
        } else {
            map.put("type", "2");
            builder = new StringBuilder();
            infoId = currentView.getViewInfoId();
            map.put("infoId", builder.append(infoId).append("").toString());
        }
        try {
            // period starts 29 days before the selected date
            map.put("start", dateFormat.format(new Date(dateFormat.parse(selectedDate).getTime() - 2505600000L)).replaceAll("-", ""));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The end of the period is selectedDate itself, sent without dashes.
        map.put("end", selectedDate.replaceAll("-", ""));
        RequesterHolder.getInstance()
                .post(getActivity(),
                "https://api.solar-monitor.example:9223/monitor-api-web/api/view/production/dc/getDailyEnergyInPeriodInBatch",
                map, new DefaultResponseCallback<BaseData<ComponentSummary>>() {
            @Override
            public void onError(String message, int code) {
                ComponentFragment.this.lastRefreshTime = 0L;
                ComponentFragment.this.handler.sendEmptyMessage(3);
            }

            @Override
            public Type getType() {
                return new TypeToken<BaseData<ComponentSummary>>() {}.getType();
            }

            @Override
            public void onException(String message, Exception e) {
                super.onException(message, e);
                ComponentFragment.this.lastRefreshTime = 0L;
            }

            @Override
            public void onSuccess(BaseData<ComponentSummary> data) {
                if (ResponseCodes.isSuccess(data.getCode())) {
                    // Each detail entry is an id before a slash and comma-separated values after
                    // it, one per time point in the same order.
                    ComponentFragment.this.timePoints = data.getData().getTime().split(",");
                    String[] entries = data.getData().getDetail().split("&");
                    int i = 0;
                    for (String entry : entries) {
                        for (ComponentDetail detail : ComponentFragment.this.componentDetails) {
                            if (!entry.contains(detail.getInverterInfoId())) {
                                continue;
                            }
                            detail.getPowerInfo().clear();
                            // values[j] pairs with timePoints[j], so an entry needs at least as
                            // many values as there are time points.
                            String[] values = entry.split("/")[1].split(",");
                            for (int j = 0; j < ComponentFragment.this.timePoints.length; j++) {
                                String time = ComponentFragment.this.timePoints[j];
                                List<String> parts = InstallerUtils.formatNumberWithUnits(values[j], 1);
                                detail.getPowerInfo().put(time, parts.get(0) + parts.get(1));
                            }
                            break;
                        }
                    }
                    // i is still 0 here, so every time point gets an aggregate value from the
                    // energy list.
                    ComponentFragment.this.totalValues = new LinkedHashMap<>();
                    String[] energies = data.getData().getEnergy().split(",");
                    for (; i < ComponentFragment.this.timePoints.length; i++) {
                        ComponentFragment.this.totalValues.put(ComponentFragment.this.timePoints[i], energies[i]);
                    }
                    // Seek bar positions run from 0 to length - 1, one per time point: 24 points
                    // give positions 0 to 23.
                    ComponentFragment.this.seekBar.setMax(ComponentFragment.this.timePoints.length - 1);
                    // Message 1 jumps to the newest time point once the data is in place.
                    ComponentFragment.this.handler.sendEmptyMessage(1);
                    ComponentFragment.this.lastRefreshTime = System.currentTimeMillis();
                } else {
                    Handler handler;
                    int what;
                    if (ResponseCodes.isNoResult(data.getCode())) {
                        handler = ComponentFragment.this.handler;
                        what = 3;
                    } else {
                        handler = ComponentFragment.this.handler;
                        what = 300;
                    }
                    handler.sendEmptyMessage(what);
                }
            }
        });
    }

    /**
     * Mode 0: loads the selected day's power curve. An error sends 300, while a no-result code
     * shows the no-data title via message 3.
     */
    private void requestDailyPower() {
        HashMap map = new HashMap<>();
        map.put("systemId", currentView.getSystemId());
        int viewType = currentView.getViewType();
        StringBuilder builder;
        String infoId;
        if (viewType != 0) {
            if (viewType == 1) {
                map.put("type", "" + currentView.getType());
                builder = new StringBuilder();
                infoId = currentView.getInfoId();
                map.put("infoId", builder.append(infoId).append("").toString());
            }
        } else {
            map.put("type", "2");
            builder = new StringBuilder();
            infoId = currentView.getViewInfoId();
            map.put("infoId", builder.append(infoId).append("").toString());
        }
        map.put("date", selectedDate.replaceAll("-", ""));
        RequesterHolder.getInstance()
                .post(getActivity(),
                "https://api.solar-monitor.example:9223/monitor-api-web/api/view/production/dc/getPowerOnCurrentDayInBatch",
                map, new DefaultResponseCallback<BaseData<ComponentSummary>>() {
            @Override
            public void onError(String message, int code) {
                ComponentFragment.this.lastRefreshTime = 0L;
                // Unlike the energy request, a failed power call goes to BaseHandler as 300, not
                // to the no-data title.
                ComponentFragment.this.handler.sendEmptyMessage(300);
            }

            @Override
            public Type getType() {
                return new TypeToken<BaseData<ComponentSummary>>() {}.getType();
            }

            @Override
            public void onException(String message, Exception e) {
                super.onException(message, e);
                ComponentFragment.this.lastRefreshTime = 0L;
            }

            @Override
            public void onSuccess(BaseData<ComponentSummary> data) {
                boolean success = ResponseCodes.isSuccess(data.getCode());
                // 3 is the default message, so the no-result branch below sends 3 without
                // assigning it.
                int what = 3;
                if (success) {
                    ComponentFragment.this.timePoints = data.getData().getTime().split(",");
                    String[] entries = data.getData().getDetail().split("&");
                    int i = 0;
                    for (String entry : entries) {
                        for (ComponentDetail detail : ComponentFragment.this.componentDetails) {
                            if (!entry.contains(detail.getInverterInfoId())) {
                                continue;
                            }
                            detail.getPowerInfo().clear();
                            String[] values = entry.split("/")[1].split(",");
                            for (int j = 0; j < ComponentFragment.this.timePoints.length; j++) {
                                String time = ComponentFragment.this.timePoints[j];
                                // Same pairing as the energy request, but values are formatted
                                // with argument 3 instead of 1.
                                List<String> parts = InstallerUtils.formatNumberWithUnits(values[j], 3);
                                detail.getPowerInfo().put(time, parts.get(0) + parts.get(1));
                            }
                            break;
                        }
                    }
                    ComponentFragment.this.totalValues = new LinkedHashMap<>();
                    // Aggregate power per time point; the power list is indexed alongside
                    // timePoints.
                    String[] powers = data.getData().getPower().split(",");
                    for (; i < ComponentFragment.this.timePoints.length; i++) {
                        ComponentFragment.this.totalValues.put(ComponentFragment.this.timePoints[i], powers[i]);
                    }
                    ComponentFragment.this.seekBar.setMax(ComponentFragment.this.timePoints.length - 1);
                    ComponentFragment.this.handler.sendEmptyMessage(1);
                    ComponentFragment.this.lastRefreshTime = System.currentTimeMillis();
                } else {
                    Handler handler;
                    if (ResponseCodes.isNoResult(data.getCode())) {
                        handler = ComponentFragment.this.handler;
                    } else {
                        handler = ComponentFragment.this.handler;
                        what = 300;
                    }
                    handler.sendEmptyMessage(what);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up on the activity rather than the fragment's own view, so they must be
        // in the activity's hierarchy by now.
        componentView = (ComponentView) getActivity().findViewById(2131362016);
        ScaleView scaleView = (ScaleView) getActivity().findViewById(2131362012);
        seekBar = (SeekBar) getActivity().findViewById(2131362013);
        settingButton = (ImageView) getActivity().findViewById(2131362001);
        dateButton = (ImageView) getActivity().findViewById(2131362000);
        playButton = (ImageView) getActivity().findViewById(2131362011);
        titleText = (TextView) getActivity().findViewById(2131362014);
        TextView unitText = (TextView) getActivity().findViewById(2131362015);
        // initViews must precede the load chain because the callbacks use the dialogs it creates.
        initViews();
        requestPanelInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent.
        return inflater.inflate(2131558538, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending playback ticks and posted runnables so none touch views after destruction.
        handler.removeCallbacksAndMessages(null);
        Dialog dialog = settingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, a loaded ECU list only needs the view details reloaded; otherwise the
        // whole chain restarts from panel info.
        if (!hidden) {
            List<ECUInfo> infos = ecuInfos;
            if (infos != null && infos.size() != 0) {
                requestViewDetails();
            } else {
                requestPanelInfo();
            }
        } else {
            // Hiding stops playback; a pending tick then only restores the play icon.
            playing = false;
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Both user drags and programmatic setProgress calls end here, keeping the title and key
        // in sync with the bar.
        showIndex(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Touching the bar stops playback so the loop does not move it while the user drags.
        playing = false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {}

    /**
     * Messages: 0 advances playback, 1 shows the last time point, 3 shows the no-data title,
     * 4 loads the lifetime energy, 7 shows the lifetime title.
     */
    static class ComponentHandler extends BaseHandler {
        /**
         * A weak reference so queued messages do not keep a destroyed fragment alive.
         */
        private final WeakReference<ComponentFragment> fragmentRef;

        ComponentHandler(ComponentFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            // BaseHandler gets every message first; codes such as 201 and 300 are handled there
            // only.
            super.handleMessage(message);
            ComponentFragment fragment = fragmentRef.get();
            // Messages can arrive after the fragment is detached or collected; they are then
            // ignored.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            int what = message.what;
            // Playback tick: when paused it restores the play icon, otherwise it advances one
            // point and reschedules itself one second later.
            if (what == 0) {
                if (!fragmentRef.get().playing) {
                    fragmentRef.get().playButton.setImageResource(2131689612);
                } else {
                    // With no series or a single point there is nothing to step through.
                    if (fragmentRef.get().timePoints == null || fragmentRef.get().timePoints.length == 1) {
                        return;
                    }
                    // With 5 points and playback starting after message 1 showed index 4, the
                    // index becomes 5, wraps to 0, then steps 1, 2, 3 and stops when it reaches 4.
                    if (++fragmentRef.get().currentIndex == fragmentRef.get().timePoints.length - 1) {
                        fragmentRef.get().playing = false;
                        fragmentRef.get().playButton.setImageResource(2131689612);
                        fragmentRef.get().showIndex(fragmentRef.get().currentIndex);
                    } else {
                        // Going past the last index, as when play starts at the end, wraps back to
                        // the first point.
                        if (fragmentRef.get().currentIndex > fragmentRef.get().timePoints.length - 1) {
                            fragmentRef.get().currentIndex = 0;
                        }
                        fragmentRef.get().playButton.setImageResource(2131689608);
                        fragmentRef.get().showIndex(fragmentRef.get().currentIndex);
                        fragmentRef.get().handler.sendEmptyMessageDelayed(0, 1000L);
                    }
                }
            } else if (what == 1) {
                // Shows the newest point after a daily load.
                if (fragmentRef.get().timePoints != null) {
                    fragmentRef.get().showIndex(fragmentRef.get().timePoints.length - 1);
                }
            } else if (what == 3) {
                // No-data title: ECU, selected date and a no-data text.
                fragmentRef.get().titleText
                        .setText(fragmentRef.get().currentEcu.getShowEcuId() + "   " + fragmentRef.get().selectedDate + "   "
                        + fragmentRef.get().getResources().getString(2131886543));
            } else if (what == 4) {
                // The lifetime request starts from here, and the date, play and seek controls are
                // disabled because lifetime mode has no time axis.
                fragmentRef.get().requestLifetimeEnergy();
                fragmentRef.get().disableControls();
            } else if (what == 7) {
                fragmentRef.get().showLifetimeTitle();
            }
        }
    }
}
