package com.lorsator.installertool.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.adapter.BaseListAdapter;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.listeners.EmptyListener;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.po.Brief;
import com.lorsator.installertool.po.CheckChanelResult;
import com.lorsator.installertool.po.ComponentDetail;
import com.lorsator.installertool.po.ViewShell;
import com.lorsator.installertool.util.GsonHelper;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.util.SignatureUtil;
import com.lorsator.installertool.view.ActionBar;
import com.lorsator.installertool.view.ConfirmDialog;
import com.lorsator.installertool.view.ConfirmDialog2;
import com.lorsator.installertool.view.MyViewfinderView;
import com.lorsator.installertool.view.SelectDialog;
import com.lorsator.installertool.view.ViewLayoutView;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ViewLayoutActivity extends BaseActivity {

    // Current input mode (scanning, please click ID to edit, or manually enter)
    private InputMode inputMode = InputMode.NORMAL;

    // Current row / column count of this view (maximum row/column count is 80)
    private float rowCount = 1f, columnCount = 1f;

    // Current view info
    private HashMap<String, String> viewInfo;

    // Currently selected cell
    private PanelCell<Brief> currentCell;

    // user type ("2" hides the add button)
    private String userType;
    // ecu id
    private String ecuId;
    // add or edit
    private String branch;
    // user id, used to load the ecu list
    private String userId;
    // last scanned or typed id
    private String lastScannedId = "";
    // auto advance to next cell upon successful scanning
    private boolean autoAdvance = false;

    // ui handler
    private MessageHandler uiHandler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // update view layout
                case 0: {
                    // release all selected cells
                    for (PanelCell cell : cells) {
                        cell.state = PanelCell.CellState.NORMAL;
                        // Selection is matched by index, not identity, so a rebuilt cell at the
                        // same place stays selected.
                        if (currentCell != null && cell.xIndex == currentCell.xIndex && cell.yIndex == currentCell.yIndex) {
                            cell.state = PanelCell.CellState.SELECTED;
                        }
                    }
                    // update current row and column label to current selected cell
                    if (currentCell == null) {
                        rowLabel.setText(getString(2131887333) + ":");
                        colLabel.setText(getString(2131887332) + ":");
                        idEditText.setText("");
                        idText.setText("");
                        detailText.setText(getResources().getString(2131886913));
                    } else {
                        // label
                        rowLabel.setText(getString(2131887333) + ":" + ((int) currentCell.yIndex + 1));
                        colLabel.setText(getString(2131887332) + ":" + ((int) currentCell.xIndex + 1));
                        String briefIdStr = currentCell.getBrief() == null ? null : currentCell.getBrief().toString();
                        idEditText.setText(briefIdStr);
                        idText.setText(briefIdStr);
                        if (briefIdStr != null) {
                            try {
                                // The cursor is put at position 12, the id length; a shorter text
                                // throws and is caught.
                                idEditText.setSelection(12);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        detailText.setText(briefIdStr == null ? getResources().getString(2131886913) : briefIdStr);
                    }
                    // hide id input
                    idInputLayout.setVisibility(View.GONE);
                    idText.setVisibility(View.VISIBLE);
                    // Every full refresh also hides the keyboard.
                    uiHandler.sendEmptyMessage(5);
                    viewLayoutView.setElements(cells);
                    cellAdapter.notifyDataSetChanged();
                    break;
                }
                case 2: {
                    Toast.makeText(ViewLayoutActivity.this, getResources().getString(2131887129), Toast.LENGTH_SHORT).show();
                    break;
                }
                // select the cell at the given position
                case 4: {
                    float x = msg.getData().getFloat("x");
                    float y = msg.getData().getFloat("y");
                    for (PanelCell cell : cells) {
                        if (cell.xIndex == x && cell.yIndex == y) {
                            currentCell = cell;
                            postUpdateMessage();
                            break;
                        }
                    }
                    break;
                }
                // hide keyboard
                case 5: {
                    InputMethodManager imm = (InputMethodManager) idEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(idEditText.getWindowToken(), 0);
                    }
                    break;
                }
                // show keyboard
                case 6: {
                    InputMethodManager imm = (InputMethodManager) idEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(idEditText, 0);
                    break;
                }
            }
            return false;
        }
    });
    // Briefs available to be placed on a cell, keyed by their string form
    private HashMap<String, Brief> chosenBriefs = new HashMap<>();
    // List of prefix rules belonging to this ECU
    private List<HashMap<String, String>> prefixRules;
    // dc types loaded from server
    private List<HashMap<String, String>> dcTypes;

    // Current view mode (block view or list view)
    enum ViewMode {
        // list view
        LIST,
        // block view
        BLOCK
    }

    // Current input mode
    enum InputMode {
        // Scan (scan ID)
        SCAN,
        // No input mode (cannot edit ID)
        NORMAL,
        // Input id
        INPUT
    }

    /**
     * Add a Brief to the chosen list
     *
     * @param brief to add
     */
    private void addChosenBrief(Brief brief) {
        if (brief == null) {
            return;
        }
        List<Brief> tmpBriefs = new ArrayList<>();
        tmpBriefs.add(brief);
        addChosenBriefs(tmpBriefs);
    }

    /**
     * Add any Brief inside a brief list to this class' Brief list
     *
     * @param briefs to add
     */
    private void addChosenBriefs(List<Brief> briefs) {
        for (Brief b : briefs) {
            if (b.isChosen() && chosenBriefs.get(b.toString()) == null) {
                chosenBriefs.put(b.toString(), b);
                briefSelector.getItems().add(b.toString());
            }
        }
        briefSelector.setItemsAndNotify(briefSelector.getItems(), false);
    }

    // Top action bar
    private ActionBar actionBar;
    // Submit button
    private Button actionButton;
    // submit confirmation dialog
    private ConfirmDialog2 submitDialog;
    // exit confirmation dialog
    private ConfirmDialog exitDialog;
    // mode panel, shown in normal mode
    private LinearLayout modePanel;

    /**
     * Set the current view mode and update UI
     *
     * @param mode desired view mode
     */
    private void setViewMode(ViewMode mode) {
        if (mode == ViewMode.BLOCK) {
            blockContainer.setVisibility(View.GONE);
            viewLayoutView.setVisibility(View.VISIBLE);
            listButton.setSelected(false);
            blockButton.setSelected(true);
        } else {
            blockContainer.setVisibility(View.VISIBLE);
            viewLayoutView.setVisibility(View.GONE);
            listButton.setSelected(true);
            blockButton.setSelected(false);
        }
    }

    /**
     * Set the current input mode and update ui
     *
     * @param mode desired mode
     */
    private void setInputMode(InputMode mode) {
        inputMode = mode;
        if (mode == InputMode.SCAN) {
            // scan ui mode
            inputPanel.setVisibility(View.VISIBLE);
            // disable clicking on id label
            idText.setClickable(false);
            // hide edit panel
            normalPanel.setVisibility(View.GONE);
            // hide mode panel
            modePanel.setVisibility(View.GONE);
            // update button text
            actionButton.setText(getResources().getString(2131886515));
            // show 'auto advance'
            autoAdvanceSwitch.setVisibility(View.VISIBLE);
            // show camera frame
            scanFrame.setVisibility(View.VISIBLE);
            // start scanner
            startScanner();
            viewfinder.restart();
        } else if (mode == InputMode.INPUT) {
            // manually input ui
            inputPanel.setVisibility(View.VISIBLE);
            // allow clicking on id
            idText.setClickable(true);
            // hide edit panel
            normalPanel.setVisibility(View.GONE);
            // update button text
            actionButton.setText(getResources().getString(2131886359));
        } else {
            // normal mode
            // update button text
            actionButton.setText(getResources().getString(2131886923));
            // hide camera frame
            scanFrame.setVisibility(View.GONE);
            // update button text
            actionButton.setText(getResources().getString(2131886923));
            // show mode panel
            modePanel.setVisibility(View.VISIBLE);
            // hide autoAdvance
            autoAdvanceSwitch.setVisibility(View.GONE);
            // stop scanning
            scannerController.onPause();
            // stop scanning lines
            viewfinder.cancelAnimation();
            // hide input panel
            inputPanel.setVisibility(View.GONE);
            // show normal panel
            normalPanel.setVisibility(View.VISIBLE);
        }
    }

    ////////////////////////// barcode variables ///////////////////////////
    // barcode scan controller
    private CaptureManager scannerController;
    // DecoratedBarcodeView with a cameraPreview in it
    private DecoratedBarcodeView barcodeView;
    // border on cameraPreview
    private MyViewfinderView viewfinder;
    ////////////////////////// layout variables //////////////////////////
    // For current panel
    private ViewLayoutView viewLayoutView;
    // background for camera
    private FrameLayout scanFrame;
    // row display location
    private TextView rowLabel;
    // column display location
    private TextView colLabel;
    // id edit
    private EditText idEditText;
    // id edit panel
    private RelativeLayout idInputLayout;
    // id text display box
    private TextView idText;
    // auto advance switch
    private Switch autoAdvanceSwitch;
    // container for list view mode / block view mode
    private ConstraintLayout blockContainer;
    // recyclerView containing cell list view
    private RecyclerView cellList;
    // list of cells
    private List<PanelCell<Brief>> cells = new ArrayList<>();
    // imageView as button for switching to block view mode
    private ImageView blockButton;
    // imageView as button for switching to list view mode
    private ImageView listButton;
    // imageView as button for clearing cell's info
    private ImageView clearButtonView;
    // imageView as button for showing action menu
    private ImageView menuButton;
    // imageView as buttons for adding ID
    private ImageView addButton;
    // input panel
    private LinearLayout inputPanel;
    // normal panel
    private LinearLayout normalPanel;

    //////////////////////////// dialog variables /////////////////////////////
    // menu popup for editing layout
    private PopupWindow menuPopup;
    // search cell dialog
    private ConfirmDialog searchDialog;
    // source selection dialog
    private ConfirmDialog sourceDialog;
    // row selection dialog
    private SelectDialog rowDialog;
    // ID selection dialog
    private SelectDialog briefSelector;
    ////////////////////////// adapters, list and controls for cell list //////////////////////////
    // adapter connected to cellList
    private BaseListAdapter<PanelCell<Brief>> cellAdapter;
    // selector block for selecting brief to show on current selected cell
    private LinearLayout groupSelectLayout;
    // textview for showing selected brief's details
    private TextView detailText;
    // row selector
    private LinearLayout rowSelectorLayout;
    // shows the name of the currently selected row
    private TextView rowValueText;
    // row arrow image (in actionBar), pointing up/down when row selector is closed/opened
    private ImageView rowArrow;
    // text view for viewName
    private TextView viewNameText;

    private boolean scanBusy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(2131558482);
        // activity bar
        {
            actionBar = findViewById(R.id.actionBar);
            actionButton = findViewById(R.id.submit);
            modePanel = findViewById(R.id.mode_layout);
            // scan layout variables
            scanFrame = findViewById(R.id.cameraBorder);
            barcodeView = findViewById(R.id.barcode_scanner);
            viewfinder = findViewById(R.id.view_finder);
            // layout variables
            // for current panel
            viewLayoutView = findViewById(R.id.viewLayoutView);
            rowLabel = findViewById(R.id.row);
            colLabel = findViewById(R.id.col);
            idEditText = findViewById(R.id.id_edit);
            idInputLayout = findViewById(R.id.id_edit_bar);
            idText = findViewById(R.id.id_field);
            autoAdvanceSwitch = findViewById(R.id.auto_advance);
            blockContainer = findViewById(R.id.block_constraint);
            cellList = findViewById(R.id.cell_list);
            blockButton = findViewById(R.id.block_mode);
            listButton = findViewById(R.id.list_mode);
            clearButtonView = findViewById(R.id.clear);
            menuButton = findViewById(R.id.menu);
            addButton = findViewById(R.id.btn_add);
            inputPanel = findViewById(R.id.scan_panel);
            normalPanel = findViewById(R.id.normal_panel);
            groupSelectLayout = findViewById(R.id.segment);
            detailText = findViewById(R.id.select_group);
            rowSelectorLayout = findViewById(R.id.rowSelectionLayout);
            rowValueText = findViewById(R.id.rowString);
            rowArrow = findViewById(R.id.rowIcon);
            viewNameText = findViewById(R.id.view_name);

            actionBar.setTitle(getString(2131887331));
            actionBar.setActionBarListener(new EmptyListener() {
                @Override
                public void onShow() {
                    if (inputMode == InputMode.NORMAL) {
                        exitDialog.show();
                    } else {
                        setInputMode(InputMode.NORMAL);
                    }
                }

                @Override
                public void onDismiss() {
                }
            });

            setViewMode(ViewMode.BLOCK);

            menuButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    Rect r = new Rect();
                    menuButton.getGlobalVisibleRect(r);
                    menuPopup.showAsDropDown(v, 0, 0, Gravity.END);
                }
            });
            blockButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    setViewMode(ViewMode.BLOCK);
                }
            });
            listButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    setViewMode(ViewMode.LIST);
                }
            });
            addButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    sourceDialog.show();
                }
            });
            actionButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (inputMode == InputMode.SCAN || inputMode == InputMode.INPUT) {
                        setInputMode(InputMode.NORMAL);
                    } else {
                        submitDialog.show();
                    }
                }
            });
            submitDialog = new ConfirmDialog2(this, 2131952392);
            submitDialog.setTitleText(getResources().getString(2131886194));
            submitDialog.setMessageText(getResources().getString(2131886367));
            submitDialog.setOnDialogActionListener(new ConfirmDialog2.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    submitDialog.dismiss();
                    saveViewLayout();
                }

                @Override
                public void onCancel() {
                    submitDialog.dismiss();
                }
            });

            exitDialog = new ConfirmDialog(this, 2131952392);
            exitDialog.setTitleText(getResources().getString(2131886210));
            exitDialog.setListener(new ConfirmDialog.ActionListener() {
                @Override
                public void onCancel(ConfirmDialog dialog) {
                    super.onCancel(dialog);
                }

                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    dialog.dismiss();
                    finish();
                }
            });

            // init source selector
            sourceDialog = new ConfirmDialog(this, 2131952393);
            sourceDialog.setContentLayout(2131558522);
            sourceDialog.getContentView().findViewById(R.id.camera).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    setInputMode(InputMode.SCAN);
                    sourceDialog.dismiss();
                }
            });
            sourceDialog.getContentView().findViewById(R.id.manual_entry).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    setInputMode(InputMode.INPUT);
                    sourceDialog.dismiss();
                }
            });
            sourceDialog.getContentView().findViewById(R.id.back).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    sourceDialog.dismiss();
                }
            });

            searchDialog = new ConfirmDialog(this, 2131952392);
            searchDialog.setTitleText(getResources().getString(2131886792));
            searchDialog.appendLayout(2131558703);
            searchDialog.setListener(new ConfirmDialog.ActionListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    EditText input = searchDialog.findViewById(R.id.input);
                    if (!"".equals(input.getText().toString())) {
                        selectCellById(input.getText().toString());
                        input.setText(null);
                    }
                    dialog.dismiss();
                }
            });

            // set up cell list
            cellAdapter = new BaseListAdapter<PanelCell<Brief>>(this) {
                @Override
                public int getLayoutId(int viewType) {
                    return 2131558701;
                }

                @Override
                public int getItemCount() {
                    return super.getItemCount();
                }

                @Override
                protected void bindItem(View view, PanelCell<Brief> item, int position) {
                    // background
                    view.setBackgroundColor(position % 2 == 0 ? Color.parseColor("#f8f8f8") : Color.WHITE);
                    // set row
                    TextView tmp = view.findViewById(R.id.item_row);
                    tmp.setText("" + ((int) item.yIndex + 1));
                    // set column
                    tmp = view.findViewById(R.id.item_col);
                    tmp.setText("" + ((int) item.xIndex + 1));
                    // set id
                    String brief = item.getBrief() == null ? null : item.getBrief().toString();
                    tmp = view.findViewById(R.id.item_id);
                    tmp.setText(brief);
                    // status
                    ImageView status = view.findViewById(R.id.item_select);
                    status.setActivated(false);
                    status.setSelected(false);
                    if (item.getBrief() != null && item.getBrief().getId() != null) {
                        status.setActivated(false);
                    }
                    if (item.state == PanelCell.CellState.SELECTED) {
                        status.setSelected(true);
                    }
                }
            };
            cellAdapter.setItemClickListener((view, item, position) -> onCellSelected(view, item, position));
            cellList.setAdapter(cellAdapter);
            cellList.setLayoutManager(new LinearLayoutManager(this));
            // init row selector
            rowDialog = new SelectDialog(this, 2131952392);
            rowDialog.setOnWheelActionListener(new SelectDialog.SelectListener() {
                @Override
                public void onConfirm(int position) {
                    rowArrow.setSelected(false);
                    // Position 0 is the all rows entry, so the row index is position minus one and
                    // -1 means no filter.
                    filterByRow(position - 1);
                    rowValueText.setText(rowDialog.getItems().get(position));
                }

                @Override
                public void onCancel() {
                    rowArrow.setSelected(false);
                }
            });
            rowSelectorLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    rowDialog.show();
                    rowArrow.setSelected(true);
                }
            });
            // init edit mode dialog
            initPopupMenu();
            // retrieve & store all passed in info
            String viewName = getIntent().getStringExtra("viewName");
            viewNameText.setText(viewName);
            viewInfo = (HashMap<String, String>) GsonHelper.fromJsonType(getIntent().getStringExtra("viewInfo"), new com.google.gson.reflect.TypeToken<HashMap<String, String>>() {
            }.getType());
            ecuId = getIntent().getStringExtra("ecuId");
            branch = getIntent().getStringExtra("branch");
            userType = getIntent().getStringExtra("userType");
            userId = getIntent().getStringExtra("userId");
            // Row and column come as text; a missing or non-numeric extra throws here.
            setRowCount(Float.parseFloat(getIntent().getStringExtra("row")));
            setColumnCount(Float.parseFloat(getIntent().getStringExtra("col")));
            // initialize block
            initCellGrid();
            if ("2".equals(userType)) {
                // hide add button for user type 2
                addButton.setVisibility(View.GONE);
            }
            // clear current cell
            clearButtonView.setOnClickListener(clearClickAction);
            // auto advance switch
            autoAdvanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    autoAdvance = isChecked;
                }
            });
            // Auto advance starts on; setChecked runs the listener, which sets the flag.
            autoAdvanceSwitch.setChecked(true);
            // initialize focus on id edit text
            idText.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    idText.setVisibility(View.GONE);
                    idInputLayout.setVisibility(View.VISIBLE);
                    idEditText.requestFocus();
                    // open soft keyboard
                    uiHandler.sendEmptyMessage(6);
                }
            });
            idEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    lastScannedId = charSequence.toString();
                    // count 12 means twelve characters were inserted at once, as when setText
                    // fills a selected cell; only a change that reaches 12 by typing or editing
                    // starts handling.
                    if (i2 != 12 && lastScannedId.length() == 12) {
                        // handle ids typed up to 12 characters, not ones set in one piece
                        handleScannedId(lastScannedId);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            barcodeView.setStatusText("");
            scannerController = new CaptureManager(this, barcodeView);

            // init brief dialog
            briefSelector = new SelectDialog(this, 2131952392);
            groupSelectLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    briefSelector.show();
                }
            });
            briefSelector.setOnWheelActionListener(new SelectDialog.SelectListener() {
                @Override
                public void onConfirm(int position) {
                    if (currentCell == null) {
                        // do nothing if no cell is selected
                    } else {
                        if (position == 0) {
                            // clear current
                            clearCurrentBrief();
                        } else {
                            // The item's string form is the key into chosenBriefs, as in
                            // addChosenBriefs.
                            assignBriefToCell(chosenBriefs.get(briefSelector.getItems().get(position)));
                        }
                        moveToNextCell();
                    }
                }

                @Override
                public void onCancel() {
                }
            });

            // first load dc infos which are already on ecu
            // and then load rules and details
            loadDcInfoList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scannerController != null) {
            scannerController.onDestroy();
        }
    }

    /**
     * Build an empty cell grid from the current row and column count
     */
    private void initCellGrid() {
        // initialize cell list
        cells = new ArrayList<>();
        // Counts are floats, so a fractional count adds one more row or column.
        for (float y = 0; y < rowCount; y++) {
            for (float x = 0; x < columnCount; x++) {
                PanelCell<Brief> cell = new PanelCell<>(this, uiHandler, x, y);
                cell.state = PanelCell.CellState.NORMAL;
                cell.action = () -> {
                };
                cells.add(cell);
            }
        }
        // select first cell in the grid
        currentCell = cells.get(0);
        postUpdateMessage();
        // update adapters and visual grid layers
        refreshGrid();
    }

    /**
     * sort current cells and update both adapters (recycler view and visual grid)
     */
    private void refreshGrid() {
        sortCells();
        cellAdapter.setItems(cells);
        viewLayoutView.setElements(cells);
    }

    /**
     * Set this view's column count
     *
     * @param x column count
     */
    public void setColumnCount(float x) {
        columnCount = x;
    }

    /**
     * Set this view's row count and refresh the row dialog
     *
     * @param y row count
     */
    public void setRowCount(float y) {
        rowCount = y;
        // also refresh row dialog
        List<String> rowList = new ArrayList<>();
        rowList.add(getResources().getString(2131886198));
        // Row labels start at 1 after the all rows entry, so 3 rows give four items.
        for (int i = 0; i < y; i++) {
            rowList.add((i + 1) + "");
        }
        rowDialog.setItems(rowList);
    }

    /**
     * Check whether the passed in Brief's group
     * is compatible with the briefs on current cells.
     * Compatible means every placed brief that has
     * a group has the same group
     *
     * @param brief to test
     * @return boolean result
     */
    private boolean isGroupCompatible(Brief brief) {
        // A brief with no group is never compatible.
        if (brief != null && brief.getGroup() == null) {
            return false;
        }
        for (PanelCell cell : cells) {
            if (cell.getBrief() != null && cell.getBrief().getGroup() != null && !brief.getGroup().equals(cell.getBrief().getGroup())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Click action for each cell
     *
     * @param view     clicked view
     * @param item     cell that is clicked
     * @param position position of the item
     */
    private void onCellSelected(View view, PanelCell item, int position) {
        currentCell = item;
        postUpdateMessage();
    }

    /**
     * Barcode scanner callback
     *
     * @param result scan result
     */
    private void onBarcodeResult(com.journeyapps.barcodescanner.BarcodeResult result) {

        // The scanner may report the same code many times; scanBusy lets only one result in until
        // handling ends.
        if (scanBusy) {
            //avoid run multi times
            return;
        }
        scanBusy = true;
        // scanHelper is only created in startScanner, so this path relies on scanning having
        // started first.
        scanHelper.playBeepSoundAndVibrate();
        lastScannedId = result.getText();
        handleScannedId(lastScannedId);
    }

    // handle scanned id
    private void handleScannedId(String id) {
        if (currentCell != null) {
            // if this brief is already selected in chosen dict...
            Brief tmpBrief = findChosenBriefById(id);
            // An id already known on this ECU replaces the current cell's brief without a server
            // check.
            if (tmpBrief != null) {
                // clear current cell
                clearCurrentBrief();
                // assign brief to current cell
                assignBriefToCell(tmpBrief);
                // move to cell
                moveToNextCell();
            } else {
                // get new brief
                tmpBrief = new Brief();
                // find rule by id prefix
                HashMap<String, String> rule = findRuleByPrefix(id);
                if (rule != null) {
                    // save brief group to current brief
                    tmpBrief.setGroup(rule.get("group"));
                    tmpBrief.setType(rule.get("dc_type"));
                    tmpBrief.setAllChanel(rule.get("dc_channel"));
                    // A new id must share the group of every grouped brief already placed, so one
                    // layout holds one group.
                    if (isGroupCompatible(tmpBrief)) {
                        if (rule.get("dc_channel") != null) {
                            // this id can have multiple channels, needing to check further through API
                            List<String> availableIds = getAvailableChannels(id, rule.get("dc_channel"));
                            if (availableIds.size() != 0) {
                                // check further
                                checkAndAssignId(tmpBrief, id);
                                // The return skips clearing scanBusy; the request callback decides
                                // when scanning resumes.
                                return;
                            } else {
                                // there is duplication and no further checking is needed
                                uiHandler.sendEmptyMessage(2);
                            }
                        } else {
                            // single channel dc
                            if (!isIdUsed(id)) {
                                checkAndAssignId(tmpBrief, id);
                                return;
                            } else {
                                // duplicate detected and cannot be placed
                                uiHandler.sendEmptyMessage(2);
                            }
                        }
                    } else {
                        Toast.makeText(ViewLayoutActivity.this, getResources().getString(2131886635), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // unrecognized id
                    Toast.makeText(ViewLayoutActivity.this, getResources().getString(2131887121), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // complete, ready to retry scanning
        scanBusy = false;
    }

    // Clear current cell's brief
    private void clearCurrentBrief() {
        // Only a brief with an id is cleared; one that came from the server list goes back to the
        // selector.
        if (currentCell.getBrief() != null && currentCell.getBrief().getId() != null) {
            if (currentCell.getBrief().isChosen()) {
                addChosenBrief(currentCell.getBrief());
            }
            currentCell.setBrief(null);
        }
    }

    // Find chosen brief by its id
    private Brief findChosenBriefById(String id) {
        for (String key : chosenBriefs.keySet()) {
            Brief brief = chosenBriefs.get(key);
            if (id != null && id.equals(brief.getId())) {
                return brief;
            }
        }
        return null;
    }

    // Move to next cell
    private void moveToNextCell() {
        if (currentCell != null && autoAdvance) {
            // there is a selected cell and auto advance is enabled
            float x = 0, y = currentCell.yIndex;
            // At the end of a row the move wraps to column 0 of the next row; past the last row no
            // cell matches and the selection stays.
            if (currentCell.xIndex + 1 >= columnCount) {
                // check if no need to move right, move down instead
                y = currentCell.yIndex + 1;
            } else {
                // move right
                x = currentCell.xIndex + 1;
            }
            currentCell.state = PanelCell.CellState.NORMAL;
            for (PanelCell<Brief> cell : cells) {
                if (cell.xIndex == x && cell.yIndex == y) {
                    currentCell = cell;
                    cell.state = PanelCell.CellState.SELECTED;
                }
            }
        }
        // The ui refreshes even when auto advance is off, so the cell's new brief is shown.
        postUpdateMessage();
    }

    // Put brief onto current cell
    private void assignBriefToCell(Brief brief) {
        // store change if needed
        if (currentCell.getBrief() != null
                && currentCell.getBrief().getId() != null
                && currentCell.getBrief().isChosen()) {
            chosenBriefs.put(currentCell.getBrief().toString(), currentCell.getBrief());
            briefSelector.getItems().add(currentCell.getBrief().toString());
        }
        // assign briefs to current cell
        currentCell.setBrief(brief);
        // remove this brief from chosen list
        chosenBriefs.remove(brief.toString());
        briefSelector.getItems().remove(brief.toString());
        briefSelector.setItemsAndNotify(briefSelector.getItems(), false);
    }


    // Select cell by its id
    private void selectCellById(String id) {
        if (id == null) {
            return;
        }
        // look for id among cells
        boolean found = false;
        for (PanelCell<Brief> cell : cells) {
            // Search matches on a substring of the id, and the first cell in list order wins.
            if (cell.getBrief() != null && cell.getBrief().getId() != null && cell.getBrief().getId().contains(id)) {
                found = true;
                break;
            }
        }
        if (!found) {
            Toast.makeText(ViewLayoutActivity.this, getResources().getString(2131887264), Toast.LENGTH_SHORT).show();
            return;
        }
        // select the cell withe the id
        for (PanelCell<Brief> cell : cells) {
            // The old selection is reset on each pass, before a match is looked for.
            currentCell.state = PanelCell.CellState.NORMAL;
            if (cell.getBrief() != null && cell.getBrief().getId() != null && cell.getBrief().getId().contains(id)) {
                currentCell = cell;
                cell.state = PanelCell.CellState.SELECTED;
                break;
            }
        }
        postUpdateMessage();
    }

    /**
     * Find the prefix rule matching a 12 character id
     *
     * @param id to test
     * @return matching rule, or null if none matches
     */
    private HashMap<String, String> findRuleByPrefix(String id) {
        // Only 12 character ids are matched; anything else returns null and is reported as
        // unrecognised.
        if (id != null && id.length() == 12) {
            List<HashMap<String, String>> rules = prefixRules;
            if (rules != null) {
                for (HashMap<String, String> rule : rules) {
                    // prefix_rule holds comma separated prefixes and the first rule with a
                    // matching prefix wins, so rule order decides overlaps; a rule without
                    // prefix_rule throws.
                    String[] prefixes = rule.get("prefix_rule").split(",");
                    for (String prefix : prefixes) {
                        if (id.startsWith(prefix)) {
                            return rule;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Send empty message to update
     * all UI
     */
    private void postUpdateMessage() {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.setData(new Bundle());
        uiHandler.sendMessage(msg);
    }

    // Click listener for clearing a cell
    private DebouncedClickListener clearClickAction = new DebouncedClickListener() {
        @Override
        protected void onDebouncedClick(View v) {
            if (currentCell != null) {
                clearCurrentBrief();
                postUpdateMessage();
            }
        }
    };

    /**
     * Initialize the popup menu for editing the panel layout
     */
    private void initPopupMenu() {
        View popupContent = View.inflate(this, 2131558702, null);
        menuPopup = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setBackgroundDrawable(new ColorDrawable(0));
        // prepare buttons
        LinearLayout clearAllBtn = popupContent.findViewById(R.id.clear_cell);
        LinearLayout clearRowBtn = popupContent.findViewById(R.id.clear_row);
        LinearLayout clearColBtn = popupContent.findViewById(R.id.clear_col);
        LinearLayout search = popupContent.findViewById(R.id.search);
        LinearLayout addCol = popupContent.findViewById(R.id.add_col);
        LinearLayout addRow = popupContent.findViewById(R.id.add_row);
        // init listeners
        search.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                searchDialog.show();
                menuPopup.dismiss();
            }
        });
        clearAllBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                // clear this cell
                if (currentCell != null) {
                    clearCurrentBrief();
                    // update this block
                    postUpdateMessage();
                }
                menuPopup.dismiss();
            }
        });
        clearRowBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                if (currentCell != null) {
                    for (PanelCell<Brief> cell : cells) {
                        if (currentCell.yIndex == cell.yIndex && cell.getBrief() != null) {
                            // Cleared briefs are put back in the selector whatever their source,
                            // unlike clearCurrentBrief.
                            chosenBriefs.put(cell.getBrief().toString(), cell.getBrief());
                            briefSelector.getItems().add(cell.getBrief().toString());
                            cell.setBrief(null);
                        }
                    }
                    // update this block
                    postUpdateMessage();
                }
                menuPopup.dismiss();
                briefSelector.setItemsAndNotify(briefSelector.getItems(), false);
            }
        });
        clearColBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                if (currentCell != null) {
                    for (PanelCell<Brief> cell : cells) {
                        if (currentCell.xIndex == cell.xIndex && cell.getBrief() != null) {
                            chosenBriefs.put(cell.getBrief().toString(), cell.getBrief());
                            briefSelector.getItems().add(cell.getBrief().toString());
                            cell.setBrief(null);
                        }
                    }
                    // update this block
                    postUpdateMessage();
                }
                menuPopup.dismiss();
                briefSelector.setItemsAndNotify(briefSelector.getItems(), false);
            }
        });
        addCol.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                // Rows and columns are capped at 80; the check runs before any cell is added.
                if (columnCount + 1 > 80) {
                    Toast.makeText(ViewLayoutActivity.this, getResources().getString(2131886820), Toast.LENGTH_SHORT).show();
                    menuPopup.dismiss();
                    return;
                }
                for (int row = 0; row < rowCount; row++) {
                    // New cells take the old count as their index, so a 3 column grid gets index 3
                    // in every row before the count becomes 4.
                    PanelCell<Brief> cell = new PanelCell<>(ViewLayoutActivity.this, uiHandler, columnCount, row);
                    cells.add(cell);
                }
                // new columns are added to current layout
                setColumnCount(columnCount + 1);
                // refresh grid
                refreshGrid();
                menuPopup.dismiss();
            }
        });
        addRow.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                if (rowCount + 1 > 80) {
                    Toast.makeText(ViewLayoutActivity.this, getResources().getString(2131886821), Toast.LENGTH_SHORT).show();
                    menuPopup.dismiss();
                    return;
                }
                for (int col = 0; col < columnCount; col++) {
                    PanelCell<Brief> cell = new PanelCell<>(ViewLayoutActivity.this, uiHandler, col, rowCount);
                    cells.add(cell);
                }
                // new rows are added to current layout
                setRowCount(rowCount + 1);
                // refresh grid
                refreshGrid();
                menuPopup.dismiss();
            }
        });
    }

    /**
     * Check whether the Brief's ID and availableChannel
     * string is conflicting with anything inside the current
     * view's cells
     *
     * @param id                 to test
     * @param availableChannelId cell's availableChannel string
     * @return list of available channels (split by ","), if this is not compatible, the list will be empty
     */
    private List<String> getAvailableChannels(String id, String availableChannelId) {
        List<String> availableChannels = new ArrayList<>();
        if (availableChannelId == null) {
            return availableChannels;
        }
        // Every channel already placed for this id is struck from the channel list, so "1,2,3,4"
        // with channel 2 on a cell leaves 1, 3, 4.
        availableChannels.addAll(Arrays.asList(availableChannelId.split(",")));
        for (PanelCell cell : cells) {
            // for any cell matching this brief's id
            if (cell.getBrief() != null && id.equals(cell.getBrief().getId())) {
                availableChannels.remove(cell.getBrief().getChanel());
                if (availableChannels.size() == 0) {
                    break;
                }
            }
        }
        return availableChannels;
    }

    /**
     * Check whether the Brief's ID string is
     * conflicting with anything inside the current
     * view's cells
     *
     * @param id to test
     * @return is any inverter with this ID already used?
     */
    private Boolean isIdUsed(String id) {
        for (PanelCell cell : cells) {
            if (cell.getBrief() != null && id.equals(cell.getBrief().getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method is called when a id is detected and has
     * no obvious conflict. This method will ask the server
     * whether this is compatible with all the components on
     * this ecu. For inverters with multiple channels, the
     * channel is set to the first available one
     *
     * @param brief to test
     * @param id    scanned id
     */
    private void checkAndAssignId(Brief brief, String id) {
        HashMap<String, String> body = new HashMap<>();
        List<String> availableChannels = getAvailableChannels(id, brief.getAllChanel());
        // build string dcInfoList format: ["id/channels..."]
        StringBuilder dcInfoList = new StringBuilder();
        if (availableChannels.size() > 0) {
            for (String c : availableChannels) {
                dcInfoList.append(c).append(",");
            }
            // remove trailing comma
            dcInfoList.deleteCharAt(dcInfoList.length() - 1);
        }
        // The body is a one element JSON array string such as ["<id>/1,3,4"]; with no channels it
        // is ["<id>/"].
        body.put("dcInfoList", "[\"" + id + "/" + dcInfoList.toString() + "\"]");
        body.put("ecuId", ecuId);
        // ask server which channels of this id are already taken
        RequesterHolder.getInstance().post("https://api.installer.example:9223/installer-api/api/view/registration/dc/checkDcDevIdExist", body, new DefaultResponseCallback<BaseData<CheckChanelResult>>() {
            @Override
            public Type getType() {
                return new com.google.gson.reflect.TypeToken<BaseData<CheckChanelResult>>() {
                }.getType();
            }

            @Override
            public void onSuccess(BaseData<CheckChanelResult> object) {
                // the answer ends this scan whatever it says, so the scanner takes the next code
                scanBusy = false;
                if (ResponseCodes.isSuccess(object.getCode())) {
                    if (object.getData().isExist()) {
                        // id is already in database
                        List<String> existList = object.getData().getExistList();
                        // remove already taken channels from channel choice
                        for (String exist : existList) {
                            for (String channel : availableChannels) {
                                // use channel id to compare if it is taken
                                if (channel.equals(exist.charAt(exist.length() - 1) + "")) {
                                    // Removing inside the loop is safe because the loop breaks
                                    // right after.
                                    availableChannels.remove(channel);
                                    break;
                                }
                            }
                        }
                        if (availableChannels.size() == 0) {
                            // there are no available channel choices, abort brief assignment
                            uiHandler.sendEmptyMessage(2);
                            return;
                        }
                        // take the first free channel
                        brief.setId(id);
                        // The first channel left after both local and server checks is used.
                        brief.setChanel(availableChannels.get(0));
                    } else {
                        brief.setId(id);
                        if (brief.getAllChanel() != null) {
                            // set default value
                            brief.setChanel(availableChannels.get(0));
                        }
                    }
                    // finalize the origin brief with available data
                    assignBriefToCell(brief);
                    // move to next cell
                    moveToNextCell();
                }
            }

            @Override
            public void onFailure(String errorString) {
                super.onFailure(errorString);
                // no answer: the scanner takes the next code
                scanBusy = false;
            }
        });
    }

    /**
     * Load chosen Brief list from server
     */
    private void loadDcInfoList() {
        HashMap<String, String> body = new HashMap<>();
        body.put("ecuId", ecuId);
        RequesterHolder.getInstance().post("https://api.installer.example:9223/installer-api/api/view/registration/dc/getDcInfoListToViewBelowEcu", body,
                new DefaultResponseCallback<BaseData<HashMap<String, List<String>>>>() {
                    @Override
                    public Type getType() {
                        return new com.google.gson.reflect.TypeToken<BaseData<HashMap<String, List<String>>>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<HashMap<String, List<String>>> object) {
                        // load dc info list
                        List<String> briefsChosenString = new ArrayList<>();
                        // Position 0 of the selector is the clear entry, which is why the selector
                        // listener treats position 0 as clearing the cell.
                        briefsChosenString.add(getResources().getString(2131886913));
                        if (ResponseCodes.isSuccess(object.getCode())) {
                            HashMap<String, List<String>> dcMap = object.getData();
                            // Each entry is "dcInfoId/id/channel/type"; an entry with fewer than
                            // four parts throws.
                            List<String> chosenBriefsSource = dcMap.get("list");
                            // The chosen map is rebuilt from the server list, dropping anything
                            // added earlier.
                            chosenBriefs = new HashMap<>();
                            // set up briefs
                            for (String rawBriefString : chosenBriefsSource) {
                                String[] briefElements = rawBriefString.split("/");
                                Brief b = new Brief();
                                b.setDcInfoId(briefElements[0]);
                                b.setId(briefElements[1]);
                                b.setChanel(briefElements[2]);
                                b.setType(briefElements[3]);
                                b.setChosen(true);
                                briefsChosenString.add(b.toString());
                                chosenBriefs.put(b.toString(), b);
                            }
                        }
                        // update the brief selector options
                        briefSelector.setItemsAndNotify(briefsChosenString, false);
                        // load dc types
                        loadDcTypes();
                    }
                });
    }

    /**
     * Load ECU list from server, store prefix rules
     */
    private void loadEcuList() {
        HashMap<String, String> body = new HashMap<>();
        body.put("userId", userId);
        RequesterHolder.getInstance().post("https://api.installer.example:9223/installer-api/api/view/registration/ecu/getEcuListWithTypeBelowUser", body,
                new DefaultResponseCallback<BaseData<HashMap<String, List<HashMap<String, String>>>>>() {
                    @Override
                    public Type getType() {
                        return new com.google.gson.reflect.TypeToken<BaseData<HashMap<String, List<HashMap<String, String>>>>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<HashMap<String, List<HashMap<String, String>>>> object) {
                        // load ecu list
                        if (ResponseCodes.isSuccess(object.getCode())) {
                            List<HashMap<String, String>> ecuMapList = object.getData().get("list");
                            if (ecuMapList != null) {
                                // find corresponding ECU entry
                                for (HashMap<String, String> ecu : ecuMapList) {
                                    String id = ecu.get("id");
                                    if (id != null && id.equals(ecuId)) {
                                        prefixRules = new ArrayList<>();
                                        // find all rules belonging to this ecu
                                        Iterator<String> allRuleTypes = ecu.keySet().iterator();
                                        // iterate over alls rules
                                        while (allRuleTypes.hasNext()) {
                                            String ruleName = allRuleTypes.next();
                                            // Each ECU key whose value is "1" is taken as a dc
                                            // type this ECU supports; every dc type sharing a
                                            // group with it becomes a prefix rule.
                                            if ("1".equals(ecu.get(ruleName))) {
                                                // ruleName <=> rule type
                                                // look for all the dc types with this type name
                                                for (HashMap<String, String> dcItem : dcTypes) {
                                                    if (ruleName.equals(dcItem.get("dc_type"))) {
                                                        // find all dcItem in the same group
                                                        for (HashMap<String, String> dcGroupItem : dcTypes) {
                                                            if (dcItem.get("group") != null && dcItem.get("group").equals(dcGroupItem.get("group"))) {
                                                                prefixRules.add(dcGroupItem);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // add all chosen briefs' prefixRules
                                        for (String key : chosenBriefs.keySet()) {
                                            Brief b = chosenBriefs.get(key);
                                            for (HashMap<String, String> dcType : dcTypes) {
                                                // The chosen brief's map key is compared with its
                                                // type, so a rule is only added when the key string
                                                // equals the type.
                                                if (key.equals(b.getType())) {
                                                    prefixRules.add(dcType);
                                                }
                                            }
                                        }
                                        // With no matching rules every dc type is allowed, so
                                        // scanning still recognises ids.
                                        if (prefixRules.size() == 0) {
                                            // fall back to all dc types
                                            prefixRules = dcTypes;
                                        }
                                        // Only the first ECU with the matching id is used.
                                        break;
                                    }
                                }
                            }
                            // existing layouts are only loaded when not adding a new one
                            if (!"add".equals(branch)) {
                                // retrieve all details on the ECU
                                loadViewDetails();
                            }
                        } else if (ResponseCodes.isNoResult(object.getCode())) {
                            uiHandler.sendEmptyMessage(201);
                        } else {
                            uiHandler.sendEmptyMessage(300);
                        }
                    }
                });
    }

    // Save current cell layout to database
    private void saveViewLayout() {
        // build string for dcInfoList
        StringBuilder dcInfoList = new StringBuilder();
        // build only the valid cells list
        List<PanelCell> validList = new ArrayList<>();
        int maxX = 0, maxY = 0, numCell = 0;
        for (PanelCell<Brief> cell : cells) {
            if (cell.getBrief() != null && cell.getBrief().getId() != null) {
                // check if the same inverter is already in the list
                boolean hasDuplication = false;
                for (PanelCell<Brief> b : validList) {
                    if (cell.getBrief().getId().equals(b.getBrief().getId())) {
                        if ((cell.getBrief().getChanel() == null && b.getBrief().getChanel() == null)
                                || (cell.getBrief().getChanel() != null && cell.getBrief().getChanel().equals(b.getBrief().getChanel()))) {
                            // duplication detected
                            hasDuplication = true;
                        }
                    }
                }
                // add only if not a duplicate
                if (!hasDuplication) {
                    validList.add(cell);
                }
                // maxX, maxY and numCell include duplicate cells too, since they are updated
                // outside the duplicate check.
                maxX = (int) Math.max(cell.xIndex, maxX);
                maxY = (int) Math.max(cell.yIndex, maxY);
                numCell++;
            }
        }
        // Positions are sent doubled and padded to four digits, so column 3 (xIndex 3) is written
        // as "0006"; loadViewDetails halves them on the way back.
        for (PanelCell<Brief> cell : validList) {
            // fields are concatenated: dc info id, id, channel, type, panel info id, x position, y position, angle; each entry ends with "/"
            dcInfoList.append(cell.getBrief().getDcInfoId())
                    .append(cell.getBrief().getId())
                    .append(cell.getBrief().getChanel() == null ? "0" : cell.getBrief().getChanel())
                    .append(InstallerUtils.padNumber(Integer.parseInt(cell.getBrief().getType()), 2))
                    .append(cell.getBrief().getPanelInfoId())
                    .append(InstallerUtils.padNumber((int) (cell.xIndex * 2), 4))
                    .append(InstallerUtils.padNumber((int) (cell.yIndex * 2), 4))
                    .append(cell.getBrief().getAngle())
                    .append("/");
        }
        // With no occupied cell nothing is sent and the user only gets a toast.
        if (dcInfoList.length() == 0) {
            Toast.makeText(ViewLayoutActivity.this, getResources().getString(2131886906), Toast.LENGTH_SHORT).show();
            return;
        }
        // get information from xIndex/yIndex range
        viewInfo.put("max_row_num", "" + (maxY + 1));
        viewInfo.put("max_col_num", "" + (maxX + 1));
        viewInfo.put("inverter_num", "" + numCell);
        HashMap<String, String> body = new HashMap<>();
        body.put("ecuId", ecuId);
        body.put("viewInfo", GsonHelper.toJson(viewInfo));
        body.put("detail", dcInfoList.toString());
        body.put("operateId", BaseApplication.getCurrentUser().getUser().getId());
        RequesterHolder.getInstance().post("https://api.installer.example:9223/installer-api/api/register/dc/editDcAndViewInfoForApp", body,
                new DefaultResponseCallback<BaseData<HashMap<String, Object>>>() {
                    @Override
                    public Type getType() {
                        return new com.google.gson.reflect.TypeToken<BaseData<HashMap<String, Object>>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<HashMap<String, Object>> object) {
                        if (ResponseCodes.isSuccess(object.getCode())) {
                            Object isEditted = object.getData().get("edit");
                            // The activity only closes when the server reports the edit as
                            // applied; any other success payload leaves the screen open.
                            if (isEditted != null && (boolean) isEditted) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("add".equals(branch)) {
                                            // notify jump back activity (calling activity)
                                            setResult(RESULT_OK);
                                        }
                                        finish();
                                    }
                                });
                            }
                        } else {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ViewLayoutActivity.this, getResources().getString(2131887223), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Download dc type details from server
     */
    private void loadDcTypes() {
        HashMap<String, String> body = new HashMap<>();
        RequesterHolder.getInstance().post("https://api.installer.example:9223/installer-api/api/view/registration/dc/getDCTypeList", body,
                new DefaultResponseCallback<BaseData<HashMap<String, List<HashMap<String, String>>>>>() {
                    @Override
                    public Type getType() {
                        return new com.google.gson.reflect.TypeToken<BaseData<HashMap<String, List<HashMap<String, String>>>>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<HashMap<String, List<HashMap<String, String>>>> object) {
                        // load dc types
                        if (ResponseCodes.isSuccess(object.getCode())) {
                            dcTypes = object.getData().get("list");
                            // load ecu list
                            loadEcuList();
                        } else if (ResponseCodes.isNoResult(object.getCode())) {
                            uiHandler.sendEmptyMessage(201);
                        } else {
                            uiHandler.sendEmptyMessage(300);
                        }
                    }
                });
    }

    // Load the existing layout details from server
    private void loadViewDetails() {
        HashMap<String, String> body = new HashMap<>();
        body.put("systemId", viewInfo.get("system_id"));
        body.put("viewInfoId", viewInfo.get("group_view_id"));
        RequesterHolder.getInstance().post("https://api.installer.example:9223/installer-api/api/view/registration/view/getViewDetailsOfManualView", body,
                new DefaultResponseCallback<BaseData<ViewShell>>() {
                    @Override
                    public Type getType() {
                        return new com.google.gson.reflect.TypeToken<BaseData<ViewShell>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<ViewShell> object) {
                        //success
                        if (ResponseCodes.isSuccess(object.getCode())) {
                            List<ComponentDetail> componentDetails = SignatureUtil.parseComponentDetails(object.getData().getDetail());
                            List<PanelCell<Brief>> tmpCells = new ArrayList<>();
                            float tmpColNum = 0, tmpRowNum = 0;
                            for (ComponentDetail detail : componentDetails) {
                                // Stored positions are doubled, so halving and adding one gives a
                                // count: yposition 6 means row index 3 and at least 4 rows.
                                tmpRowNum = Math.max(detail.getYposition() / 2.0f + 1.0f, tmpRowNum);
                                tmpColNum = Math.max(detail.getXposition() / 2.0f + 1.0f, tmpColNum);
                                // Integer division here drops an odd stored position to the lower
                                // index.
                                PanelCell<Brief> cell = new PanelCell<>(ViewLayoutActivity.this, uiHandler, detail.getXposition() / 2, detail.getYposition() / 2);
                                Brief brief = new Brief();
                                brief.setChanel(detail.getChannel());
                                brief.setId(detail.getInverterdevid());
                                brief.setDcInfoId(detail.getInverterInfoId());
                                brief.setPanelInfoId(detail.getPanelinfoId());
                                brief.setType(detail.getType());
                                brief.setAngle(detail.getPanelangle());
                                brief.setChosen(true);
                                // Both type strings are compared as integers, so "05" and "5"
                                // match; a non-numeric type throws.
                                for (HashMap<String, String> dcType : dcTypes) {
                                    if (Integer.parseInt(dcType.get("dc_type")) == Integer.parseInt(detail.getType())) {
                                        brief.setGroup(dcType.get("group"));
                                        break;
                                    }
                                }
                                cell.setBrief(brief);
                                tmpCells.add(cell);
                            }
                            // capture counts for the ui thread
                            float finalTmpColNum = tmpColNum;
                            float finalTmpRowNum = tmpRowNum;
                            // adjust row and column count
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setRowCount((float) Math.ceil(finalTmpRowNum));
                                    setColumnCount((float) Math.ceil(finalTmpColNum));
                                }
                            });
                            // fill the empty positions with new cells
                            for (float row = 0; row < tmpRowNum; row++) {
                                for (float col = 0; col < tmpColNum; col++) {
                                    boolean foundCell = false;
                                    // check if cell exists
                                    for (PanelCell cell : tmpCells) {
                                        if (cell.xIndex == col && cell.yIndex == row) {
                                            foundCell = true;
                                            break;
                                        }
                                    }
                                    if (!foundCell) {
                                        PanelCell<Brief> cell = new PanelCell<>(ViewLayoutActivity.this, uiHandler, col, row);
                                        tmpCells.add(cell);
                                    }
                                }
                            }
                            // apply cells
                            cells = tmpCells;
                            sortCells();
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    cellAdapter.setItems(cells);
                                }
                            });
                            // reset current cell
                            currentCell = cells.get(0);
                            postUpdateMessage();
                        }
                    }
                });
    }

    private BeepManager scanHelper;

    /**
     * Start scanning, prepare everything that does not get
     * destroyed with camera lifespan
     */
    private void startScanner() {
        if (scannerController == null) {
            scannerController = new CaptureManager(this, barcodeView);
        }
        if (scanHelper == null) {
            scanHelper = new BeepManager(this);
        }
        // set up scanner
        barcodeView.getViewFinder().setLaserVisibility(false);
        barcodeView.getViewFinder().setMaskColor(0);
        scannerController.onResume();
        barcodeView.decodeContinuous(this::onBarcodeResult);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (inputMode == InputMode.SCAN) {
            if (scannerController != null) {
                // The camera is paused only in scan mode; onResume restarts it under the same
                // rule.
                scannerController.onPause();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (scannerController != null) {
            scannerController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (inputMode == InputMode.SCAN) {
            if (scannerController != null) {
                scannerController.onResume();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks before leaving, even in scan or input mode.
        exitDialog.show();
    }

    // Sort cells
    private void sortCells() {
        Collections.sort(cells, new Comparator<PanelCell<Brief>>() {
            @Override
            public int compare(PanelCell<Brief> t1, PanelCell<Brief> t2) {
                // sort in line order
                if (t1.yIndex == t2.yIndex) {
                    // Cells are ordered row by row and left to right within a row, the order the
                    // list and wrapping expect.
                    return t1.xIndex < t2.xIndex ? -1 : 1;
                } else if (t1.yIndex > t2.yIndex) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    // Filter displayed cells by row number
    public void filterByRow(int rowNumber) {
        if (rowNumber == -1) {
            // show all
            cellAdapter.setItems(cells);
        } else {
            List<PanelCell<Brief>> filteredCells = new ArrayList<>();
            for (PanelCell<Brief> cell : cells) {
                if (cell.yIndex == rowNumber) {
                    filteredCells.add(cell);
                }
            }
            cellAdapter.setItems(filteredCells);
        }
    }

    /**
     * One grid position: xIndex/yIndex are zero-based column/row, and the pixel origin is index
     * times cell size, so cell (2,1) with 36dp by 44dp cells starts at 72dp, 44dp.
     */
    public static class PanelCell<T extends Brief> extends ViewLayoutView.ViewElement {

        // Cell state (selected or not)
        public enum CellState {
            SELECTED, NORMAL
        }

        private Paint paint = new Paint();
        private CellState state = CellState.NORMAL;

        private float xIndex, yIndex, strokeWidth = 0, originX = 0, originY = 0, paddingTop = 15f, paddingBottom = 15f, paddingLeft = 21f, paddingRight = 21f;
        // Brief info
        private T brief;

        private final MessageHandler uiHandler;
        private final Context context;
        private final int normalColor, selectedColor, occupiedColor, cellWidth, cellHeight, cornerRadius;

        public PanelCell(Context context, MessageHandler handler, float xIndex, float yIndex) {
            this.xIndex = xIndex;
            this.yIndex = yIndex;
            this.context = context;
            this.uiHandler = handler;
            strokeWidth = InstallerUtils.dpToPx(context, 1f);
            normalColor = Color.parseColor("#f2f2f2");
            selectedColor = Color.parseColor("#ff8200");
            occupiedColor = Color.parseColor("#90bdd0");
            cellWidth = InstallerUtils.dpToPx(context, 36f);
            cellHeight = InstallerUtils.dpToPx(context, 44f);
            cornerRadius = InstallerUtils.dpToPx(context, 3f);
            originX = cellWidth * xIndex;
            originY = cellHeight * yIndex;
            paddingTop = InstallerUtils.dpToPx(context, 5f);
            paddingBottom = InstallerUtils.dpToPx(context, 5f);
            paddingLeft = InstallerUtils.dpToPx(context, 7f);
            paddingRight = InstallerUtils.dpToPx(context, 7f);
        }

        @Override
        protected boolean draw(Canvas canvas) {
            // draw cell
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            // A cell counts as occupied only when its brief has an id; a brief without an id draws
            // like an empty cell.
            paint.setColor(brief != null && brief.getId() != null ? occupiedColor : normalColor);
            canvas.drawRoundRect(new RectF(originX + paddingLeft, originY + paddingTop, originX + cellWidth - paddingRight, originY + cellHeight - paddingBottom),
                    cornerRadius, cornerRadius, paint);
            // draw border
            if (state == CellState.SELECTED) {
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(selectedColor);
                // The border rect is inset by half the stroke width so the whole stroke stays
                // inside the filled cell.
                canvas.drawRoundRect(new RectF(originX + paddingLeft + strokeWidth / 2, originY + paddingTop + strokeWidth / 2, originX + cellWidth - paddingRight - strokeWidth / 2, originY + cellHeight - paddingBottom - strokeWidth / 2),
                        cornerRadius, cornerRadius, paint);
            }
            return false;
        }

        @Override
        protected boolean hitTest(float x, float y, float offsetX, float offsetY, float scaleX, float scaleY) {
            // The touch point is compared against the padded cell box after applying the view's
            // scale and offset, so taps in the padding between cells select nothing.
            if (offsetX + (originX + paddingLeft) * scaleX <= x && x <= offsetX + (originX + cellWidth - paddingRight) * scaleX) {
                if (offsetY + (originY + paddingTop) * scaleY <= y && y <= offsetY + (originY + cellHeight - paddingBottom) * scaleY) {
                    // send selection message to select
                    Message msg = Message.obtain();
                    msg.what = 4;
                    Bundle data = new Bundle();
                    data.putFloat("x", xIndex);
                    data.putFloat("y", yIndex);
                    msg.setData(data);
                    uiHandler.sendMessage(msg);
                    // Returning true reports the hit; the cell's own state changes only when
                    // message 0 is handled.
                    return true;
                }
            }
            return false;
        }

        public T getBrief() {
            return brief;
        }

        public void setBrief(T brief) {
            this.brief = brief;
        }
    }

}
