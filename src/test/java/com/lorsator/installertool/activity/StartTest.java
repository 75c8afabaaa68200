/*
 * Drives the launch screen in Robolectric until it hands over: the splash asks for permissions,
 * starts CheckUpdateService, and then opens the login form, the main shell for a stored user, or
 * an update dialog when the cloud offers a newer APK. Robolectric only records started services,
 * so launch() and the permission test take the recorded intent and run CheckUpdateService
 * themselves before waiting on the splash. The cloud data and the helpers loginAs, waitForStart
 * and follow come from AppTestBase.
 */
package com.lorsator.installertool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.lorsator.installertool.AppTestBase;
import com.lorsator.installertool.R;
import com.lorsator.installertool.service.CheckUpdateService;
import com.lorsator.installertool.stub.CloudStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class StartTest extends AppTestBase {

    /**
     * Starts the splash, checks that the first service it starts is the update check, and runs
     * that service's onStartCommand once so the check actually takes place; callers then wait on
     * the returned activity.
     */
    private WelcomeActivity launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent service = shadowOf(welcome).getNextStartedService();
        assertEquals(CheckUpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(CheckUpdateService.class, service).create().startCommand(0, 1);
        return welcome;
    }

    @Test
    public void withoutUpdateTheSplashLeadsToTheLoginForm() {
        // Denying the camera permission shows that a refusal does not stop the splash from going
        // on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // the splash asks for its permissions first and goes on with the answer
        assertTrue(shadowOf(welcome).getLastRequestedPermission().requestedPermissions.length > 0);
        // Takes the permission screen's intent off the queue of started activities, so the next
        // activity read from that queue is the splash's own next screen.
        shadowOf(welcome).getNextStartedActivity(); // the system's permission screen
        // The update check must not start before the permission answer arrives.
        assertNull(shadowOf(welcome).getNextStartedService());
        // Request code 1 with a denial plays the system's callback; the update service is started
        // only after this call.
        welcome.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent service = shadowOf(welcome).getNextStartedService();
        Robolectric.buildService(CheckUpdateService.class, service).create().startCommand(0, 1);
        waitForStart(welcome);
        LoginActivity login = follow(welcome, LoginActivity.class).get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.username_field).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
        // The splash finishes itself when it hands over to login, so back does not return to it.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aStoredUserGoesStraightToTheMainShell() {
        // Creates the cloud account ann; loginAs signs in, and the returned main activity is
        // finished, which leaves the user stored for the next launch.
        cloud.addAccount("ann", "secret", 1);
        loginAs("ann", "secret").finish();
        // the update check ran minutes ago, so this start skips it
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitForStart(welcome);
        // With a stored user the splash skips the login form and opens MainActivity.
        follow(welcome, MainActivity.class);
    }

    @Test
    public void anOfferedUpdateIsShownAndCancellingGoesOnToLogin() {
        // Version 99.0 is offered with a description and an APK URL, which is enough for the check
        // to show its update dialog.
        cloud.latestApk = CloudStub.map("version", "99.0", "description", "new", "apkurl", "http://127.0.0.1:1/app.apk");
        WelcomeActivity welcome = launch();
        // The dialog appears asynchronously after the check, so the test polls until it is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's title shows the offered version, and its note shows the description.
        assertEquals("99.0", ((TextView) dialog.findViewById(androidx.core.R.id.title)).getText().toString());
        assertEquals("new", ((TextView) dialog.findViewById(R.id.tv_dialog_note)).getText().toString());
        // Cancelling the update leads on to login, the same screen that follows when no update is
        // offered.
        dialog.findViewById(R.id.btn_cancel).performClick();
        waitForStart(welcome);
        follow(welcome, LoginActivity.class);
    }

    @Test
    public void acceptingTheUpdateDownloadsItWithProgress() throws Exception {
        cloud.latestApk = CloudStub.map("version", "99.0", "description", "new", "apkurl", "http://127.0.0.1:1/app.apk");
        WelcomeActivity welcome = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        DownloadManager downloads = (DownloadManager) welcome.getSystemService(Context.DOWNLOAD_SERVICE);
        // Confirming queues exactly one DownloadManager request.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // the system refuses a download without notification to an app that does not ask for that permission
        String[] asked = welcome.getPackageManager()
                .getPackageInfo(welcome.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // The single queued download is read back by its id so that the request's notification
        // setting can be inspected.
        Cursor download = downloads.query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        long id = download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID));
        int visibility = shadowOf(shadowOf(downloads).getRequest(id)).getNotificationVisibility();
        assertTrue(visibility != DownloadManager.Request.VISIBILITY_HIDDEN
                || Arrays.asList(asked).contains("android.permission.DOWNLOAD_WITHOUT_NOTIFICATION"));
        // The splash's progress bar, welcome_pr, is shown while the download runs.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_pr).getVisibility());
        welcome.finish();
    }
}
