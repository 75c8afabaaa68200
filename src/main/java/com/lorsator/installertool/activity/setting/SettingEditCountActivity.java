/*
 * Read-only account screen. It sets up the action bar with the account title and a listener, then
 * fills three text views from the user cached in BaseApplication.
 */
package com.lorsator.installertool.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.BaseActivity;
import com.lorsator.installertool.listeners.EmptyListener;
import com.lorsator.installertool.po.FullUser;
import com.lorsator.installertool.po.User;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.view.ActionBar;

/**
 * Account page of the installer's "My" tab: shows the user name, email and phone of the logged-in
 * user. Nothing is changed here, so it always returns RESULT_CANCELED.
 */
public class SettingEditCountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_edit_count);
        // Declared final so the anonymous listener below can use it to finish the activity.
        final ActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(getString(R.string.account_information_title));
        // When the action bar calls onShow, the result is set to canceled with an empty Intent
        // before the activity is finished through the action bar.
        actionBar.setActionBarListener(new EmptyListener() {
            @Override
            public void onShow() {
                setResult(Activity.RESULT_CANCELED, new Intent());
                actionBar.finishActivity();
            }
        });
        TextView userNameView = findViewById(R.id.account_username);
        TextView emailView = findViewById(R.id.account_email);
        TextView phoneView = findViewById(R.id.account_phone);
        // The cached user is read once in onCreate, so later changes to it do not reach these
        // views.
        FullUser fullUser = BaseApplication.getLastUser();
        // If there is no cached user, or a FullUser with no User, all three views keep their
        // layout text.
        User user = fullUser != null ? fullUser.getUser() : null;
        if (user != null) {
            userNameView.setText(InstallerUtils.nullToDash(user.getUserName()));
            emailView.setText(InstallerUtils.nullToDash(user.getEmail()));
            phoneView.setText(InstallerUtils.nullToDash(user.getUser_tel()));
        }
    }
}
