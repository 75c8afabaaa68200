/*
 * Shows a paged, pull-to-refresh list whose data and state are held by static ListPager methods,
 * while every UI change is routed through one Handler keyed by message codes. onCreateView calls
 * initView, which reads the last user into ListPager, sets up the RecyclerView, refresh view,
 * dialogs and a local broadcast receiver, then queues the first load. Each reload goes through
 * requestPostData: code 16 starts a header refresh carrying needPostDataFlag, which either asks
 * ListPager for page 1 or reapplies cached results. Page results return as codes 1 and 2, loadMode
 * and refreshTimer drive the arrow spinner (codes 12 and 13), and results from the search and
 * function screens return as code 5.
 */
package com.lorsator.installertool.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.logger.Logger;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.list.ListFunctionMainActivity;
import com.lorsator.installertool.activity.list.ListSearchPageActivity;
import com.lorsator.installertool.adapter.holder.LoadingStateHolder;
import com.lorsator.installertool.adapter.holder.RefreshStateHolder;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.listeners.callbacks.ActionListener;
import com.lorsator.installertool.listeners.callbacks.LoadCallbacks;
import com.lorsator.installertool.listeners.callbacks.LoadMoreScrollListener;
import com.lorsator.installertool.listeners.callbacks.RefreshDataListener;
import com.lorsator.installertool.listeners.callbacks.RefreshViewListener;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.po.FullUser;
import com.lorsator.installertool.po.User;
import com.lorsator.installertool.po.list.ScrollInfo;
import com.lorsator.installertool.po.list.SearchCommunicateInfo;
import com.lorsator.installertool.presenter.ListPager;
import com.lorsator.installertool.receivers.ActionReceiver;
import com.lorsator.installertool.util.ImageLoaderHelper;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.view.ConfirmDialog;
import com.lorsator.installertool.view.OverFloatingActionButton;
import com.lorsator.installertool.view.SelectDialog;
import com.lorsator.installertool.view.UltimateRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ListFragment extends Fragment {

    private static final String TAG = ListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private TextView titleText;
    private TextView totalText;
    private UltimateRefreshView refreshView;
    private SelectDialog listDialog;
    private LinearLayout sortLayout;
    private ConfirmDialog infoDialog;

    private TextView searchTypeText;
    private EditText searchEdit;
    private OverFloatingActionButton scrollTopButton;

    private ImageView arrowImage;
    private TextView countText;

    private RotateAnimation arrowAnimation;

    private ActionReceiver refreshReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Spinner mode. In 0 the load start and end callbacks drive the arrow; code 7 sets 1, where
     * those callbacks do nothing and the count shows "--"; code 6 sets it back to 0.
     */
    private int loadMode = 0;
    /**
     * Created on demand in onLoadStart to show the arrow after one second. It is cancelled and
     * nulled on load end or code 7 so that a delayed show cannot fire after loading has finished.
     */
    private Timer refreshTimer = null;

    /**
     * The single UI dispatcher: ListPager, the timer, the receiver and the dialogs all send it
     * codes. Any exception thrown by a case, such as a failed cast of the host activity, is logged
     * and swallowed, so one bad message does not stop later ones.
     */
    private final Handler messageHandler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String tempString;
            Bundle bundle = msg.getData();
            int listIndex;
            ScrollInfo scrollInfo;
            try {
                switch (msg.what) {
                    // Code -1 shows the "toast" string from the bundle.
                    case -1:
                        Toast.makeText(getContext(), bundle.getString("toast"), Toast.LENGTH_SHORT).show();
                        break;
                    // Code 0 sets the title to the grade list entry at the selected grade index
                    // and the total to the bundle's "total".
                    case 0:
                        tempString = bundle.getString("total");
                        scrollInfo = ListPager.getGradeScrollInfo();
                        titleText.setText(scrollInfo.getShowList().get(scrollInfo.getSelectedIndex()));
                        totalText.setText(tempString);
                        break;
                    // Code 1 is a first-page result: the list jumps to the top before ListPager
                    // applies it, so the new data starts at row 0.
                    case 1:
                        scrollToPosition(0);
                        ListPager.applyPageResult(1, bundle, messageHandler, getContext());
                        refreshView.onRefreshComplete();
                        break;
                    // Code 2 is a next-page result: it is applied without scrolling, so the user
                    // keeps their place.
                    case 2:
                        ListPager.applyPageResult(2, bundle, messageHandler, getContext());
                        refreshView.onRefreshComplete();
                        break;
                    case 3:
                        tempString = bundle.getString("searchType");
                        searchTypeText.setText(tempString);
                        break;
                    case 4:
                        tempString = bundle.getString("searchText");
                        searchEdit.setText(tempString);
                        break;
                    // Code 5 carries the info returned by onActivityResult. A delete-history flag
                    // clears the stored search options and is reset on the object; a flash flag
                    // applies the search and queues a reload.
                    case 5:
                        SearchCommunicateInfo sendInfo = bundle.getParcelable("sendInfo");
                        if (sendInfo.isDeleteHistoryFlag()) {
                            ListPager.clearSearchOptions();
                            sendInfo.setDeleteHistoryFlag(false);
                        }
                        if (sendInfo.isFlashFlag()) {
                            ListPager.applySearch(sendInfo, messageHandler);
                            requestPostData();
                        }
                        break;
                    // Code 6 returns to loadMode 0, writes the new count, then queues code 12,
                    // which shows the rotating arrow in the count's place.
                    case 6:
                        loadMode = 0;
                        countText.setText(bundle.getString("total"));
                        msg = Message.obtain();
                        msg.what = 12;
                        messageHandler.sendMessage(msg);
                        break;
                    // Code 7 enters loadMode 1. The pending timer is cancelled first so its
                    // delayed code 12 cannot show the arrow afterward; code 13 then hides the
                    // arrow and shows "--".
                    case 7:
                        loadMode = 1;
                        if (refreshTimer != null) {
                            refreshTimer.cancel();
                            refreshTimer = null;
                        }
                        countText.setText("--");
                        msg = Message.obtain();
                        msg.what = 13;
                        messageHandler.sendMessage(msg);
                        break;
                    case 8:
                        listIndex = bundle.getInt("index");
                        listDialog.setSelectedIndex(listIndex);
                        break;
                    case 9:
                        ListPager.refreshList(getContext(), refreshView);
                        break;
                    case 10:
                        refreshView.onRefreshFailed();
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
                        break;
                    case 11:
                        tempString = bundle.getString("userId");
                        ListPager.restartAsUser(tempString, messageHandler, getContext());
                        break;
                    // clearAnimation before startAnimation restarts the rotation from 0 even if it
                    // is already running.
                    case 12:
                        arrowImage.clearAnimation();
                        arrowImage.startAnimation(arrowAnimation);
                        arrowImage.setVisibility(View.VISIBLE);
                        countText.setVisibility(View.GONE);
                        break;
                    case 13:
                        arrowImage.clearAnimation();
                        arrowImage.setVisibility(View.GONE);
                        arrowImage.setVisibility(View.GONE);
                        countText.setVisibility(View.VISIBLE);
                        break;
                    // Codes 14 and 15 cast the host to MainActivity; any other host throws and is
                    // caught by the catch below.
                    case 14:
                        tempString = bundle.getString("installerName");
                        ((MainActivity) getActivity()).updateInstallerName(true, tempString);
                        break;
                    case 15:
                        ((MainActivity) getActivity()).updateInstallerName(false, "");
                        break;
                    // Code 16 is the common reload entry, sent by requestPostData.
                    case 16:
                        boolean needPostDataFlag = bundle.getBoolean("needPostDataFlag");
                        refreshWithFlag(needPostDataFlag);
                        break;
                    // Code 17 shows or hides the sort row. resetListState uses it to show the row
                    // even when initView hid it.
                    case 17:
                        if (bundle.getBoolean("status")) {
                            sortLayout.setVisibility(View.VISIBLE);
                        } else {
                            sortLayout.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.e(e.toString());
            }
            return false;
        }
    });

    /**
     * Same effect as code 15, but called directly; onHiddenChanged uses it when the fragment is
     * hidden.
     */
    private void notifyMainInactive() {
        ((MainActivity) getActivity()).updateInstallerName(false, "");
    }

    /**
     * The order matters: the ListPager flags are set from the last user before initList builds the
     * list. requestPostData only queues a message, so views assigned after it in this method
     * already exist when code 16 runs.
     */
    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recycleView_list);

        setupScrollListener();

        registerRefreshReceiver();

        FullUser fullUser = BaseApplication.getLastUser();
        ListPager.setSelectedType(InstallerUtils.getUserGrade(fullUser.getUserGrade(), fullUser.getRole()).getCode());
        ListPager.setLoginUserId(fullUser.getUser().getId());
        User user = fullUser.getUser();
        // Flash search is enabled only when the user's country and state codes both equal the
        // fixed values checked here.
        boolean flag = "1".equals(user.getCountry()) && "71".equals(user.getState_code());
        ListPager.setFlashEnabled(flag);
        // Return is enabled only when the app language is exactly "zh_CN".
        ListPager.setReturnEnabled("zh_CN".equals(BaseApplication.getLanguage()));
        // Clicks are disabled when the role string contains the fixed id checked here.
        ListPager.setClickDisabled(fullUser.getRole().contains("90eb654997704c12a4c4c504c522b414"));

        titleText = view.findViewById(R.id.text_list_title);
        totalText = view.findViewById(R.id.text_list_total);

        LinearLayout layout = view.findViewById(R.id.layout_list_title);
        layout.setOnClickListener(clickListener);

        scrollTopButton = view.findViewById(R.id.button_list_top);
        arrowImage = view.findViewById(R.id.img_list_arrow);
        countText = view.findViewById(R.id.text_list_count);

        // ListPager gets the views and the handler so it can fill the list and report back through
        // message codes.
        ListPager.initList(getContext(), recyclerView, totalText, countText, messageHandler);

        refreshView = view.findViewById(R.id.ultimate_list_refresh);
        refreshView.setBaseHeaderAdapter(new RefreshStateHolder(getContext()));
        refreshView.setBaseFooterAdapter(new LoadingStateHolder(getContext()));

        refreshView.setRefreshViewListener(new LoadCallbacks() {
            @Override
            public void onLoadStart() {
                // The arrow appears only if a load lasts over one second. A shorter load reaches
                // onLoadEnd first, which cancels the timer. The TimerTask runs on the timer's own
                // thread, so it only posts code 12 and does not touch views.
                if (loadMode == 0) {
                    // The field is nulled after every cancel because scheduling on a cancelled
                    // Timer throws IllegalStateException.
                    if (refreshTimer == null) {
                        refreshTimer = new Timer();
                    }
                    refreshTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            msg.what = 12;
                            messageHandler.sendMessage(msg);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onLoadEnd() {
                if (loadMode == 0) {
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }
                    Message msg = Message.obtain();
                    msg.what = 13;
                    messageHandler.sendMessage(msg);
                }
            }
        });

        // The map comes from refreshWithFlag. Only a needPostDataFlag whose text is not "true"
        // takes the cached path: it reapplies results with mode 3, completes the refresh and
        // returns to the stored position. A missing key, as on a plain pull, or true, as from
        // requestPostData, loads page 1.
        refreshView.setOnHeaderRefreshListener(new RefreshDataListener() {
            @Override
            public void onRefreshData(UltimateRefreshView ultimateRefreshView, Map<String, Object> map) {
                if (map.containsKey("needPostDataFlag") && !"true".equals(map.get("needPostDataFlag").toString())) {
                    ListPager.applyPageResult(3, new Bundle(), messageHandler, getContext());
                    refreshView.onRefreshComplete();
                    String position = ListPager.getSelectedPosition();
                    scrollToPosition(Integer.parseInt(position));
                } else {
                    ListPager.loadPage(1, getContext(), messageHandler);
                }
            }
        });
        // Pulling up at the footer loads the next page, which comes back as code 2.
        refreshView.setOnFooterRefreshListener(new RefreshViewListener() {
            @Override
            public void onRefreshViewReady(UltimateRefreshView ultimateRefreshView) {
                ListPager.loadPage(2, getContext(), messageHandler);
            }
        });

        // Sends the stored search type index before the first load so the label matches the search
        // state.
        ListPager.sendSearchType(ListPager.getSearchScrollInfo().getSelectedIndex(), messageHandler);
        requestPostData();

        listDialog = new SelectDialog(getContext(), R.style.SelectDialog);

        sortLayout = view.findViewById(R.id.layout_list_sort);
        // The sort row is clickable only when ListPager allows a type choice; otherwise it is
        // hidden until code 17 shows it.
        if (ListPager.isShowSelectedType()) {
            sortLayout.setOnClickListener(clickListener);
        } else {
            sortLayout.setVisibility(View.GONE);
        }

        searchTypeText = view.findViewById(R.id.text_list_search_type);
        searchTypeText.setSelected(true);
        searchEdit = view.findViewById(R.id.edit_list_search);
        searchEdit.setOnClickListener(clickListener);

        LinearLayout linearLayout = view.findViewById(R.id.layout_list_select);
        linearLayout.setOnClickListener(clickListener);
        linearLayout = view.findViewById(R.id.layout_list_search);
        linearLayout.setOnClickListener(clickListener);
        linearLayout = view.findViewById(R.id.layout_list_function);
        linearLayout.setOnClickListener(clickListener);

        // Rotates the arrow from 0 to -180 degrees around its own center; code 12 starts it.
        arrowAnimation = new RotateAnimation(0, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // A jump avoids a long smooth scroll: if the last laid-out row is past 50 it jumps to 0,
        // otherwise it scrolls smoothly. For example, 120 jumps and 30 scrolls smoothly.
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int lastItemPosition = getLastVisiblePosition();
                if (lastItemPosition > 50) {
                    scrollToPosition(0);
                } else {
                    smoothScrollToIndex(0);
                }
            }
        });

        // Static notice shown when the title row is tapped.
        infoDialog = new ConfirmDialog(getContext(), R.style.ConfirmDialog);
        infoDialog.setContentLayout(R.layout.dialog_list_info);
        View infoView = infoDialog.getContentView();
        TextView infoText = infoView.findViewById(R.id.text_dialog_info);
        infoText.setText(getContext().getResources()
                .getString(R.string.dialog_info_list_select_inactive));
        View okButton = infoView.findViewById(R.id.button_dialog_info_ok);
        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                infoDialog.dismiss();
            }
        });
    }

    /**
     * The arguments bundle is empty; the fragment reads its state from ListPager and
     * BaseApplication.
     */
    public static ListFragment newInstance() {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Queues code 16 with needPostDataFlag true rather than refreshing at once, so the refresh
     * runs after the caller's current handler work. The receiver, both dialogs, code 5 and
     * resetListState all reload through here.
     */
    private void requestPostData() {
        Message message = Message.obtain();
        message.what = 16;
        Bundle bundle = new Bundle();
        bundle.putBoolean("needPostDataFlag", true);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    /**
     * Any local broadcast with this action reloads the list. The receiver is unregistered in
     * onDestroy.
     */
    private void registerRefreshReceiver() {
        refreshReceiver = new ActionReceiver();
        refreshReceiver.setListener(new ActionListener() {
            @Override
            public void onAction() {
                requestPostData();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorsator.installertool.refresh");
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.registerReceiver(refreshReceiver, filter);
    }

    /**
     * Posted to the handler so startRefresh runs on its thread. The Boolean is boxed into the map
     * and read back with toString in the header listener.
     */
    private void refreshWithFlag(final boolean needPostData) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("needPostDataFlag", needPostData);
                refreshView.startRefresh(map);
            }
        });
    }

    /**
     * The array lets the listener change the flag. The first onConfirm after each opening, and any
     * while the scroll info's init flag is set, only resets the wheel to the stored index and
     * clears both flags. Later confirms change the search type, clear any search text and reload.
     */
    private void showListDialog() {
        final boolean[] initial = {true};
        listDialog.setOnWheelActionListener(new SelectDialog.SelectListener() {
            @Override
            public void onConfirm(int index) {
                ScrollInfo scrollInfo = ListPager.getSearchScrollInfo();
                if (scrollInfo.isInitDialogFlag() || initial[0]) {
                    listDialog.setSelectedIndex(scrollInfo.getSelectedIndex());
                    scrollInfo.setInitDialogFlag(false);
                    initial[0] = false;
                } else {
                    ListPager.sendSearchType(index, messageHandler);
                    String searchText = searchEdit.getText().toString();
                    // The search text is cleared only when it is not empty, which avoids an extra
                    // message.
                    if (!"".equals(searchText)) {
                        ListPager.sendSearchText("", messageHandler);
                    }
                    requestPostData();
                }
            }

            @Override
            public void onCancel() {
            }
        });

        ScrollInfo info = ListPager.getSearchScrollInfo();
        listDialog.setItems(info.getShowList());
        listDialog.setSelectedIndex(info.getSelectedIndex());

        listDialog.show();
    }

    /**
     * Uses the same first-confirm gate as showListDialog. A real confirm clears the installer
     * choice, rebuilds the list for the chosen grade, resends the index, search text and type,
     * then reloads. syncSearchState runs before that reload, because requestPostData only queues
     * code 16.
     */
    private void showSortDialog() {
        final boolean[] initial = {true};
        listDialog.setOnWheelActionListener(new SelectDialog.SelectListener() {
            @Override
            public void onConfirm(int index) {
                ScrollInfo scrollInfo = ListPager.getGradeScrollInfo();
                if (scrollInfo.isInitDialogFlag() || initial[0]) {
                    listDialog.setSelectedIndex(scrollInfo.getSelectedIndex());
                    scrollInfo.setInitDialogFlag(false);
                    initial[0] = false;
                } else {
                    ListPager.sendInstallerChosen(false, "", messageHandler);

                    ListPager.selectGrade(index, ListPager.getLoginUserId(),
                            getContext(), recyclerView, totalText, countText, messageHandler);

                    ListPager.sendSelectedIndex(index, messageHandler);
                    ListPager.sendSearchText("", messageHandler);
                    ListPager.sendSearchType(ListPager.getSearchScrollInfo().getSelectedIndex(), messageHandler);
                    requestPostData();

                    ListPager.syncSearchState();
                }
            }

            @Override
            public void onCancel() {
            }
        });

        ScrollInfo info = ListPager.getGradeScrollInfo();
        listDialog.setItems(info.getShowList());
        listDialog.setSelectedIndex(info.getSelectedIndex());

        listDialog.show();
    }

    /**
     * Handles the taps on the list header rows through one debounced listener. A
     * NullPointerException from any branch is caught, and only the class name is logged.
     */
    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onDebouncedClick(View v) {
            long startTime;
            long costTime;
            try {
                switch (v.getId()) {
                    case R.id.layout_list_select:
                        showListDialog();
                        break;
                    case R.id.layout_list_sort:
                        showSortDialog();
                        break;
                    case R.id.edit_list_search:
                    case R.id.img_list_search:
                    case R.id.layout_list_search:
                        // The timing covers only building the intent and the
                        // startActivityForResult call, not the new screen's startup.
                        startTime = System.currentTimeMillis();

                        Intent searchIntent = new Intent(getContext(), ListSearchPageActivity.class);
                        // Sends the last search info with the current search field text plus the
                        // search history, using request code 0.
                        SearchCommunicateInfo sendInfo = ListPager.getLastSearchInfo();
                        sendInfo.setSearchTypeText(searchEdit.getText().toString());
                        searchIntent.putExtra("communicateInfo", sendInfo);
                        searchIntent.putStringArrayListExtra("historyInfo",
                                (ArrayList<String>) ListPager.getSearchOptions());
                        startActivityForResult(searchIntent, 0);

                        costTime = System.currentTimeMillis() - startTime;
                        Log.d(TAG, "onClick: ListFragment to ListSearchPageActivity:" + costTime);
                        break;
                    case R.id.layout_list_function:
                        startTime = System.currentTimeMillis();

                        // Same info without history, using request code 1; onActivityResult
                        // handles both codes alike.
                        Intent intent = new Intent(getContext(), ListFunctionMainActivity.class);
                        SearchCommunicateInfo communicateInfo = ListPager.getLastSearchInfo();
                        communicateInfo.setSearchTypeText(searchEdit.getText().toString());
                        intent.putExtra("communicateInfo", communicateInfo);
                        startActivityForResult(intent, 1);

                        costTime = System.currentTimeMillis() - startTime;
                        Log.d(TAG, "onClick: ListFragment to ListFunctionMainActivity:" + costTime);
                        break;
                    case R.id.layout_list_title:
                        infoDialog.show();
                        break;
                    default:
                        break;
                }
            } catch (NullPointerException e) {
                Log.e(TAG, getClass().getName());
            }
        }
    };

    /**
     * Sets up the image loader under "userLogo" and attaches a LoadMoreScrollListener holding the
     * shared ImageLoader. It is called from initView and again each time the fragment is shown.
     */
    private void setupScrollListener() {
        ImageLoaderHelper.initImageLoader(getContext(), "userLogo");
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true));
    }

    /**
     * Jumps to the row, then uses the position as the pixel offset as well; for 0 this places row
     * 0 flush at the top.
     */
    void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, position);
    }

    /**
     * Returns the adapter position of the last laid-out child, used as the last visible row.
     */
    int getLastVisiblePosition() {
        View lastVisibleItem = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        return recyclerView.getChildLayoutPosition(lastVisibleItem);
    }

    /**
     * Scrolls by the attached child's top when the target is attached, otherwise delegates. For
     * example, with rows 10 to 20 attached, index 0 is outside and uses smoothScrollToPosition(0).
     * With rows 0 to 8, newIndex is 0 and the vertical distance is row 0's top.
     */
    void smoothScrollToIndex(int index) {
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        if (index < firstItem || index > lastItem) {
            recyclerView.smoothScrollToPosition(index);
        } else {
            int newIndex = index - firstItem;
            if (newIndex >= 0 && newIndex < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(newIndex).getTop();
                recyclerView.smoothScrollBy(index, top);
            }
        }
    }

    /**
     * Only RESULT_OK results are used, from either request code. The returned info is forwarded as
     * code 5, so it is handled on the handler like other updates.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            SearchCommunicateInfo back = data.getParcelableExtra("communicateInfo");
            Message message = Message.obtain();
            message.what = 5;
            Bundle bundle = new Bundle();
            bundle.putParcelable("sendInfo", back);
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated and fully initialised on every call.
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registerRefreshReceiver.
        localBroadcastManager.unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setupScrollListener();
            ListPager.sendInstallerChosen(ListPager.hasHistory(), "", messageHandler);
        } else {
            notifyMainInactive();
        }
    }

    /**
     * Returns the list to grade 0, clears the installer choice and search text, and resends the
     * stored indexes. It then shows the sort row through code 17 and reloads; each update is
     * queued on the handler in the order sent.
     */
    public void resetListState() {
        ListPager.sendInstallerChosen(false, "", messageHandler);

        ScrollInfo info = ListPager.getGradeScrollInfo();
        ListPager.selectGrade(0, ListPager.getLoginUserId(),
                getContext(), recyclerView, totalText, countText, messageHandler);

        ListPager.sendSelectedIndex(info.getSelectedIndex(), messageHandler);
        ListPager.sendSearchText("", messageHandler);
        ListPager.sendSearchType(ListPager.getSearchScrollInfo().getSelectedIndex(), messageHandler);

        Message message = Message.obtain();
        message.what = 17;
        Bundle bundle = new Bundle();
        bundle.putBoolean("status", true);
        message.setData(bundle);
        messageHandler.sendMessage(message);

        requestPostData();
    }
}
