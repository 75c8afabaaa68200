/*
 * Runs a search screen opened for result. It reads a SearchCommunicateInfo from the launching
 * intent and lets the user pick a search type in a SelectDialog. The query is typed or filled by
 * tapping a history tag, and the updated info goes back to the caller. View updates go through one
 * handler keyed by what-codes, and the shared scrollInfo carries the type list and selection
 * between the dialog and the result. Submitting returns RESULT_OK with the query. Back returns
 * RESULT_OK only after history was cleared, otherwise RESULT_CANCELED. Touches outside the focused
 * edit box hide the keyboard.
 */
package com.lorsator.installertool.activity.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.BaseActivity;
import com.lorsator.installertool.listeners.EmptyListener;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.po.list.ScrollInfo;
import com.lorsator.installertool.po.list.SearchCommunicateInfo;
import com.lorsator.installertool.view.ActionBar;
import com.lorsator.installertool.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;

public class ListSearchPageActivity extends BaseActivity {
    /**
     * Set to this in initViews and used by the handler's toasts.
     */
    private Context context;

    private ActionBar actionBar;
    private LinearLayout clearButton;
    private TagContainerLayout historyTags;
    private SelectDialog typeDialog;
    private TextView searchTypeView;
    private EditText searchEdit;
    private String searchText;

    private SearchCommunicateInfo communicateInfo;
    /**
     * Replaced in initViews by the instance from the incoming info. It holds the type labels, the
     * selected index and the dialog-init flag.
     */
    private ScrollInfo scrollInfo=new ScrollInfo();

    /**
     * 接收消息，UI处理
     */
    private Handler handler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            try {
                // Codes: -1 toast, 0 type label, 1 query text, 2 history tags, 3 position toast, 4
                // clear history. Any exception is logged and swallowed; for example, a null
                // searchInfo in case 1 throws at info.length() and does not crash the screen.
                switch (msg.what) {
                    // toast提示
                    case -1:
                        Toast.makeText(context, bundle.getString("toast"), Toast.LENGTH_SHORT).show();
                        break;
                    // 选择类型
                    case 0:
                        searchTypeView.setText(bundle.getString("searchTypeText"));
                        break;
                    //搜索内容
                    case 1:
                        String info=bundle.getString("searchInfo");
                        searchEdit.setText(info);
                        // Puts the cursor after the last character of the filled text.
                        searchEdit.setSelection(info.length());
                        break;
                    //历史搜索key
                    case 2:
                        ArrayList<String> historyKeyList;
                        historyKeyList = bundle.getStringArrayList("searchHistoryList");
                        // A null or empty extra yields an empty list, so setTags then shows no
                        // tags.
                        List<String> historyList=new ArrayList<>();
                        if(historyKeyList!=null && historyKeyList.size()!=0){
                            for(String key:historyKeyList){
                                historyList.add(key);
                            }
                        }
                        historyTags.setTags(historyList);
                        // The listener is registered again on every code-2 message; only tag
                        // clicks do anything.
                        historyTags.setOnTagClickListener(new TagView.OnTagClickListener() {
                            @Override
                            public void onTagLongClick(int position, String text) {

                            }

                            @Override
                            public void onTagCrossClick(int position) {

                            }

                            @Override
                            public void onTagClick(int position, String text) {
                                // A tapped tag only fills the edit box through code 1; it does not
                                // submit the search.
                                Message message = Message.obtain();
                                message.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("searchInfo", text);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onSelectedTagDrag(int position, String text) {

                            }
                        });
                        break;
                    case 3:
                        Toast.makeText(context, "position", Toast.LENGTH_SHORT).show();
                        break;
                    //删除全部历史搜索key
                    case 4:
                        historyTags.removeAllTags();
                        // Storing scrollInfo and raising the delete flag makes the back handler
                        // return RESULT_OK with this info.
                        communicateInfo.setSearchScrollInfo(scrollInfo);
                        communicateInfo.setDeleteHistoryFlag(true);
                        break;


                }
            } catch (Exception e) {
                Logger.e(e.toString());
            }
            return false;
        }
    });

    /**
     * One listener for all buttons; the clear area and its icon both empty the edit box, which
     * then hides the clear area through the text watcher.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.show_type_select_view:
                    typeDialog.show();
                    break;
                case R.id.edittext_clear_view:
                case R.id.edittext_clear:
                    searchEdit.setText("");
                    break;
                case R.id.search_button:
                    submitSearch();
                    break;
                case R.id.data_delete_button:
                    // Clearing history goes through the handler as code 4 rather than acting
                    // directly.
                    Message message4 = Message.obtain();
                    message4.what = 4;
                    handler.sendMessage(message4);
                    break;

            }
        }
    };




    private void initTypeDialog() {
        typeDialog.setOnWheelActionListener(new SelectDialog.SelectListener() {
            @Override
            public void onConfirm(int position) {

                // While the init flag is set, a confirm only clears it. Example: flag true,
                // onConfirm(2) clears the flag; the next onConfirm(2) stores index 2, syncs the
                // dialog and sets the label to showList[2].
                if (!scrollInfo.isInitDialogFlag()) {
                    scrollInfo.setSelectedIndex(position);
                    //设置为自动单选picker的被单击项目
                    typeDialog.setSelectedIndex(scrollInfo.getSelectedIndex());
                    Message message = Message.obtain();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("searchTypeText", scrollInfo.getShowList().get(position));
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    scrollInfo.setInitDialogFlag(false);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        // The items and current index are pushed after the listener is attached, from the
        // scrollInfo taken from the intent.
        typeDialog.setItems(scrollInfo.getShowList());
        typeDialog.setSelectedIndex(scrollInfo.getSelectedIndex());
    }


    private void initViews() {
        // Assigned first because the handler's toasts use it.
        this.context = this;

        actionBar = findViewById(R.id.my_action_bar);
        actionBar.setActionBarListener(new EmptyListener() {
            @Override
            public void onShow() {
                Intent intent = new Intent();
                // Back without clearing history returns RESULT_CANCELED with no data; after
                // clearing, RESULT_OK carries the updated communicateInfo.
                if (!communicateInfo.isDeleteHistoryFlag()) {
                    ListSearchPageActivity.this.setResult(RESULT_CANCELED, intent);
                }
                else {
                    intent.putExtra("communicateInfo", communicateInfo);
                    ListSearchPageActivity.this.setResult(RESULT_OK, intent);
                }
                // Closes through the action bar after the result is set, so the caller receives
                // it.
                actionBar.finishActivity();
            }
            @Override
            public void onDismiss() {
            }
        });


        LinearLayout searchButton = findViewById(R.id.search_button);//搜信息的按钮
        LinearLayout dataDeleteButton = findViewById(R.id.data_delete_button);//清除历史数据的按钮

        LinearLayout selectTypeView = findViewById(R.id.show_type_select_view);//选择搜什么类型的组合

        searchTypeView = findViewById(R.id.search_type_view);//选择搜什么类型的文字


        LinearLayout searchEditView = findViewById(R.id.edit_input_view);//搜索编辑框和清除的组合
        ImageView searchIcon = findViewById(R.id.edit_search_view);//搜索输入框前面的那个放大镜
        searchEdit = findViewById(R.id.user_input_search_content);//搜索输入框
        clearButton = findViewById(R.id.edittext_clear_view);//右边清除的按钮
        ImageView clearIcon = findViewById(R.id.edittext_clear);//按钮中间的那个差号




        clearButton.setOnClickListener(clickListener);
        clearIcon.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        dataDeleteButton.setOnClickListener(clickListener);
        selectTypeView.setOnClickListener(clickListener);

        searchTypeView.setSelected(true);
        historyTags = findViewById(R.id.search_history);//输入框下面的历史搜索tag

        // The extra must be present: its scroll info is read on the next line.
        communicateInfo= getIntent().getParcelableExtra("communicateInfo");
        //初始数据
        scrollInfo = communicateInfo.getSearchScrollInfo();
        // Marks the dialog as initializing so initTypeDialog's listener skips the first confirm.
        scrollInfo.setInitDialogFlag(true);
        Message message1 = Message.obtain();
        message1.what = 0;
        Bundle bundle1 = new Bundle();
        // The label shown is the entry at the stored selected index.
        bundle1.putString("searchTypeText", scrollInfo.getShowList().get(scrollInfo.getSelectedIndex()));
        message1.setData(bundle1);
        handler.sendMessage(message1);

        Message message = Message.obtain();
        message.what = 1;
        Bundle bundle = new Bundle();
        // The previous query is kept in searchTypeText, the same field submitSearch writes.
        searchText=communicateInfo.getSearchTypeText();
        bundle.putString("searchInfo", searchText);
        message.setData(bundle);
        handler.sendMessage(message);

        //依次初始化所有组件
        typeDialog = new SelectDialog(this, R.style.loading_dialog);
        initTypeDialog();
        Message message5 = Message.obtain();
        message5.what=2;
        Bundle bundle5 = new Bundle();
        // The history list comes from the "historyInfo" extra and may be null; case 2 handles
        // that.
        bundle5.putStringArrayList("searchHistoryList",getIntent().getStringArrayListExtra("historyInfo"));
        message5.setData(bundle5);
        handler.sendMessage(message5);

        //编辑框回车事件
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key event submits. Done or unspecified actions without a key event are
                // consumed so nothing else runs.
                if (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {//点击回车
                    submitSearch();
                    return false;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    return true;
                }
                return false;
            }
        });
        //编辑框发生变化事件
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("beforeTextChanged", s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("onTextChanged",s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the box holds at least one character.
                if(s.toString().length()>0) {
                    clearButton.setVisibility(View.VISIBLE);
                }
                else {
                    clearButton.setVisibility(View.GONE);
                }
                Log.d("afterTextChanged",s.toString());
            }
        });
        searchEdit.requestFocus();
    }
    // 判断触摸点是否落在输入框之外
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Hit test in window coordinates with strict bounds. Example: a box at left 40, top 200,
        // 300 wide and 50 high counts x in 41..339 and y in 201..249 as inside. Edges count as
        // outside, and a null or non-EditText view yields false.
        if (v instanceof EditText) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !((event.getX() > left)&&(event.getX() < right)&&(event.getY() > top)&&(event.getY() < bottom));
        }
        return false;
    }


    private void submitSearch(){
        // The trimmed text is stored even when empty; the flash flag is raised along with it.
        String searchString=searchEdit.getText().toString().trim();
        //保存数据
        communicateInfo.setSearchScrollInfo(scrollInfo);
        communicateInfo.setFlashFlag(true);
        communicateInfo.setSearchTypeText(searchString);
        Intent intent=new Intent();
        intent.putExtra("communicateInfo",communicateInfo);
        ListSearchPageActivity.this.setResult(RESULT_OK, intent);
        actionBar.finishActivity();
    }
    
    
    
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden when the touch lands outside the focused edit box.
        // Other actions go straight to the window and then onTouchEvent, as the default dispatch
        // does for non-press events.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here, since the hit test returns false for null.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            return onTouchEvent(ev);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Lets content lay out under the status bar. setContentView comes before initViews so its
        // findViewById lookups find the views.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        setContentView(R.layout.activity_search_page);
        initViews();
    }
}
