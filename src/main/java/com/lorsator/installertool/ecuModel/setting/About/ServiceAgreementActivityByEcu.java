/*
 * Shows the service agreement screen by setting its layout and filling its title and message views
 * with the agreement text.
 */
package com.lorsator.installertool.ecuModel.setting.About;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;

public class ServiceAgreementActivityByEcu extends BaseActivityByEcu {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement_by_ecu);
        // lay the content out behind the status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The views are looked up with findViewSafe only after setContentView. Their texts come
        // from string resources, so they follow the app's language resources.
        TextView titleText = (TextView) findViewSafe(R.id.plantuid_title_txt_upload);
        TextView msgText = (TextView) findViewSafe(R.id.plantuid_msg_txt_upload);
        titleText.setText(R.string.privacy_agreement_title);
        msgText.setText(R.string.privacy_agreement_msg);
    }
}
