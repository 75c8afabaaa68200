/*
 * Exercises the company-info editor opened from the My tab. Each test logs in and opens the screen
 * with open, then edits fields, the state wheel or the logo. It then checks what the cloud stub
 * stored, the toasts, and the screen's result code. open stores the starting intent in request,
 * and returnToMain later answers it with the finished screen's result, which decides whether the
 * My tab reloads. Saving goes through a confirmation dialog, and a failed save is simulated by
 * rerouting the stub's edit endpoint to a refusal.
 */
package com.lorsator.installertool.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsator.installertool.Gallery;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.setting.SettingEditCompanyInfoActivity;
import com.lorsator.installertool.stub.CloudStub;
import com.lorsator.installertool.view.ActionBar;
import com.lorsator.installertool.view.SelectDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class CompanyInfoTest extends ShellTestBase {
    /**
     * The intent that started the editor, taken in open and used by returnToMain.
     */
    private Intent request;

    /** From the My tab's company entry; waits until the form holds the company the cloud sent. */
    private SettingEditCompanyInfoActivity open() {
        tab(main, R.id.item_tab_my);
        tapEntry(R.id.setting_company);
        request = shadowOf(main).peekNextStartedActivity();
        SettingEditCompanyInfoActivity screen = follow(main, SettingEditCompanyInfoActivity.class).get();
        // Waits for the city the stub holds, San Jose, so no edit races the screen's own loading.
        waitFor(() -> "San Jose".equals(input(screen, R.id.city_view).getText().toString()));
        return screen;
    }

    /**
     * Each form unit wraps its own EditText under et_input_edit.
     */
    private static EditText input(Activity screen, int unit) {
        return screen.findViewById(unit).findViewById(R.id.et_input_edit);
    }

    /** Hands the finished screen's result to the main shell, as the system would. */
    private void returnToMain(Activity screen) {
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Asserts that a dialog is up before confirming it, so a missing confirmation fails here and
     * not later.
     */
    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void anEditedCompanyIsSavedAndTheMyTabReloadsIt() {
        loginIvy();
        SettingEditCompanyInfoActivity screen = open();
        input(screen, R.id.city_view).setText("Austin");
        screen.findViewById(R.id.state_view).findViewById(R.id.tv_hint).performClick();
        SelectDialog states = (SelectDialog) ShadowDialog.getLatestDialog();
        ((com.contrarywind.view.WheelView) states.findViewById(R.id.wheel_view_loc)).setCurrentItem(states.getItems().indexOf("Texas"));
        states.findViewById(R.id.dialog_confirm_bth).performClick();
        // Runs the main looper so the state choice reaches the form before the save.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Lets 1100 ms pass before the save tap, as before every such tap in these tests.
        idleFor(1100);
        screen.findViewById(R.id.save_btn).performClick();
        confirmLatestDialog();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The stub stores the chosen state by its code, TX, not its name.
        assertEquals("Austin", ivy.company.get("city"));
        assertEquals("TX", ivy.company.get("state_code"));

        returnToMain(screen);
        // The My tab reloads after the result and shows street, city, state name and country
        // joined by commas.
        waitFor(() -> "1 Main St,Austin,Texas,United States".equals(text(main, R.id.setting_address)));
    }

    @Test
    public void aCompanyWithoutStateShowsItsAddressAndItsFormWithoutIt() {
        // An empty state code drops the state from the My tab address, and the form shows "--" in
        // its place.
        newIvy().company.put("state_code", "");
        main = loginAs("ivy", PASSWORD);
        SettingEditCompanyInfoActivity screen = open();
        waitFor(() -> "1 Main St,San Jose".equals(text(main, R.id.setting_address)));
        assertEquals("--", ((TextView) screen.findViewById(R.id.state_view).findViewById(R.id.tv_hint)).getText().toString());
    }

    @Test
    public void aLogoPickedFromTheGalleryIsUploadedAndCanBeDeleted() throws Exception {
        loginIvy();
        SettingEditCompanyInfoActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.logo_placeholder_layout).getVisibility());

        // the gallery: a picked image whose MediaStore row gives its file
        File picked = File.createTempFile("sun", ".png");
        // The picked file holds SettingsTest.LOGO; the Gallery provider maps the content URI to
        // that path, and the resolver streams the same bytes.
        Files.write(picked.toPath(), SettingsTest.LOGO);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.paths.put(uri, picked.getPath());
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(SettingsTest.LOGO));

        idleFor(1100);
        screen.findViewById(R.id.logo_placeholder_layout).performClick();
        // The placeholder tap must start an ACTION_PICK intent, which is then answered with the
        // URI.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> screen.findViewById(R.id.logo_image_layout).getVisibility() == View.VISIBLE);
        // The upload's stored path is read from the company, and the stub's file under it must
        // hold the same bytes.
        String logoPath = (String) ivy.company.get("logoPath");
        assertTrue(Arrays.equals(SettingsTest.LOGO, cloud.files.get(logoPath)));
        assertEquals(View.GONE, screen.findViewById(R.id.logo_placeholder_layout).getVisibility());

        idleFor(1100);
        screen.findViewById(R.id.delete_logo_layout).performClick();
        confirmLatestDialog();
        waitFor(() -> screen.findViewById(R.id.logo_placeholder_layout).getVisibility() == View.VISIBLE);
        // Deleting clears the path and removes the file from the stub.
        assertNull(ivy.company.get("logoPath"));
        assertFalse(cloud.files.containsKey(logoPath));
        assertEquals(screen.getString(R.string.edit_Success), ShadowToast.getTextOfLatestToast());

        // leaving by the back arrow reports the change
        ((ActionBar) screen.findViewById(R.id.action_bar)).getChildAt(0).performClick();
        // After the logo changed, even the back arrow returns RESULT_OK so the My tab reloads.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void anEmptyCityIsRefusedOnTheFormAndARefusedSaveKeepsTheScreenOpen() {
        loginIvy();
        SettingEditCompanyInfoActivity screen = open();
        // An empty city is refused on the form with the async_message toast, before any dialog.
        input(screen, R.id.city_view).setText("");
        idleFor(1100);
        screen.findViewById(R.id.save_btn).performClick();
        idleFor(100);
        assertEquals(screen.getString(R.string.async_message), ShadowToast.getTextOfLatestToast());

        input(screen, R.id.city_view).setText("Austin");
        // Every edit request now gets a refusal, so the confirmed save shows edit_failed. The
        // screen stays open and the stub keeps San Jose.
        cloud.route("/api/register/installer/editIntegratorsLevelInfo", p -> CloudStub.refuse());
        idleFor(1100);
        screen.findViewById(R.id.save_btn).performClick();
        confirmLatestDialog();
        waitFor(() -> screen.getString(R.string.edit_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("San Jose", ivy.company.get("city"));
    }

    @Test
    public void backingOutUnchangedDoesNotReloadTheMyTab() {
        loginIvy();
        SettingEditCompanyInfoActivity screen = open();
        ((ActionBar) screen.findViewById(R.id.action_bar)).getChildAt(0).performClick();
        // Backing out with no change gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The request count taken before returnToMain must not grow in the second that follows,
        // showing the My tab does not reload.
        int before = cloud.requests.size();
        returnToMain(screen);
        idleFor(1000);
        assertEquals(before, cloud.requests.size());
    }
}
