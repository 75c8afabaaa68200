/*
 * Shows the grid profiles read from the ECU as a paged list on the left and the parameters of the
 * chosen profile on the right, and sends a set command from the action bar. Each page is fetched
 * on a worker thread with command "01". The reply arrives in messageHandler as message 0, which
 * appends one row per record to gridItems and a matching parameter map to gridDetailMaps at the
 * same index. Pull-to-refresh goes back to page 1, and load-more fetches the next page until
 * pageCount is passed. The set button sends command "05", and its reply comes back as message 1.
 */
package com.lorsator.installertool.ecuModel.setting.gridProfile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.ActivityCollector;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.lorsator.installertool.ecuModel.myView.ActionBarByEcu;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GridProfileDataActivityByEcu extends BaseActivityByEcu {
    private ActionBarByEcu actionBar;
    private ListView gridListView;
    private ListView detailListView;
    private GridProfileListAdapter gridAdapter;
    private GridProfileDetailAdapter detailAdapter;
    /**
     * Passed as-is to every command sent from this screen; this class never adds entries to it.
     */
    private List<Map<String, Object>> requestParams = new ArrayList<>();
    private List<Map<String, Object>> gridItems = new ArrayList<>();//檔號
    private List<Map<String, Object>> detailItems = new ArrayList<>();//檔案參數
    /**
     * Kept parallel to gridItems, so index i holds the parameters of row i. Each value is stored
     * as "value,position" so showGridDetails can split it back.
     */
    private List<Map<String, Object>> gridDetailMaps = new ArrayList<>();//每個檔號對應的多個檔案參數
    private List<Map<String, Object>> responseData = new ArrayList<>();
    private RefreshLayout refreshLayout;//下拉刷新
    private RefreshLayout loadMoreLayout;//加載更多
    private String searchKey = "";
    private String sortKey = "";
    /**
     * Total number of pages, taken from the last reply's "allnum" at ten records per page.
     */
    private int pageCount = 1;
    /**
     * Next page to request. It starts at 1 and goes up by one after each reply that is not an
     * error, so after page N is loaded it holds N+1.
     */
    private int currentPage = 1;

    //獲取GridProfile
    private void loadGridPage() {
        // The command runs on a worker thread. The result is handed back in the message and
        // copied into responseData on the main thread when message 0 arrives, so the UI is only
        // touched from the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EcuDataLoader dh = new EcuDataLoader();
                Message msg = messageHandler.obtainMessage();
                msg.obj = dh.sendGridProfileCommand("01", currentPage, requestParams, searchKey, sortKey);
                msg.what = 0;
                messageHandler.sendMessage(msg);
            }
        }).start();
    }

    private void initRefreshLayouts() {
        refreshLayout = (RefreshLayout) findViewById(R.id.pull_refresh_layout);
        loadMoreLayout = (RefreshLayout) findViewById(R.id.load_refresh_layout);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        // Load-more is handled by the separate loadMoreLayout, so this layout only does
        // pull-to-refresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                refreshLayout.autoRefresh();
                // Going back to page 1 and emptying both parallel lists makes the next reply
                // replace the list instead of adding to it. Auto load-more is switched back on
                // because the last page may have turned it off.
                currentPage = 1;
                gridItems.clear();
                gridDetailMaps.clear();
                gridAdapter.notifyDataSetChanged();
                loadMoreLayout.setEnableAutoLoadMore(true);

                loadGridPage();
            }
        });
        loadMoreLayout.setRefreshFooter(new ClassicsFooter(this));
        loadMoreLayout.setEnableLoadMoreWhenContentNotFull(true);
        loadMoreLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // currentPage is the next page to fetch, so this holds while currentPage <=
                // pageCount. For example, allnum 25 gives pageCount 3; after pages 1 to 3 are
                // loaded, currentPage is 4 and the else branch ends paging.
                if (currentPage < pageCount + 1) {
                    loadMoreLayout.autoLoadMore();
                    loadGridPage();
                } else {
                    loadMoreLayout.finishLoadMore();
                    Toast.makeText(GridProfileDataActivityByEcu.this, R.string.last_page_use_up, Toast.LENGTH_SHORT).show();
                    loadMoreLayout.setEnableAutoLoadMore(false);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Lets the layout extend under the status bar.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_grid_profile_data_ecu);
        initViews();
    }

    private void initViews() {
        actionBar = findViewSafe(R.id.action_bar_grid_profile_data_activity_ecu);
        gridListView = findViewById(R.id.apsystems_grid_profile_data_listView);
        detailListView = findViewById(R.id.apsystems_grid_profile_detail_listView);

        actionBar.setNextNeed(true);
        actionBar.setNextName(R.string.set);
        // Registers this screen with the shared ActivityCollector.
        ActivityCollector.getInstance().addActivity(this);
        actionBar.setNextOnClickListener(new ActionBarByEcu.OnNextClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the set button so it cannot be pressed again until message 1 brings it
                // back.
                actionBar.setNextNeed(false);
                Thread thread = new Thread(new Runnable() {
                    Message msg = new Message();
                    @Override
                    public void run() {
                        EcuDataLoader dh = new EcuDataLoader();
                        // Command "05" is the set request, and its reply is handled as message 1.
                        msg.obj = dh.sendGridProfileCommand("05", currentPage, requestParams, searchKey, sortKey);
                        msg.what = 1;
                        messageHandler.sendMessage(msg);
                    }
                });
                thread.start();
            }
        });
        gridAdapter = new GridProfileListAdapter(GridProfileDataActivityByEcu.this, gridItems,
                R.layout.listview_apsystems_grid_profile_according_to_data_item, null, null);
        gridListView.setAdapter(gridAdapter);

        detailAdapter = new GridProfileDetailAdapter(GridProfileDataActivityByEcu.this, detailItems,
                R.layout.listview_apsystems_grid_profile_according_to_data_detail_item, null, null);
        detailListView.setAdapter(detailAdapter);

        initRefreshLayouts();
        // Starts from empty lists and shows the loading dialog, which message 0 dismisses when the
        // first page arrives.
        gridItems.clear();
        gridDetailMaps.clear();
        showLoadingDialog(GridProfileDataActivityByEcu.this);
        loadGridPage();

        gridListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                gridAdapter.setSelectedPosition(position);
                // Invalidating redraws every row, so the old highlight clears and the new one
                // shows.
                gridAdapter.notifyDataSetInvalidated();
                showGridDetails(position);
            }
        });
    }

    //根據選中的Grid file 開啟對應詳情的頁面
    private void showGridDetails(int position) {
        Set set;
        Iterator iterator;

        // Rebuilds the right-hand list from the entry at position in gridDetailMaps. Each stored
        // "value,position" string is split so that "item" gets the position and the parameter name
        // maps to its value; for example, key "a" with "230,0" becomes {item: "0", a: "230"}. Rows
        // come out in the map's iteration order, and "item" carries the position counted when the
        // reply was parsed.
        detailItems.clear();
        set = gridDetailMaps.get(position).entrySet();
        iterator = set.iterator();

        while (iterator.hasNext()) {
            Map<String, Object> map = new HashMap<>();
            Map.Entry mapEntry = (Map.Entry) iterator.next();
            String key = (String) mapEntry.getKey();
            String str = mapEntry.getValue().toString();
            String[] item = str.split(",");
            map.put("item", item[1]);
            map.put(key, item[0]);
            detailItems.add(map);
        }

        // A new adapter is bound on each selection instead of notifying the old one.
        detailAdapter = new GridProfileDetailAdapter(GridProfileDataActivityByEcu.this, detailItems,
                R.layout.listview_apsystems_grid_profile_according_to_data_detail_item, null, null);
        detailListView.setAdapter(detailAdapter);
    }

    /**
     * Created with the activity, so the callback runs on the main thread that creates it. Both
     * worker threads report here: message 0 carries a page and message 1 carries the set reply.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(android.os.Message msg) {
            Toast toast;
            Map<String, Object> map;
            Map<String, Object> gridParametersMap;
            // Both cases read the reply from msg.obj. Null means there is no usable reply, and an
            // empty list is ignored.
            responseData = (List<Map<String, Object>>) msg.obj;
            switch (msg.what) {
                case 0:
                    dismissLoadingDialog();

                    // Stops whichever spinner started this load, refresh or load-more.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    if (loadMoreLayout.isLoading()) {
                        loadMoreLayout.finishLoadMore();
                    }
                    if (null != responseData) {
                        if (responseData.isEmpty()) {
                            break;
                        }
                        // A first record whose "uid" is "error_ecuid" marks an error reply; any
                        // other value means the page counts as loaded.
                        if (!responseData.get(0).get("uid").equals("error_ecuid")) {
                            currentPage++;
                            // Ten records per page, rounded up: allnum 30 gives 3 pages and allnum
                            // 31 gives 4.
                            if (Integer.parseInt(String.valueOf(responseData.get(0).get("allnum"))) % 10 == 0) {
                                pageCount = Integer.parseInt(String.valueOf(responseData.get(0).get("allnum"))) / 10;
                            } else {
                                pageCount = Integer.parseInt(String.valueOf(responseData.get(0).get("allnum"))) / 10 + 1;
                            }
                            for (int i = 0; i < responseData.size(); i++) {
                                // x counts only the parameters kept from this record, so positions
                                // run 0, 1, 2 in entry order, skipping allnum, ty and uid.
                                int x = 0;
                                map = new HashMap<>();
                                gridParametersMap = new HashMap<>();
                                map.put("uid", responseData.get(i).get("uid"));
                                for (Map.Entry entry : responseData.get(i).entrySet()) {
                                    String key = (String) entry.getKey();
                                    Object value = entry.getValue();
                                    if (!key.equals("allnum") && !key.equals("ty") && !key.equals("uid")) {
                                        gridParametersMap.put(key, value + "," + String.valueOf(x));
                                        x++;
                                    }
                                }
                                // Both lists grow together, so row i and its parameters share an
                                // index.
                                gridItems.add(map);
                                gridDetailMaps.add(gridParametersMap);
                            }
                            gridAdapter.notifyDataSetChanged();

                            //鎖定選中
                            if (gridListView.getSelectedItemPosition() == -1 && gridDetailMaps.size() > 0) {
                                gridAdapter.setSelectedPosition(0);
                                showGridDetails(0);
                            }
                        } else {
                            toast = Toast.makeText(GridProfileDataActivityByEcu.this, R.string.error_ecuid, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else {
                        toast = Toast.makeText(GridProfileDataActivityByEcu.this, R.string.response_date_error, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
                case 1:
                    // Brings back the set button that was hidden when the command was sent.
                    actionBar.setNextNeed(true);
                    if (null != responseData) {
                        if (responseData.isEmpty()) break;
                        // The set reply gives its result in the first record's "ty". Values other
                        // than these two show no toast.
                        if (responseData.get(0).get("ty").equals("error_ecuid")) {
                            showToastRes(R.string.error_ecuid);
                        } else if (responseData.get(0).get("ty").equals("set_success")) {
                            showToastRes(R.string.success);
                        }
                    } else {
                        showToastRes(R.string.response_date_error);
                    }
                    break;
            }

            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
