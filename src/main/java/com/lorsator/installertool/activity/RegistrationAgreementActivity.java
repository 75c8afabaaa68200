/*
 * Shows the registration agreement and lets the user continue only after ticking the agreement
 * box. Cancel closes the screen. Agree opens RegisterActivity and closes this one, so going back
 * from registration skips the agreement.
 */
package com.lorsator.installertool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorsator.installertool.R;
import com.lorsator.installertool.listeners.DebouncedClickListener;

//  注册协议界面
public class RegistrationAgreementActivity extends BaseActivity{

    private Button cancelButton, agreeButton;

    private CheckBox agreeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration_agreement);

        cancelButton = (Button) findViewById(R.id.cancelButton);
        agreeButton = (Button) findViewById(R.id.agreeButton);
        agreeCheckBox = (CheckBox) findViewById(R.id.agreeCheckBox);

        // Cancel just closes the screen without setting any result.
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                finish();
            }
        });

        // Finishing after starting RegisterActivity removes this screen from the back stack, so
        // back from registration does not return here.
        agreeButton.setOnClickListener( new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                Intent intent = new Intent(RegistrationAgreementActivity.this, RegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Agree starts disabled and then follows the checkbox state, so it can only be clicked
        // while the box is checked.
        agreeButton.setEnabled(false);

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreeButton.setEnabled(isChecked);
            }
        });
    }
}
