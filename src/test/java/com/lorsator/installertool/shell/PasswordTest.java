/*
 * Drives the installer's change-password screen from the Me tab against the CloudStub. A
 * successful change forces a re-login that must work with the new password. A mismatched
 * confirmation is stopped locally before any request, and the server refuses both a wrong old
 * password and an unchanged one. open() logs in, taps the entry and returns the started screen.
 * type() fills the inner edit field of each of the three password units, and submit() taps change
 * and confirms the question dialog.
 */
package com.lorsator.installertool.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.activity.setting.SettingModifyPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends ShellTestBase {

    private SettingModifyPasswordActivity open() {
        loginIvy();
        tab(main, R.id.item_tab_my);
        tapEntry(R.id.setting_modify_password);
        return follow(main, SettingModifyPasswordActivity.class).get();
    }

    private static void type(SettingModifyPasswordActivity screen, String oldPw, String newPw, String confirm) {
        ((EditText) screen.findViewById(R.id.setting_old_pass_edt_unit).findViewById(R.id.et_password_input_edit)).setText(oldPw);
        ((EditText) screen.findViewById(R.id.setting_new_pass_edt_unit).findViewById(R.id.et_password_input_edit)).setText(newPw);
        ((EditText) screen.findViewById(R.id.setting_confirm_pass_edt_unit).findViewById(R.id.et_password_input_edit)).setText(confirm);
    }

    /** Taps change and confirms the question. */
    private static void submit(SettingModifyPasswordActivity screen) {
        // 1100 ms of idle precede the tap, as tapEntry does for the debounced entries, so a tap
        // close to the previous one is not dropped.
        idleFor(1100);
        screen.findViewById(R.id.setting_change_btn).performClick();
        // The change button first shows a question dialog; only its btn_confirm goes on to the
        // request.
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void aChangedPasswordLogsTheUserOutAndTheNewOneLogsIn() {
        SettingModifyPasswordActivity screen = open();
        type(screen, PASSWORD, "newpw99", "newpw99");
        submit(screen);
        // The re-login dialog differs from the question, recognised by having btn_dialog_ok, so
        // the wait polls until the latest dialog is that one.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok) != null);
        Dialog reLogin = ShadowDialog.getLatestDialog();
        assertTrue(reLogin.isShowing());
        reLogin.findViewById(R.id.btn_dialog_ok).performClick();
        follow(screen, LoginActivity.class);
        // The password is read from the stub's account, so this proves the change reached the
        // server side, not just the screen.
        assertEquals("newpw99", ivy.password);

        // A fresh login screen, where the new password must log in and reach MainActivity.
        LoginActivity login = startToLogin();
        ((EditText) login.findViewById(R.id.username_field)).setText("ivy");
        ((EditText) login.findViewById(R.id.password_field)).setText("newpw99");
        login.findViewById(R.id.login_button).performClick();
        waitForStart(login);
        follow(login, com.lorsator.installertool.activity.MainActivity.class);
    }

    @Test
    public void aConfirmationThatDiffersIsRefusedBeforeAnyRequest() {
        SettingModifyPasswordActivity screen = open();
        type(screen, PASSWORD, "newpw99", "newpw98");
        // Counting stub requests before and after the tap proves the mismatch is caught without
        // contacting the server.
        int before = cloud.requests.size();
        idleFor(1100);
        screen.findViewById(R.id.setting_change_btn).performClick();
        // A short idle lets the toast post before it is read.
        idleFor(100);
        assertEquals(screen.getString(R.string.register_data_error_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(before, cloud.requests.size());
        // Either no dialog was ever shown or the latest one is closed, so the confirmation
        // question never opened.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theServerRefusesAWrongOldPasswordAndAnUnchangedOne() {
        SettingModifyPasswordActivity screen = open();
        type(screen, "wrong123", "newpw99", "newpw99");
        submit(screen);
        String wrongOld = screen.getString(R.string.register_oldPassword_error);
        waitFor(() -> wrongOld.equals(ShadowToast.getTextOfLatestToast()));

        // The same screen is reused, now with the current password in all three fields.
        type(screen, PASSWORD, PASSWORD, PASSWORD);
        submit(screen);
        String same = screen.getString(R.string.register_samePassword_error);
        waitFor(() -> same.equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal changes the stored password, and the screen stays open for another try.
        assertEquals(PASSWORD, ivy.password);
        assertFalse(screen.isFinishing());
    }
}
