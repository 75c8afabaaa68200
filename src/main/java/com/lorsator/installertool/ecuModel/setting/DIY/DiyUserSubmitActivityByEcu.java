package com.lorsator.installertool.ecuModel.setting.DIY;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.storage.InfoDao;

import java.util.List;
import java.util.Map;

/**
 * Last step of the DIY ID flow: shows the ECU ("ecuId") with the inverter UIDs stored for it as read from the ECU,
 * for the user to confirm; the button ends the step. No destination for a submission is known, so nothing is sent.
 */
public class DiyUserSubmitActivityByEcu extends BaseActivityByEcu {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This lets the layout draw under the status bar, so the layout must leave room for it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_diy_user_submit_by_ecu);

        String ecuId = "";
        Bundle bundle = getIntent().getExtras();
        // Without the "ecuId" extra, the id stays empty and the query runs with it.
        if (bundle != null && bundle.getString("ecuId") != null) {
            ecuId = bundle.getString("ecuId");
        }
        // Only the records tagged "from_ecu" for this ECU are listed.
        List<Map<String, Object>> uids = new InfoDao(this).queryRecords(ecuId, "from_ecu");

        TextView ecuIdText = findViewSafe(R.id.tv_ecu_id);
        TextView uidNumberText = findViewSafe(R.id.tv_uid_number);
        ListView uidList = findViewSafe(R.id.list_uids);
        Button submitButton = findViewSafe(R.id.bt_submit);

        ecuIdText.setText(ecuId);
        uidNumberText.setText(R.string.DIY_UIDs_text);
        // The count is appended after the label, for example "<label>: 3".
        uidNumberText.append(": " + uids.size());
        // Each row shows its "uid" value. A record without one shows an empty row.
        uidList.setAdapter(new SimpleAdapter(this, uids, android.R.layout.simple_list_item_1,
                new String[]{"uid"}, new int[]{android.R.id.text1}));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only closes the screen. Nothing is sent or saved.
                finish();
            }
        });
    }
}
