/*
 * Holds the state of a paged list screen in static fields and drives it through an Android
 * Handler. The screen shows either end users (grade 0) or installers (grade 1). initList or
 * selectGrade picks a ListController and an adapter. loadPage posts a page request and returns the
 * rows in a message whose what equals the load status, and the host passes them to applyPageResult
 * to replace or append rows. Clicking an installer saves a snapshot of the current list in
 * pageHistory and switches to the end-user list for that installer; a later applyPageResult with
 * any other status restores and pops it. initList must run first, because the other methods
 * dereference listFactory and the adapters it creates.
 */
package com.lorsator.installertool.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.adapter.holder.InstallerAdapter;
import com.lorsator.installertool.adapter.holder.UserAdapter;
import com.lorsator.installertool.list.controller.InstallerListController;
import com.lorsator.installertool.list.controller.UserListController;
import com.lorsator.installertool.list.controller.api.ListController;
import com.lorsator.installertool.listeners.callbacks.ResultCallback;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.util.FormUtils;
import com.lorsator.installertool.util.GsonHelper;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.po.FullUser;
import com.lorsator.installertool.po.list.FullPageInstallerModel;
import com.lorsator.installertool.po.list.FullPageUserModel;
import com.lorsator.installertool.po.list.InstallerAdapterInfo;
import com.lorsator.installertool.po.list.PageInstallerModel;
import com.lorsator.installertool.po.list.PageUserModel;
import com.lorsator.installertool.po.list.ScrollInfo;
import com.lorsator.installertool.po.list.ScrollSelectorInfo;
import com.lorsator.installertool.po.list.SearchCommunicateInfo;
import com.lorsator.installertool.po.list.UserAdapterInfo;
import com.lorsator.installertool.view.UltimateRefreshView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListPager {
    private static final String logTag = "f";
    /**
     * Key into searchOptionsByType. initList switches on it: 2 builds the installer list, 0 and 3
     * only show a toast, and any other value builds the user list.
     */
    private static int selectedType;// 当前类型
    /**
     * Grade of the list on screen: 0 is end users and 1 is installers. In every switch in this
     * class, 2 and 3 only show a toast. It chooses the endpoint, page model, adapter and search
     * options.
     */
    private static int selectedGrade;// 当前等级
    /**
     * Set together with selectedUserId by setLoginUserId. Here it is only read for log output.
     */
    private static String loginUserId;// 登录用户ID
    /**
     * User id passed to listFactory.load. It starts as the login user, and selectGrade replaces it
     * with the id of the clicked installer.
     */
    private static String selectedUserId; // 当前查询条件
    /**
     * Maps a type index to its ordered list of grade ids. It is built by
     * FormUtils.buildDefaultGroups in initList, and refreshGradeSelector turns the current type's
     * list into gradeScrollInfo.
     */
    private static Map<Integer, List<Integer>> searchOptionsByType;
    /**
     * Maps a grade to a list of maps from query key to display label. rebuildSearchOptions
     * flattens the current grade's list into searchScrollInfo.
     */
    private static Map<Integer, List<Map<String, String>>> searchOptionsByGrade;//等级查询选择配置
    /**
     * Grade selector. refreshGradeSelector replaces it with a new object; sendSelectedIndex and
     * selectGrade write its selected index.
     */
    private static ScrollInfo gradeScrollInfo = new ScrollInfo();
    /**
     * Search field selector. rebuildSearchOptions and applySearch replace it. sendSearchText uses
     * the entry at its selected index as the query key.
     */
    private static ScrollInfo searchScrollInfo = new ScrollInfo();//搜索待选信息

    /**
     * Result of listFactory.fillSearchInfo, stored by syncSearchState and applySearch and read
     * through getLastSearchInfo.
     */
    private static SearchCommunicateInfo lastSearchInfo = new SearchCommunicateInfo();//最后一次搜索条件

    /**
     * 存放原始数据(页面数据，总数等)
     */
    private static final List<Map<String, Object>> pageHistory = new ArrayList<>();
    /**
     * Replaced with a new controller on each switch to grade 0 or 1. It supplies the page models,
     * shown fields, query params and search history used below.
     */
    private static ListController listFactory;
    /**
     * The same list object is handed to userAdapter.setData, so applyPageResult changes it in
     * place. A new list is made on each switch to the user grade.
     */
    private static ArrayList<UserAdapterInfo> userRows;
    private static UserAdapter userAdapter;
    /**
     * Also stored by reference in pageHistory snapshots. A click makes a new list for the next
     * grade, so the snapshot keeps the earlier rows unchanged.
     */
    private static ArrayList<InstallerAdapterInfo> installerRows;
    private static InstallerAdapter installerAdapter;
    /**
     * Page count from the last successful response. It is null until then, and again after a
     * failure or a grade switch, so loadPage does not block next-page requests while it is
     * unknown.
     */
    private static Integer pageCount = null;
    /**
     * One-based page number sent in the page model. Status 1 in loadPage resets it, and status 2
     * increments it.
     */
    private static int pageNow = 1;
    /**
     * 切换客户等级查询条件展示
     */
    private static boolean showSelectedType = false;
    /**
     * Passed to the adapter constructors, so a change only affects adapters built after it, as
     * does returnEnabled.
     */
    private static boolean flashEnabled = false;
    private static boolean returnEnabled = false;
    /**
     * 是否可点击客户进入列表
     */
    private static boolean clickDisabled = false;

    /**
     * 记录最后点击的安装商的position
     */
    private static String selectedPosition = "";


    /**
     * Posts message 0 with the string under "total". Callers pass a count from a response, "--"
     * after a failure, or the text saved in a snapshot.
     */
    public static void sendTotalCount(String total0, Handler handler) {
        Message msg = Message.obtain();
        msg.what = 0;
        Bundle data = new Bundle();
        data.putString("total", total0);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Same as sendTotalCount, but posts message 6 for the second count, which responses fill from
     * the page total.
     */
    public static void sendBallTotalCount(String total1, Handler handler) {
        Message msg = Message.obtain();
        msg.what = 6;
        Bundle data = new Bundle();
        data.putString("total", total1);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Posts 14 with the installer name when chosen is true, and 15 with no data otherwise. A null
     * Boolean throws when unboxed.
     */
    public static void sendInstallerChosen(Boolean chosen, String installerName, Handler handler) {
        Message msg = Message.obtain();
        if (chosen) {
            msg.what = 14;
            Bundle data = new Bundle();
            data.putString("installerName", installerName);
            msg.setData(data);
        } else {
            msg.what = 15;
        }
        handler.sendMessage(msg);
    }

    /**
     * Stores the index in the current gradeScrollInfo before posting message 8, so later reads of
     * the selector agree with the message.
     */
    public static void sendSelectedIndex(int index, Handler handler) {
        gradeScrollInfo.setSelectedIndex(index);
        Message msg = Message.obtain();
        msg.what = 8;
        Bundle data = new Bundle();
        data.putInt("index", index);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Reads the label from showList at index, so an index outside the current search options
     * throws. It then records the index and posts message 3 with the label.
     */
    public static void sendSearchType(int index, Handler handler) {
        String searchType = searchScrollInfo.getShowList().get(index);
        searchScrollInfo.setSelectedIndex(index);
        Message msg = Message.obtain();
        msg.what = 3;
        Bundle data = new Bundle();
        data.putString("searchType", searchType);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Uses the selected search field's info as the query key. For example, if the selected entry's
     * info is k, the controller receives {k: searchText}. The click handlers pass an empty string
     * here after switching lists.
     */
    public static void sendSearchText(String searchText, Handler handler) {
        //存储搜索的搜索项+文本
        ScrollSelectorInfo scrollSelectorInfo = searchScrollInfo.getInfoList().get(searchScrollInfo.getSelectedIndex());
        Map<String, Object> searchQueryMap = new HashMap<>();
        searchQueryMap.put(scrollSelectorInfo.getInfo(), searchText);
        listFactory.updateQueryParams(searchQueryMap);

        // The controller is updated before message 4 is posted, so a load started on that message
        // already sees the new query.
        Message msg = Message.obtain();
        msg.what = 4;
        Bundle data = new Bundle();
        data.putString("searchText", searchText);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Posts message 7 with no data. loadPage sends it before each request it actually makes.
     */
    public static void sendLoadingStart(Handler handler) {
        Message msg = Message.obtain();
        msg.what = 7;
        handler.sendMessage(msg);
    }

    /**
     * Pushes a new empty FullUser onto BaseApplication, then starts MainActivity for userId.
     */
    public static void restartAsUser(String userId, Handler handler, Context context) {
        BaseApplication.pushUser(new FullUser());
        MainActivity.start(context, userId);
    }

    /**
     * Resets the screen for selectedType: it clears the snapshot stack, rebuilds both option maps,
     * builds the matching controller and adapter, then rebuilds the selectors and search state.
     * setSelectedType, setLoginUserId and the flag setters must be called first, because their
     * values are read here.
     */
    public static void initList(Context context, RecyclerView popupWindow,
                                TextView recyclerViewTotal, TextView ballCountText, Handler handler) {
        // Snapshots from an earlier screen would otherwise be restored onto the new list.
        pageHistory.clear();
        popupWindow.setLayoutManager(new LinearLayoutManager(context));
        searchOptionsByType = FormUtils.buildDefaultGroups();
        searchOptionsByGrade = FormUtils.buildFieldGroups(context);
        // Only type 2 gives installers here. Types 0 and 3 create no controller or adapter, so
        // those must already exist from an earlier call.
        switch (selectedType) {
            case 3:
                Toast.makeText(context, context.getResources().getString(R.string.jump), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                listFactory = new InstallerListController();
                // The installer grade is fixed at 1, whatever the type's grade list holds.
                selectedGrade = 1;
                listFactory.load(selectedUserId, selectedGrade);
                installerRows = new ArrayList<>();
                installerAdapter = new InstallerAdapter(flashEnabled, returnEnabled);
                installerAdapter.setVisibleFields(getFactoryParams());
                installerAdapter.setData(installerRows, 1);
                // When clicks are disabled, no listener is set and installer rows do nothing when
                // tapped.
                if (!clickDisabled) {
                    installerAdapter.setOnItemClickListener(new ResultCallback() {
                        @Override
                        public void onResult(Map<String, String> queryParams, int index) {
                            // Posts the loading message first, then snapshots the current
                            // installer page before selectGrade replaces installerRows and the
                            // adapter.
                            sendLoadingStart(handler);
                            Map<String, Object> poolMap = new HashMap<>(); // 信息池,加入当前页所需数据
                            poolMap.put("nowSelectGrade", selectedGrade);// 当前所处级别
                            poolMap.put("dataList", installerRows);// 当前实显列表
                            // The totals are taken from the TextViews as displayed, so restoring
                            // the snapshot shows exactly the text that was on screen.
                            poolMap.put("totalCount", recyclerViewTotal.getText().toString());// 当前总数菜单
                            poolMap.put("ballTotalCount", ballCountText.getText().toString());// 当前泡泡总数菜单
                            pageHistory.add(poolMap);
                            // The clicked row's position, kept for getSelectedPosition after
                            // returning to this list.
                            selectedPosition = queryParams.get("position");
                            // Finds the first position in this type's grade list whose id is 0.
                            // For example, [1, 0] gives 1. If there is no 0, the position stays 0.
                            List<Integer> currentTypeList = searchOptionsByType.get(selectedType);
                            int grade = 0;
                            for (int i = 0; i < currentTypeList.size(); i++) {
                                if (currentTypeList.get(i) == 0) {
                                    grade = i;
                                    break;
                                }
                            }
                            sendInstallerChosen(true, queryParams.get("name"), handler);

                            // Switches to the grade at that position for the clicked installer's
                            // user id. This builds the new list and resets paging before the
                            // messages below.
                            selectGrade(grade, queryParams.get("userId"), context, popupWindow,
                                    recyclerViewTotal, ballCountText, handler);

                            // These run after selectGrade has rebuilt the selectors. They send the
                            // grade position, clear the search text and query, and send the label
                            // of the current search field.
                            sendSelectedIndex(grade, handler);
                            sendSearchText("", handler);
                            sendSearchType(getSearchScrollInfo().getSelectedIndex(), handler);

                            // Finally posts 17 with status false, then 16 with needPostDataFlag
                            // true, in that order.
                            Message message = Message.obtain();
                            message.what = 17;
                            Bundle data = new Bundle();
                            data.putBoolean("status", false);
                            message.setData(data);
                            handler.sendMessage(message);

                            Message message1 = Message.obtain();
                            message1.what = 16;
                            Bundle data1 = new Bundle();
                            data1.putBoolean("needPostDataFlag", true);
                            message1.setData(data1);
                            handler.sendMessage(message1);
                        }
                    });
                }
                popupWindow.setAdapter(installerAdapter);
                break;
            case 0:
                selectedGrade = 0;
                Toast.makeText(context, context.getResources().getString(R.string.jump), Toast.LENGTH_SHORT).show();
                break;
            default:
                // User rows do not switch lists here. A click only posts message 11 with the row's
                // userId, so the host decides what follows.
                listFactory = new UserListController();
                selectedGrade = 0;
                listFactory.load(selectedUserId, selectedGrade);
                userRows = new ArrayList<>();
                userAdapter = new UserAdapter(flashEnabled, returnEnabled);
                userAdapter.setVisibleFields(getFactoryParams());
                userAdapter.setData(userRows, 1);
                userAdapter.setOnItemClickListener(new ResultCallback() {
                    @Override
                    public void onResult(Map<String, String> queryParams, int index) {
                        Message msg = Message.obtain();
                        msg.what = 11;
                        Bundle data = new Bundle();
                        data.putString("userId", queryParams.get("userId"));
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                });
                popupWindow.setAdapter(userAdapter);
                break;
        }
        // The order matters: the grade selector reads searchOptionsByType, rebuildSearchOptions
        // reads the selectedGrade set above, and syncSearchState reads the new searchScrollInfo.
        refreshGradeSelector(context);//刷新客户/安装商等级选择
        rebuildSearchOptions();//刷新搜索
        syncSearchState();
        // listFactory is dereferenced here, so it must be set by this call or an earlier one.
        Log.d(logTag, "nowSelectGrade：" + selectedGrade +
                ";loginUserId：" + loginUserId +
                ";listFactory:" + listFactory.getListType() +
                ";pageNow:" + pageNow +
                ";pageCount:" + pageCount +
                ";showSelectedTypeFlag:" + showSelectedType
        );
    }

    /**
     * True while an installer click has saved a snapshot that has not yet been restored. For
     * example, it returns true after one click and false after the restore.
     */
    public static boolean hasHistory() {
        return pageHistory.size() > 0;
    }

    /**
     * Set by refreshGradeSelector: true when the current type lists more than one grade.
     */
    public static boolean isShowSelectedType() {
        return showSelectedType;
    }

    /**
     * gradeIndex is a position in gradeScrollInfo, not a grade. The id stored at that position
     * picks the list, and an out-of-range position throws. For ids 2 and 3 only a toast is shown,
     * but paging and selectors are still reset.
     */
    public static void selectGrade(int gradeIndex, String userId,
                                   Context context, RecyclerView popupWindow,
                                   TextView recyclerViewTotal, TextView ballCountText, Handler handler) {

        gradeScrollInfo.setSelectedIndex(gradeIndex);//当前索引
        // For example, with selector ids [1, 0], position 1 gives grade 0 and the user list.
        int grade = gradeScrollInfo.getInfoList().get(gradeIndex).getId();
        // Stored before the switch, so the controller loaded below queries for this user.
        selectedUserId = userId;// 当前条件文本
        switch (grade) {
            case 3:
                Toast.makeText(context, context.getResources().getString(R.string.jump), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(context, context.getResources().getString(R.string.jump), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                listFactory = new InstallerListController();
                // The id is 1 in this branch, so this sets the installer grade.
                selectedGrade = grade;
                listFactory.load(selectedUserId, selectedGrade);
                installerRows = new ArrayList<>();
                // 显示列表mAdapter
                installerAdapter = new InstallerAdapter(flashEnabled, returnEnabled);
                installerAdapter.setVisibleFields(getFactoryParams());
                installerAdapter.setData(installerRows, 1);
                if (!clickDisabled) {
                    // Same installer click flow as in initList: save a snapshot, switch to the
                    // grade-0 position for the clicked user, then post the follow-up messages.
                    installerAdapter.setOnItemClickListener(new ResultCallback() {
                        @Override
                        public void onResult(Map<String, String> queryParams, int index) {
                            sendLoadingStart(handler);
                            Map<String, Object> poolMap = new HashMap<>(); // 信息池,加入当前页所需数据
                            poolMap.put("nowSelectGrade", selectedGrade);// 当前所处级别
                            poolMap.put("dataList", installerRows);// 当前实显列表
                            poolMap.put("totalCount", recyclerViewTotal.getText().toString());// 当前总数菜单
                            poolMap.put("ballTotalCount", ballCountText.getText().toString());// 当前泡泡总数菜单
                            pageHistory.add(poolMap);
                            selectedPosition = queryParams.get("position");
                            List<Integer> currentTypeList = searchOptionsByType.get(selectedType);
                            // Finds the first position in the type's grade list whose id is 0,
                            // defaulting to 0. It is named gradeIndex because it is passed back
                            // into selectGrade as a position.
                            int gradeIndex = 0;
                            for (int i = 0; i < currentTypeList.size(); i++) {
                                if (currentTypeList.get(i) == 0) {
                                    gradeIndex = i;
                                    break;
                                }
                            }
                            sendInstallerChosen(true, queryParams.get("name"), handler);

                            // Recursive call. It replaces installerRows and the adapter, so the
                            // snapshot above keeps the old list.
                            selectGrade(gradeIndex, queryParams.get("userId"), context, popupWindow,
                                    recyclerViewTotal, ballCountText, handler);

                            sendSelectedIndex(gradeIndex, handler);
                            sendSearchText("", handler);
                            sendSearchType(getSearchScrollInfo().getSelectedIndex(), handler);

                            Message message = Message.obtain();
                            message.what = 17;
                            Bundle data = new Bundle();
                            data.putBoolean("status", false);
                            message.setData(data);
                            handler.sendMessage(message);

                            Message message1 = Message.obtain();
                            message1.what = 16;
                            Bundle data1 = new Bundle();
                            data1.putBoolean("needPostDataFlag", true);
                            message1.setData(data1);
                            handler.sendMessage(message1);
                        }
                    });
                }
                popupWindow.setAdapter(installerAdapter);
                break;
            default:
                // Any id other than 1, 2 or 3 shows the user list, and selectedGrade is set to 0
                // here rather than to the id.
                listFactory = new UserListController();
                selectedGrade = 0;
                listFactory.load(selectedUserId, selectedGrade);
                userRows = new ArrayList<>();
                // 显示列表mAdapter
                userAdapter = new UserAdapter(flashEnabled, returnEnabled);
                userAdapter.setVisibleFields(getFactoryParams());
                userAdapter.setData(userRows, 1);
                userAdapter.setOnItemClickListener(new ResultCallback() {
                    @Override
                    public void onResult(Map<String, String> queryParams, int index) {
                        Message msg = Message.obtain();
                        msg.what = 11;
                        Bundle data = new Bundle();
                        data.putString("userId", queryParams.get("userId"));
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                });
                popupWindow.setAdapter(userAdapter);
        }
        // The new list's page count is unknown, so the next loadPage must not compare against the
        // old list's count.
        pageCount = null;
        pageNow = 1; //归位
        // Rebuilding here makes the search options match the grade just chosen.
        refreshGradeSelector(context);//刷新客户/安装商等级选择
        rebuildSearchOptions();//刷新搜索框
        syncSearchState();//同步搜索框条件
    }

    /**
     * 加载某页数据
     *
     * @param status 1：第一页加载，2：加载下一页
     */
    public static void loadPage(int status, Context context, Handler handler) {
        // Any status other than 1 or 2 leaves pageNow unchanged and requests the current page
        // again.
        switch (status) {
            case 1:
                pageNow = 1;
                break;
            case 2:
                pageNow++;
                break;
        }
        // The first page is always requested. Once pageCount is known, asking for a later page
        // past it sends message 10 and makes no request.
        // For example, with pageCount 3, a fourth "next" stops here.
        if (pageNow > 1 && pageCount != null && pageNow > pageCount) {
            Message msg1 = Message.obtain();
            msg1.what = 10;
            handler.sendMessage(msg1);
            return;
        } else {
            sendLoadingStart(handler);
        }
        // The request body holds the page model as JSON and a local timestamp. The page model is
        // built after pageNow has been updated above.
        Map<String, Object> param = new HashMap<>();
        String pageModel = buildPageModel(context);
        param.put("pageModel", pageModel);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//时间戳格式
        param.put("timestamp", sdf.format(new Date()));
        Log.d(logTag, "nowSelectGrade:" + selectedGrade + ";pageModelString ======" + pageModel);

        // The endpoint and response type follow selectedGrade. Grades 2 and 3 only show a toast,
        // after the loading message has already been posted.
        switch (selectedGrade) {
            case 2:
                Toast.makeText(context, context.getResources().getString(R.string.jump), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(context, context.getResources().getString(R.string.jump), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                // Installer list request. The callback reports rows through the handler and
                // updates pageCount from the response.
                RequesterHolder.getInstance().postNoActivity("https://app.api.apsystemsema.com:9223/aps-api-web/api/view/registration/installer/getInstallerListBelowDistributor",
                        param, new DefaultResponseCallback<BaseData<FullPageInstallerModel>>() {
                            @Override
                            public void onFinish(String response) {
                            }

                            @Override
                            public Type getEntityType() {
                                return new TypeToken<BaseData<FullPageInstallerModel>>() {
                                }.getType();
                            }

                            // On a transport error it posts 300, clears pageCount, posts 9, then
                            // sends "--" for both counts.
                            @Override
                            public void onError(String errorMessage, int code) {
                                handler.sendEmptyMessage(300);
                                pageCount = null;
                                Message msg = Message.obtain();
                                msg.what = 9;
                                handler.sendMessage(msg);
                                updateCounts("--", "--");
                            }

                            @Override
                            public void onException(String response, Exception e) {
                                // Calls the base handling first, then reports the failure in the
                                // same way as onError.
                                super.onException(response, e);
                                handler.sendEmptyMessage(300);
                                pageCount = null;
                                Message msg = Message.obtain();
                                msg.what = 9;
                                handler.sendMessage(msg);
                                updateCounts("--", "--");
                            }

                            @Override
                            public void onSuccess(BaseData<FullPageInstallerModel> result) {
                                // The reply message's what is set to status (1 or 2), so the host
                                // can hand the rows back to applyPageResult with the same value to
                                // replace or append.
                                if (ResponseCodes.isSuccess(result.getCode())) {
                                    PageInstallerModel page = result.getData().getList();
                                    pageCount = page.getPageCount();
                                    Message message = Message.obtain();
                                    message.what = status;
                                    Bundle data = new Bundle();
                                    data.putString("role", "installer");
                                    data.putParcelableArrayList("rowList", page.getDataList());
                                    message.setData(data);
                                    handler.sendMessage(message);
                                    // The first count is the installer count, and the second is
                                    // the page total from the list.
                                    updateCounts(result.getData().getInstallerCount() + "", result.getData().getList().getTotal() + "");
                                } else {
                                    // If the response code is not a success, no rows are sent.
                                    // When data is present, the installer count is kept and the
                                    // second count shows "0".
                                    pageCount = null;
                                    Message msg2 = Message.obtain();
                                    msg2.what = 9;
                                    handler.sendMessage(msg2);
                                    if (result.getData() != null) {
                                        updateCounts(result.getData().getInstallerCount() + "", "0");
                                    } else {
                                        updateCounts("--", "--");
                                    }
                                }
                            }

                            // Sends both counts in order, then logs the state together with the
                            // load status.
                            private void updateCounts(String total0, String total1) {
                                sendTotalCount(total0, handler);
                                sendBallTotalCount(total1, handler);
                                Log.d(logTag, "nowSelectGrade：" + selectedGrade +
                                        ";loginUserId：" + loginUserId +
                                        ";listFactory:" + listFactory.getListType() +
                                        ";pageNow:" + pageNow +
                                        ";pageCount:" + pageCount +
                                        ";showSelectedTypeFlag:" + showSelectedType +
                                        ";total0:--total1:--status:" + status +
                                        ";role:" + "installer");
                            }
                        });
                break;
            case 0:
            default:
                // End-user list request for grade 0 and for any grade not handled above. It
                // follows the same success and failure paths as the installer request.
                RequesterHolder.getInstance().postNoActivity("https://app.api.apsystemsema.com:9223/aps-api-web/api/view/registration/user/getEndUserListBelowInstaller",
                        param, new DefaultResponseCallback<BaseData<FullPageUserModel>>() {

                            @Override
                            public void onFinish(String response) {
                            }

                            @Override
                            public Type getEntityType() {
                                return new TypeToken<BaseData<FullPageUserModel>>() {
                                }.getType();
                            }

                            @Override
                            public void onError(String errorMessage, int code) {
                                handler.sendEmptyMessage(300);
                                pageCount = null;
                                Message msg = Message.obtain();
                                msg.what = 9;
                                handler.sendMessage(msg);
                                updateCounts("--", "--");
                            }

                            @Override
                            public void onException(String response, Exception e) {
                                super.onException(response, e);
                                handler.sendEmptyMessage(300);
                                pageCount = null;
                                Message msg = Message.obtain();
                                msg.what = 9;
                                handler.sendMessage(msg);
                                updateCounts("--", "--");
                            }

                            @Override
                            public void onSuccess(BaseData<FullPageUserModel> result) {
                                if (ResponseCodes.isSuccess(result.getCode())) {
                                    PageUserModel page = result.getData().getList();
                                    pageCount = page.getPageCount();
                                    Message message = Message.obtain();
                                    message.what = status;
                                    Bundle data = new Bundle();
                                    data.putString("role", "user");
                                    data.putParcelableArrayList("rowList", page.getDataList());
                                    message.setData(data);
                                    handler.sendMessage(message);
                                    // The first count is the user count, and the second is the
                                    // page total.
                                    updateCounts(result.getData().getUserCount() + "", result.getData().getList().getTotal() + "");
                                } else {
                                    pageCount = null;
                                    Message msg2 = Message.obtain();
                                    msg2.what = 9;
                                    handler.sendMessage(msg2);
                                    if (result.getData() != null) {
                                        updateCounts(result.getData().getUserCount() + "", "0");
                                    } else {
                                        updateCounts("--", "--");
                                    }
                                }
                            }

                            // Unlike the installer variant, this also resends the current search
                            // field label between the two counts.
                            private void updateCounts(String total0, String total1) {
                                sendTotalCount(total0, handler);
                                sendSearchType(searchScrollInfo.getSelectedIndex(), handler);
                                sendBallTotalCount(total1, handler);
                                Log.d(logTag, "nowSelectGrade：" + selectedGrade +
                                        ";loginUserId：" + loginUserId +
                                        ";listFactory:" + listFactory.getListType() +
                                        ";pageNow:" + pageNow +
                                        ";pageCount:" + pageCount +
                                        ";showSelectedTypeFlag:" + showSelectedType +
                                        ";total0:--total1:--status:" + status +
                                        ";role:" + "user");
                            }
                        });
        }
    }

    /**
     * Status 1 replaces the current rows, 2 appends to them, and any other value restores the
     * latest snapshot. The rows are added to the same list the adapter holds, and the status is
     * passed on to setData.
     */
    public static void applyPageResult(int resultNow, Bundle data, Handler handler, Context context) {
        switch (resultNow) {
            case 1: // 直接替换原数据
            case 2: // 追加
                switch (selectedGrade) {
                    case 1:
                        // The list is cleared even if the page brings no rows, so an empty first
                        // page shows an empty list.
                        if (resultNow == 1) {
                            installerRows.clear();
                        }
                        ArrayList<InstallerAdapterInfo> rows = data.getParcelableArrayList("rowList");
                        // A null or empty row list leaves the list unchanged. For status 2, that
                        // means the page just adds nothing.
                        if (rows != null && rows.size() > 0) {
                            installerRows.addAll(rows);
                        }
                        // The shown fields are applied again before setData, because they come
                        // from the current controller.
                        installerAdapter.setVisibleFields(getFactoryParams());
                        installerAdapter.setData(installerRows, resultNow);
                        break;
                    case 2:
                        Toast.makeText(context, context.getResources().getString(R.string.jump), Toast.LENGTH_SHORT).show();
                        break;
                    case 3://jump
                        Toast.makeText(context, context.getResources().getString(R.string.jump), Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                    default:
                        if (resultNow == 1) {
                            userRows.clear();
                        }
                        ArrayList<UserAdapterInfo> rows2 = data.getParcelableArrayList("rowList");
                        if (rows2 != null && rows2.size() > 0) {
                            userRows.addAll(rows2);
                        }
                        userAdapter.setVisibleFields(getFactoryParams());
                        userAdapter.setData(userRows, resultNow);
                        break;
                }
                break;
            default:// 回显数据，取pageHistory
                // A snapshot is restored only when its grade equals the current one. Otherwise
                // nothing happens and the snapshot stays. So after an installer click, the host
                // must first switch back to the installer grade.
                Map<String, Object> lastMap = pageHistory.size() > 0 ? pageHistory.get(pageHistory.size() - 1) : null;
                // The stored grade is a boxed Integer, so equals compares values with the boxed
                // selectedGrade.
                if (lastMap != null && lastMap.get("nowSelectGrade").equals(selectedGrade)) {
                    switch (selectedGrade) {
                        case 1:// 安装商
                            // The restored list becomes installerRows, so later "next page"
                            // results append to the restored rows.
                            installerRows = (ArrayList<InstallerAdapterInfo>) lastMap.get("dataList");
                            installerAdapter.setVisibleFields(getFactoryParams());
                            installerAdapter.setData(installerRows, 1);
                            break;
                        case 2:
                            Toast.makeText(context, context.getResources().getString(R.string.jump), Toast.LENGTH_SHORT).show();
                            break;
                        case 3://jump
                            Toast.makeText(context, context.getResources().getString(R.string.jump), Toast.LENGTH_SHORT).show();
                            break;
                        case 0:
                        default:
                            userRows = (ArrayList<UserAdapterInfo>) lastMap.get("dataList");
                            userAdapter.setVisibleFields(getFactoryParams());
                            userAdapter.setData(userRows, 1);
                            break;
                    }
                    // The totals shown before the click are sent again from the saved text, then
                    // the snapshot is removed.
                    sendTotalCount(lastMap.get("totalCount").toString(), handler);
                    sendBallTotalCount(lastMap.get("ballTotalCount").toString(), handler);
                    // pool最后一条
                    popHistory();

                }
                break;
        }
    }

    /**
     * Removes the latest snapshot. It does nothing when there are none.
     */
    public static void popHistory() {
        //删除最后一条
        if (pageHistory.size() != 0) {
            pageHistory.remove(pageHistory.size() - 1);
        }
    }

    /**
     * Serialises the controller's page object for pageNow to JSON. Grades 2 and 3 show a toast and
     * return an empty string instead.
     */
    private static String buildPageModel(Context context) {
        Object pageModel = null;
        switch (selectedGrade) {
            case 2:
                Toast.makeText(context, context.getResources().getString(R.string.jump), Toast.LENGTH_SHORT).show();
                return "";
            case 3:
                Toast.makeText(context, context.getResources().getString(R.string.jump), Toast.LENGTH_SHORT).show();
                return "";
            case 1:
                pageModel = listFactory.createInstallerPage(pageNow);
                break;
            case 0:
            default:
                pageModel = listFactory.createUserPage(pageNow);
                break;
        }
        return GsonHelper.toJson(pageModel);
    }

    /**
     * Applies a search returned by the search UI. It adopts that UI's field selector, records
     * non-empty text in the controller history, then either resets the controller or saves the
     * search, and finally sends the field label and the text.
     */
    public static void applySearch(SearchCommunicateInfo searchInfo, Handler handler) {
        searchScrollInfo = searchInfo.getSearchScrollInfo();
        String searchTypeText = searchInfo.getSearchTypeText();// 搜索框

        // Empty text is not added to the history.
        if (!"".equals(searchTypeText)) {
            List<String> oldOptions = listFactory.getHistory();
            listFactory.setHistory(FormUtils.addRecentItem(oldOptions, searchTypeText));
        }
        // With the return flag set, the controller is reset and lastSearchInfo is rebuilt from the
        // current selector and grade.
        if (searchInfo.isReturnFlag()) {
            listFactory.resetInfo();// 重置
            syncSearchState();
        } else {
            // 恒false
            searchInfo.setFlashFlag(false);
            // Both flags are cleared before saving, so the stored search never carries them.
            searchInfo.setReturnFlag(false);
            listFactory.saveSearchInfo(searchInfo);
            SearchCommunicateInfo lastInfo = listFactory.fillSearchInfo(searchInfo);
            lastSearchInfo = lastInfo;
        }

        // Field label first, then text. sendSearchText reads the selected field from the selector
        // adopted above to build the query key.
        sendSearchType(searchScrollInfo.getSelectedIndex(), handler);
        sendSearchText(searchTypeText, handler);
        Log.d(logTag, "nowSelectGrade：" + selectedGrade +
                ";loginUserId：" + loginUserId +
                ";listFactory:" + listFactory.getListType() +
                ";pageNow:" + pageNow +
                ";pageCount:" + pageCount +
                ";showSelectedTypeFlag:" + showSelectedType +
                ";searchType:" + searchScrollInfo.getShowList().get(searchScrollInfo.getSelectedIndex()) +
                "searchText:" + searchTypeText);
    }

    /**
     * Replaces the controller's search history with a new empty list.
     */
    public static void clearSearchOptions() {
        List<String> history = new ArrayList<>();
        listFactory.setHistory(history);
    }

    /**
     * Read by the next initList, and by refreshGradeSelector and the click handlers to find this
     * type's grade list.
     */
    public static void setSelectedType(int typeIndex) {
        selectedType = typeIndex;
    }

    public static void setFlashEnabled(boolean flag) {
        flashEnabled = flag;
    }

    /**
     * Also resets selectedUserId, so the next list load queries for the login user.
     */
    public static void setLoginUserId(String loginUserId0) {
        loginUserId = loginUserId0;
        selectedUserId = loginUserId0;
    }

    public static void setReturnEnabled(boolean flag) {
        returnEnabled = flag;
    }

    /**
     * Read only when a list is built, so it affects installer adapters created afterwards.
     */
    public static void setClickDisabled(boolean flag) {
        clickDisabled = flag;
    }

    public static ScrollInfo getGradeScrollInfo() {
        return gradeScrollInfo;
    }

    public static String getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 当前列表的显示字段
     */
    private static Map<String, String> getFactoryParams() {
        // Fields the current controller shows. They are applied to the adapter before each
        // setData.
        return listFactory.getShowInfo();
    }

    /**
     * Builds a new grade selector from the current type's grade list. Each id gets an entry with
     * info "--", but only ids 1 and 0 get a label. For example, [1, 0] gives ids 1 and 0 with the
     * installer and returning-user labels. If the type has no list, the selector is empty.
     */
    public static void refreshGradeSelector(Context context) {
        ScrollInfo selectorInfo = new ScrollInfo();
        List<ScrollSelectorInfo> infoList = new ArrayList<>();
        List<String> showList = new ArrayList<>();
        List<Integer> currentTypeList = searchOptionsByType.get(selectedType);
        if (currentTypeList != null) {
            // For example, [0] gives false and [1, 0] gives true.
            showSelectedType = currentTypeList.size() > 1;//只有客户时为false
            for (int one : currentTypeList) {
                ScrollSelectorInfo sInfo = new ScrollSelectorInfo();
                sInfo.setId(one);
                sInfo.setInfo("--");
                infoList.add(sInfo);
                switch (one){
                    case 1:
                        showList.add(context.getResources().getString(R.string.installer));
                        break;
                    case 0:
                        showList.add(context.getResources().getString(R.string.returnUser));
                        break;
                    default:break;
                }

            }
        }
        selectorInfo.setInfoList(infoList);
        selectorInfo.setShowList(showList);
        // This replaces the selector, so any index set on the previous object does not carry over.
        gradeScrollInfo = selectorInfo;
    }

    public static ScrollInfo getSearchScrollInfo() {
        return searchScrollInfo;
    }

    /**
     * Rebuilds the search field selector from the current grade's options. Each map's position in
     * the list becomes the id, its key becomes the info, and its value becomes the label. For
     * example, two single-entry maps give ids 0 and 1. A grade with no options gives empty lists.
     */
    public static void rebuildSearchOptions() {
        // 刷新搜索结构
        searchScrollInfo = new ScrollInfo();
        List<ScrollSelectorInfo> infoList = new ArrayList<>();
        List<String> showList = new ArrayList<>();
        List<Map<String, String>> searchRow = searchOptionsByGrade.get(selectedGrade);
        if (searchRow != null) {
            int indexId = 0;
            for (Map<String, String> searchType : searchRow) {
                ScrollSelectorInfo info = new ScrollSelectorInfo();
                for (Map.Entry<String, String> next : searchType.entrySet()) {
                    info.setId(indexId);
                    info.setInfo(next.getKey());
                    infoList.add(info);
                    showList.add(next.getValue());
                }
                indexId++;
            }
        }
        searchScrollInfo.setInfoList(infoList);
        searchScrollInfo.setShowList(showList);
    }

    /**
     * Search history kept by the current controller, updated by applySearch and emptied by
     * clearSearchOptions.
     */
    public static List<String> getSearchOptions() {
        return listFactory.getHistory();
    }

    /**
     * Starts a fresh search info holding only the current field selector and grade, lets the
     * controller fill in the rest, and keeps the result as lastSearchInfo.
     */
    public static void syncSearchState() {
        SearchCommunicateInfo searchInfo = new SearchCommunicateInfo();
        searchInfo.setSearchScrollInfo(searchScrollInfo);
        searchInfo.setNowSelectGrade(selectedGrade);
        SearchCommunicateInfo lastInfo = listFactory.fillSearchInfo(searchInfo);
        lastSearchInfo = lastInfo;
    }

    public static String getLoginUserId() {
        return loginUserId;
    }

    public static SearchCommunicateInfo getLastSearchInfo() {
        return lastSearchInfo;
    }

    /**
     * Empties the adapter for the current grade, then starts the view's refresh. Grades 2 and 3
     * only show a toast before the refresh.
     */
    public static void refreshList(Context context, UltimateRefreshView ultimateRefreshView) {
        // 进入该方法需重新刷新当前列表
        switch (selectedGrade) {
            case 1:// installer
                installerAdapter.clearData();
                break;
            case 2:
                Toast.makeText(context, context.getResources().getString(R.string.jump), Toast.LENGTH_SHORT).show();
                break;
            case 3://jump
                Toast.makeText(context, context.getResources().getString(R.string.jump), Toast.LENGTH_SHORT).show();
                break;
            case 0:
            default:
                userAdapter.clearData();
                break;
        }
        ultimateRefreshView.startRefresh();
    }
}
