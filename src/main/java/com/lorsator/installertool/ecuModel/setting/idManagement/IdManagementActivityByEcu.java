/*
 * Manages the list of 12-character UIDs for one ECU: it loads the list from the device, lets the
 * user add, select, copy and hide entries, and sends the checked ones back for backup and
 * verification. Each resume calls initViews, which binds the views, builds a fresh InfoDao and
 * adapter over displayRecords, shows a loading dialog and starts loadEcuData on a worker thread.
 * Worker threads post integer codes to the handler, which runs on the main thread and chains the
 * steps. Confirming runs startBackup, then code 3 runs startVerify, then code 1 runs loadEcuData,
 * and code 0 rebuilds the list in refreshRecords.
 */
package com.lorsator.installertool.ecuModel.setting.idManagement;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.ActivityCollector;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.base.DialogBuilder;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.lorsator.installertool.ecuModel.myView.ActionBarByEcu;
import com.lorsator.installertool.ecuModel.setting.gridProfile.GridProfileActivityByEcu;
import com.lorsator.installertool.ecuModel.storage.InfoDao;
import com.lorsator.installertool.ecuModel.util.EcuVersionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IdManagementActivityByEcu extends BaseActivityByEcu {
    /**
     * Log tag used for the camera-permission messages in the add flow.
     */
    private String tag = "IdManagement";

    private Button addButton;
    private Button confirmButton;
    private Button exportButton;
    private Button historyButton;
    private Button faqButton;
    private TextView countView;
    private RecyclerView recyclerView;
    private ActionBarByEcu actionBar;

    /**
     * The same list instance is handed to the adapter in setupRecyclerView, so it is refilled in
     * place with clear and addAll, followed by notifyDataSetChanged; assigning a new list here
     * would leave the adapter showing the old one.
     */
    private List<Map<String, Object>> displayRecords = new ArrayList<>();
    /**
     * Scratch list of records about to be written through InfoDao; it is cleared at the start of
     * each refresh or export.
     */
    private List<Map<String, Object>> newRecords = new ArrayList<>();
    private InfoDao infoDao;
    private IdManagementAdapter adapter;
    /**
     * Raw device reply set by loadEcuData's worker thread: null or the string "fail" selects the
     * "display_noecuid" queries, anything else is parsed in refreshRecords.
     */
    private String ecuData;
    /**
     * Set only when a reply of at least 12 characters is parsed; otherwise it keeps its earlier
     * value, which is still used to tag and query records.
     */
    private String currentEcuId = "";
    /**
     * Concatenated UIDs checked when confirm was pressed; startVerify reads it later on its worker
     * thread, so it must be set before startBackup runs.
     */
    private String checkedUids;
    private Button copyButton;
    private CheckBox selectAllBox;
    /**
     * Upper bound on the number of UIDs; the 120 default is replaced by EcuVersionUtils in
     * initViews and again before each size check.
     */
    private int maxCount = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(2131558442);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebinds listeners, replaces the adapter and reloads from the device, so
        // records added by the scan screen appear on return.
        initViews();
    }

    /**
     * One listener serves all buttons and the select-all box, chosen by view id; UID strings from
     * the adapter are concatenated 12-character blocks, and length / 12 gives the count.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Boolean cancelable = true;
            final Boolean cancelable_false = false;

            switch (v.getId()) {
                case R.id.button_addIds:
                    // Position 0 of this bottom list opens the camera scanner and position 1 opens
                    // manual entry, matching the branches in onItemClick.
                    final String[] itemsArr = new String[] {getResources().getString(2131886498), getResources().getString(2131886497)};
                    DialogBuilder mBottomListDialog = new DialogBuilder(IdManagementActivityByEcu.this, "BOTTOM");
                    mBottomListDialog.setCancelable(cancelable_false);
                    mBottomListDialog.setNeutralButton(getResources().getString(2131886319),null);
                    mBottomListDialog.setItems(itemsArr, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0) {
                                // The UIDs already listed are passed under "uidNumber" so the scan
                                // screen can see what is present.
                                final ArrayList<String> uids = adapter.getUidList();
                                // From Android 6.0 the camera permission must be granted at
                                // runtime, so the scanner opens only from the callback on success;
                                // older versions skip the request.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    Log.d(tag, "进入摄像头问询");
                                    requestPermission(Manifest.permission.CAMERA, new PermissionCallback() {
                                        @Override
                                        public void onResult(boolean result) {
                                            if (result) {
                                            	Log.d(tag, "进入摄像头权限");
                                                Bundle bundle = new Bundle();
                                                bundle.putStringArrayList("uidNumber", uids);
                                                launchActivityWithBundle(IdScanActivityByEcu.class, bundle);
                                            } else {
                                                Log.e(tag, "扫码拍照或无法正常使用");
                                            }
                                        }
                                    });
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList("uidNumber", uids);
                                    launchActivityWithBundle(IdScanActivityByEcu.class, bundle);
                                }
                            } else if (position == 1) {
                                showInputDialog();
                            }
                        }
                    });
                    Dialog dialog = mBottomListDialog.create();
                    dialog.show();
                    break;
                case R.id.button_confirmIds:
                	// Three cases follow: nothing checked, a checked string that fails validation,
                	// and a valid selection that still has to pass the count limit.
                	checkedUids = adapter.getCheckedUids();
                	DialogBuilder builder;
                	Dialog showDialog;
                	if (checkedUids.isEmpty()) {
                		// Nothing checked but rows exist gives only an alert; an empty list offers
                		// to run the backup anyway.
                		if (!adapter.getAllUids().isEmpty()) {
                			showAlertDialog(IdManagementActivityByEcu.this, 2131886669);
                		} else {
                			builder = new DialogBuilder(IdManagementActivityByEcu.this);
                			builder.setTitle(2131886666);
                    		builder.setTextStyle(2131099748, false);
                			builder.setCancelable(cancelable);
                			builder.setPositiveButton(getResources().getString(2131886923), new View.OnClickListener() {
                				@Override
                				public void onClick(View v) {
                					startBackup();
                				}
                			});
                			builder.setNegativeButton(getResources().getString(2131886319), null);
                			showDialog = builder.create();
                			showDialog.show();
                		}
                	} else if (checkedUids.isEmpty() || !EcuVersionUtils.isValidIdList(checkedUids)) {
                        builder = new DialogBuilder(IdManagementActivityByEcu.this);
                		builder.setMessage(getResources().getString(2131887293));
                		builder.setCancelable(cancelable_false);
                		builder.setPositiveButton(getResources().getString(2131886923), null);
                		showDialog = builder.create();
                		showDialog.show();
                	} else {
                		List<String> uidList = new ArrayList<>();
                		// Splits the checked string into 12-character UIDs; a 36-character string
                		// gives three entries, and a trailing remainder shorter than 12 is
                		// dropped.
                		for (int i = 0; i < checkedUids.length() / 12; i++) {
                			uidList.add(checkedUids.substring(12 * i, 12 * i + 12));
                		}
                		maxCount = EcuVersionUtils.getProtocolCodeForList(uidList);
                		// With a limit of 120, checking 121 UIDs shows the limit message and stops
                		// before any backup dialog.
                		if (uidList.size() > maxCount) {
                			showAlertDialog(IdManagementActivityByEcu.this, EcuVersionUtils.getEcuTitle(IdManagementActivityByEcu.this, maxCount));
                			return;
                		}
                		
                		builder = new DialogBuilder(IdManagementActivityByEcu.this);
                		// The confirmation text puts the number of checked UIDs between two
                		// resource strings.
                		builder.setMessage(getResources().getString(2131886368) + Integer.toString(checkedUids.length()/12) + getResources().getString(2131886369));
                		builder.setTextStyle(2131099748, false);
                		builder.setCancelable(cancelable);
                		builder.setPositiveButton(getResources().getString(2131886923), new View.OnClickListener() {
                			@Override
                			public void onClick(View v) {
                				startBackup();
                			}
                		});
                		builder.setNegativeButton(getResources().getString(2131886319), null);
                		showDialog = builder.create();
                		showDialog.show();
                	}
                    break;
                case R.id.button_export :
                	// Both values are taken when the dialog is built, so changing checks while it
                	// is open does not change what is written on confirm.
                	final String timeStr = Integer.toString(adapter.getCheckedUids().length() / 12);
                	final String uidStr = adapter.getCheckedUids();
                	DialogBuilder dialogBuilder = new DialogBuilder(IdManagementActivityByEcu.this);
                	dialogBuilder.setMessage(getResources().getString(2131886363) + timeStr + getResources().getString(2131886364));
                	dialogBuilder.setTextStyle(2131099748, false);
                	dialogBuilder.setCancelable(cancelable);
                	dialogBuilder.setPositiveButton(getResources().getString(2131886923), new View.OnClickListener() {
                		@Override
                		public void onClick(View v) {
                			displayRecords.clear();
                			newRecords.clear();
                			// Each checked UID is rewritten with visible 0 for the current ECU id,
                			// then the list is requeried so those rows follow whatever the display
                			// query selects.
                			for (int a = 0; a < uidStr.length() / 12; a++) {
                				Map<String, Object> map = new HashMap<>();
                				map.put("uid", uidStr.substring(12 * a, 12 * a + 12));
                				map.put("ecu_id", currentEcuId);
                				map.put("visible", 0);
                				newRecords.add(map);
                			}
                			infoDao.replaceRecords(newRecords);
                			
                			// Uses the same null or "fail" test as refreshRecords to pick the
                			// query that does not depend on an ECU id.
                			if (ecuData == null || ecuData.equals("fail")) {
                				displayRecords.addAll(infoDao.queryRecords(currentEcuId, "display_noecuid"));
                			} else {
                				displayRecords.addAll(infoDao.queryRecords(currentEcuId, "display"));
                			}
        					adapter.notifyDataSetChanged();
                			countView.setText(2131887292);
                			countView.append(": " + displayRecords.size());
        					// Unchecks select-all after the reload, since the earlier selection is
        					// gone.
        					selectAllBox.setChecked(false);
                        }
                	});
                	dialogBuilder.setNegativeButton(getResources().getString(2131886319), null);
                	Dialog exportDialog = dialogBuilder.create();
                	exportDialog.show();
                    break;
                case R.id.button_history:
                    launchActivity(IdHistoryActivityByEcu.class);
                    break;
                case R.id.button_help:
                    showAlertDialog(IdManagementActivityByEcu.this, "FAQ");
                    break;
                case R.id.button_copy :
                	ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                	String idStr = "";
                	String checkedStr = adapter.getCheckedUids();
                	// With nothing checked, an alert is shown and the return leaves onClick
                	// without touching the clipboard.
                	if (checkedStr.length() == 0) {
                		showAlertDialog(IdManagementActivityByEcu.this, 2131886916);
                		return;
                	}
                	// Puts each UID on its own line with a trailing newline, e.g. two UIDs give 26
                	// characters.
                	for (int j = 0; j < checkedStr.length() / 12; j++) {
                		idStr += checkedStr.substring(12 * j, 12 * j + 12) + "\n";
                	}
                	ClipData copyStr = ClipData.newPlainText("copyUids", idStr);
                	clipboardManager.setPrimaryClip(copyStr);
                	showToast(getResources().getString(2131886375));
                	break;
                case R.id.select_all_cb :
                	// Mirrors the box state onto every row; setSelectAllChecked lets other code
                	// move the box back.
                	if(selectAllBox.isChecked()) {
                		adapter.setAllChecked(true);
                	} else {
                		adapter.setAllChecked(false);
                	}
                	break;
                default:
                    break;
            }
        }
    };

    /**
     * Fetches the reply off the main thread and posts code 0 so refreshRecords runs on the
     * handler's thread; ecuData is written before the message is sent.
     */
    private void loadEcuData() {
        Thread thread = new Thread(new Runnable() {
            // A new Message per Runnable, so each thread sends its own instance exactly once.
            Message msg = new Message();
            @Override
            public void run() {
            	EcuDataLoader loader = new EcuDataLoader();
                ecuData = loader.fetchEcuData();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Rebuilds the list from ecuData: a null or "fail" reply loads stored records without an ECU
     * id and shows a toast, while a valid reply is parsed, saved and requeried. All rows end up
     * checked and the loading dialog opened by initViews is dismissed.
     */
    private void refreshRecords() {

        displayRecords.clear();
        newRecords.clear();
        if (ecuData == null) {
            displayRecords.addAll(infoDao.queryRecords(currentEcuId, "display_noecuid"));
            showToastRes(2131886509);
        } else if (ecuData.equals("fail")) {
            displayRecords.addAll(infoDao.queryRecords(currentEcuId, "display_noecuid"));
            showToastRes(2131886623);
        } else {
            if (ecuData.length() >= 12) {
                // The reply is read as a 12-character ECU id followed by 12-character UIDs. A
                // reply shorter than 12 characters is treated like an empty one.
                currentEcuId = ecuData.substring(0, 12);
                displayRecords.clear();

                // Example: a 36-character reply gives the ECU id from 0 to 12 and (36 - 12) / 12 =
                // 2 UIDs, at 12 to 24 and 24 to 36; any leftover under 12 characters is dropped.
                for (int i = 0; i < (ecuData.length() - 12) / 12; i++) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("uid", ecuData.substring(12 * (i + 1), 12 * (i + 2)));
                    map.put("visible", 1);
                    map.put("ecu_id", currentEcuId);
                    newRecords.add(map);
                }
            }
            // The visibility update for this ECU id comes before the new records are written, and
            // the list is queried only after both, so the displayed rows reflect both changes.
            infoDao.updateVisibility(currentEcuId, 1, 0);
            infoDao.replaceRecordStrings(newRecords);
            displayRecords.addAll(infoDao.queryRecords(currentEcuId, "display"));
        }
        countView.setText(2131887292);
        countView.append(": " + displayRecords.size());
        adapter.notifyDataSetChanged();
        // Select-all is ticked only when there is at least one row; an empty list leaves it
        // unchecked.
        if (displayRecords.size() > 0) {
        	selectAllBox.setChecked(true);
        }
        // Marks every index as checked in the adapter's state map so the rows agree with the
        // select-all box; the second notify redraws them checked.
        for (int i = 0; i < displayRecords.size(); i++) {
        	adapter.getCheckedStates().put(i, true);
        }
        adapter.notifyDataSetChanged();
        dismissLoadingDialog();
    }

    private void setupRecyclerView() {
        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new IdManagementAdapter(this, displayRecords);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        addButton = findViewSafe(R.id.button_addIds);
        confirmButton = findViewSafe(R.id.button_confirmIds);
        exportButton = findViewSafe(R.id.button_export);
        historyButton = findViewSafe(R.id.button_history);
        faqButton = findViewSafe(R.id.button_help);
        countView = findViewSafe(R.id.text_idCount);
        copyButton = findViewSafe(R.id.button_copy);
        selectAllBox = findViewSafe(R.id.select_all_cb);
        recyclerView = findViewSafe(R.id.recycle_uids);
        actionBar = findViewSafe(R.id.actionBar_ecu);

        // With extras whose "From" is "setupGuide", the action bar shows a next step to the grid
        // profile screen and the activity is registered with ActivityCollector. Any other "From"
        // hides the next step, and with no extras the action bar is left as it is.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            final String from = bundle.getString("From");
            if ("setupGuide".equals(from)) {
                actionBar.setNextNeed(true);
                actionBar.setNextName(2131886445);
                ActivityCollector.getInstance().addActivity(this);
                actionBar.setNextOnClickListener(new ActionBarByEcu.OnNextClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("From", "setupGuide");
                        launchActivityWithBundle(GridProfileActivityByEcu.class, bundle);
                    }
                });
            } else {
                actionBar.setNextNeed(false);
            }
        }

        addButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        exportButton.setOnClickListener(clickListener);
        historyButton.setOnClickListener(clickListener);
        faqButton.setOnClickListener(clickListener);
        selectAllBox.setOnClickListener(clickListener);
        copyButton.setOnClickListener(clickListener);
        // Starts unchecked; refreshRecords ticks it once rows have loaded.
        selectAllBox.setChecked(false);

        // A new DAO and adapter are made on every resume; the loading dialog shown here is
        // dismissed by refreshRecords or by handler codes 2 and 4.
        infoDao = new InfoDao(IdManagementActivityByEcu.this);
        displayRecords.clear();
        maxCount = EcuVersionUtils.getProtocolCode();
        setupRecyclerView();
        showLoadingDialog(this);
        loadEcuData();

    }

    private void showInputDialog() {
    	// Full-width, transparent, untitled, non-cancelable dialog for typing or pasting UIDs; the
    	// content view and width are applied to the window after show.
    	View inflate = LayoutInflater.from(this).inflate(2131558591, null);
        final Dialog dialog = new Dialog(this, 2131952394);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.width = dm.widthPixels;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(inflate);

        final EditText text = inflate.findViewById(R.id.ed_sn);
        Button confirm = inflate.findViewById(R.id.btn_sure);
        ImageView close = inflate.findViewById(R.id.img_close);

        // The watcher splits typed or pasted digits into 12-digit lines while the user edits.
        text.addTextChangedListener(new UidTextWatcher(text));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps only digits, so the newlines inserted by UidTextWatcher and any other
                // characters are dropped before validation.
                StringBuffer idBuilder = new StringBuffer();
                for (int i = 0; i < text.getText().toString().length(); i++) {
                    char temp = text.getText().toString().charAt(i);
                    if(Character.isDigit(temp))
                        idBuilder.append(temp);
                }
                final String uids = idBuilder.toString();
                if (!EcuVersionUtils.isValidIdList(uids)) {
                    DialogBuilder builder = new DialogBuilder(IdManagementActivityByEcu.this);
                    builder.setMessage(getResources().getString(2131887293));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getResources().getString(2131886923),null);
                    Dialog showDialog = builder.create();
                    showDialog.show();
                } else {
                	List<String> uidList = new ArrayList<>();
                	// The limit counts existing rows plus new entries; e.g. 118 listed and 3
                	// entered is 121, over 120, so the message shows and the input dialog stays
                	// open.
                	uidList.addAll(adapter.getUidList());
                	for (int i = 0; i < uids.length() / 12; i++) {
        				uidList.add(uids.substring(12 * i, 12 * i + 12));
        			}
        			maxCount = EcuVersionUtils.getProtocolCodeForList(uidList);
        			if (uidList.size() > maxCount) {
        				DialogBuilder builder = new DialogBuilder(IdManagementActivityByEcu.this);
        				builder.setMessage(EcuVersionUtils.getEcuTitle(IdManagementActivityByEcu.this, maxCount));
        				builder.setCancelable(false);
        				builder.setPositiveButton(getResources().getString(2131886923),null);
        				Dialog showDialog = builder.create();
        				showDialog.show();
        				return;
        			}
        			
                    // The input dialog is closed only after validation and the count check pass.
                    dialog.dismiss();
                    final List<Map<String, Object>> validUidRecords = new ArrayList<>();
                    List<Map<String, Object>> maps = new ArrayList<>();
                    int size = uids.length() / 12;
                    String[] validUids = new String[size];
                    for (int i = 0; i < uids.length() / 12; i++) {
                        validUids[i] = uids.substring(12 * i, 12 * i + 12);
                    }
                    displayRecords.clear();
                    for (int a = 0; a < size; a++) {
                        // The single-element list is reused so canInsert judges one record at a
                        // time; accepted records are collected with visible 2.
                        maps.clear();
                        Map<String, Object> map = new HashMap<>();
                        map.put("uid", validUids[a]);
                        map.put("visible", 2);
                        map.put("ecu_id", currentEcuId);
                        maps.add(map);
                        if (infoDao.canInsert(maps)) {
                            validUidRecords.add(map);
                        }
                    }
                    // The toast needs at least two rejections: with 5 entered, 4 accepted gives 4
                    // < 4, false and no toast, while 3 accepted shows it.
                    if (validUidRecords.size() < size - 1) {
                        showToastRes(2131886672);
                    }
                    infoDao.replaceRecordStrings(validUidRecords);
                    if (ecuData == null || ecuData.equals("fail")) {
                        displayRecords.addAll(infoDao.queryRecords(currentEcuId, "display_noecuid"));
                    } else {
                        displayRecords.addAll(infoDao.queryRecords(currentEcuId, "display"));
                    }
                    countView.setText(2131887292);
                    countView.append(": " + displayRecords.size());
                    // After the reload every row is checked, including the newly added ones.
                    adapter.setAllChecked(true);                   
                }
            }
        });
    }

    /**
     * Regroups the digits in the input into lines of 12 while text is growing; lastLength holds
     * the length seen on the last handled change, so growth can be told from deletion.
     */
    static class UidTextWatcher implements TextWatcher {

        EditText editText;

        int lastLength = 0;
        boolean increased = false;

        public UidTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            int distance = after - count;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            StringBuffer stringBuffer = new StringBuffer();
            // Compares with the stored length: a larger text means typing or pasting, a smaller
            // one means deleting, which only updates lastLength.
            increased = s.length() > lastLength;
            StringBuilder id = new StringBuilder();

            for (int i = 0; i < s.toString().length(); i++) {
                char temp = s.toString().charAt(i);
                if(Character.isDigit(temp))
                    id.append(temp);
            }
            String uid=id.toString();

            // Builds the digits again with a newline after every 12; e.g. 13 digits become 12
            // digits, a newline and 1 digit.
            String[] paste = new String[uid.length()/12 + 1];
            String[] rs = s.toString().split("\n");
            if (increased && s.length()>12) {
                for (int i = 0; i < uid.length(); i++) {

                    char temp = uid.charAt(i);
                    if(i != 0 && i % 12 == 0){
                    	stringBuffer.append("\n");
                    }
                    stringBuffer.append(temp);

                }
                // The first line that is neither empty nor a multiple of 12 digits decides;
                // if there is none, the text is reformatted
                boolean inProgress = true;
                for (int i = 0; i < rs.length; i++) {
                	if (rs[i].length() != 0 && rs[i].length() % 12 != 0) {
                		inProgress = rs[i].length() > 12;
                		break;
                	}
                }
                if (inProgress) {
                    // lastLength is set to the new text's length before setText, so the nested
                    // onTextChanged that setText triggers sees no growth and does not regroup
                    // again.
                    lastLength = stringBuffer.length();
                    setFormattedText(stringBuffer);
                    return;
                }
            } else if(increased==true){
                return;
            }
            lastLength = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        /**
         * 赋值editText并移动光标到文字最后
         */
        private void setFormattedText(StringBuffer stringBuffer) {
            editText.setText(stringBuffer.toString());
            editText.setSelection(stringBuffer.length());
        }
    }
    
	/**
	 * Public so other code, such as row check changes, can keep the select-all box in step with
	 * the rows.
	 */
	public void setSelectAllChecked(Boolean checked) {
		selectAllBox.setChecked(checked);
	}

    /**
     * Built with the activity, so it handles messages on the main thread; the codes come from the
     * worker threads in loadEcuData, startBackup and startVerify.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
            case 0:
                refreshRecords();
                break;
                
            case 1:
                // Verification passed: after a toast the handler's thread is paused for 300 ms,
                // then the list is reloaded, and that reload ends in code 0.
                showToastRes(2131887207);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                loadEcuData();
                break;

            case 2:
            	// Backup or verify failed: the loading dialog is closed and the chain stops.
            	dismissLoadingDialog();
            	showToastRes(2131887197);
            	break;
            	
            case 3:
            	// Backup succeeded: after a 300 ms pause on the handler's thread, verification of
            	// checkedUids starts; the loading dialog stays open.
            	try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            	startVerify();
            	break;
            	
            case 4:
            	// Result 2 from backup or verify closes the dialog and shows the same toast as a
            	// null reply in refreshRecords.
            	dismissLoadingDialog();
            	showToastRes(2131886509);
            	break;
            	
            case 5:
            	dismissLoadingDialog();
            	showToastRes(2131886623);
            	break;
            default:
                break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    /**
     * Runs the backup on a worker thread with a timestamp, e.g. 14 characters such as
     * yyyyMMddHHmmss, formatted with Locale.US so the digits stay ASCII on any device locale.
     * Result 1 posts code 3 to continue with startVerify, 2 posts code 4, and anything else posts
     * code 2.
     */
    public void startBackup() {

        final String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
        showLoadingDialog(this);
        Thread thread = new Thread(new Runnable() {
            Message msg = new Message();
            
			@Override
			public void run() {
				EcuDataLoader loader = new EcuDataLoader();
				int backupResult = loader.backupUids(time);
				if (backupResult == 1) {
					msg.what = 3;
				} else if (backupResult == 2) {
					msg.what = 4;
				} else {
					msg.what = 2;
				}
				handler.sendMessage(msg);
			}
		});
        thread.start();
    }
    
    /**
     * Sends the checked UIDs saved by the confirm button for verification; result 1 posts code 1
     * to reload the list, 2 posts code 4, and anything else posts code 2.
     */
    public void startVerify() {
        Thread thread = new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
            	EcuDataLoader loader = new EcuDataLoader();
            	int verifyResult = loader.verifyUids(checkedUids);
            	if (1 == verifyResult) {
            		msg.what = 1;
            	} else if (2 == verifyResult) {
            		msg.what = 4;
            	} else {
            		msg.what = 2;
            	}
            	
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }
}
