/*
 * Drives the customer list tab through its two wheel pickers, its pull-to-refresh and its refresh
 * broadcast, and checks that an administrator's list cannot open rows. Each test seeds accounts
 * into cloud, logs in via openList, then polls rows (shared from CustomerListTest) until the
 * expected names appear. Requests the app sends are read from cloud.requests: a count proves
 * nothing was sent, and the last entry shows what was asked. pick works on whichever SelectDialog
 * opened last, so a picker must be opened by its tap right before each call.
 */
package com.lorsator.installertool.installer;

import static com.lorsator.installertool.installer.CustomerListTest.rows;
import static com.lorsator.installertool.installer.CustomerListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.AppTestBase;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.activity.list.ListSearchPageActivity;
import com.lorsator.installertool.stub.CloudStub;
import com.lorsator.installertool.view.SelectDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The customer list's pickers (grade and search type), its refreshes, and the admin role's list. */
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerListChoicesTest extends AppTestBase {
    /** The role id ListFragment reads as "rows cannot be opened" (an administrator). */
    private static final String ROLE_ADMIN = "90eb654997704c12a4c4c504c522b414";

    /**
     * Logs in with password pw, which every account in this class gets, and taps the list tab; it
     * does not wait for rows.
     */
    private MainActivity openList(String user) {
        MainActivity main = loginAs(user, "pw");
        main.findViewById(R.id.item_tab_apply).performClick();
        return main;
    }

    /**
     * Counts recorded requests whose text contains path anywhere, so any longer path containing it
     * is counted too.
     */
    private int asked(String path) {
        // Holds cloud's monitor during the loop, so code that changes requests while synchronized
        // on cloud cannot interleave with the count.
        synchronized (cloud) {
            int n = 0;
            for (String r : cloud.requests) {
                n += r.contains(path) ? 1 : 0;
            }
            return n;
        }
    }

    /** Taps the wheel of the picker that opened last {@code rowsDown} rows below its centre (above if negative), then confirms. */
    private static void pick(int rowsDown) {
        SelectDialog dialog = (SelectDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idleFor(100);
        View wheel = dialog.findViewById(R.id.wheel_view_loc);
        // Splits the wheel into seven equal rows and aims at the one rowsDown from the centre: for
        // a 700 px wheel, rowsDown 1 gives 350 + 100 = 450.
        float y = wheel.getHeight() / 2f + rowsDown * wheel.getHeight() / 7f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap at that row rather than a
        // drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y, 0));
        // Confirming must close the dialog, which the next assertion checks.
        dialog.findViewById(R.id.dialog_confirm_bth).performClick();
        assertFalse(dialog.isShowing());
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves from y 60 to 1160 in 100 px steps (12 moves), each stamped y ms after the down,
        // then lifts at y 1200 after 1300 ms.
        for (int y = 60; y <= 1200; y += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    @Test
    public void anAdministratorSeesTheInstallersButCannotOpenOne() {
        // The admin has one installer below it, and that installer has one end user; the admin's
        // list shows only the installer.
        CloudStub.Account admin = cloud.addInstaller("admin", "pw", null);
        admin.role.add(ROLE_ADMIN);
        cloud.addInstaller("inst1", "pw", admin.id);
        cloud.addEndUser("anna", "pw", cloud.accounts.get("inst1").id);
        MainActivity main = openList("admin");
        waitFor(() -> rows(main).equals(List.of("inst1")));
        // The admin gets the sort control, unlike a drilled-in end-user list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_list_sort).getVisibility());

        // Request count before the tap; the count after must match it, proving the tap sent
        // nothing.
        int asked = cloud.requests.size();
        idleFor(1100);
        ((RecyclerView) main.findViewById(R.id.recycleView_list)).getChildAt(0).performClick();
        idleFor(1000);
        assertEquals(asked, cloud.requests.size());
        assertEquals(List.of("inst1"), rows(main));
        // The tap started no activity either.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theGradePickerSwitchesToEndUsersAndTheSearchTypePickerSetsTheSearchField() {
        // A distributor with one installer and two end users directly below it, one of them owning
        // an ECU.
        CloudStub.Account dist = cloud.addInstaller("dist", "pw", null);
        dist.role.add(CloudStub.ROLE_DISTRIBUTOR);
        cloud.addInstaller("inst1", "pw", dist.id);
        cloud.addEndUser("own", "pw", dist.id);
        cloud.addEcu("216000000001", cloud.addEndUser("ecu", "pw", dist.id).id);
        MainActivity main = openList("dist");
        waitFor(() -> rows(main).equals(List.of("inst1")));
        assertEquals("Installers", text(main, R.id.text_list_title));

        idleFor(1100);
        main.findViewById(R.id.layout_list_sort).performClick();
        // One row below the centre is the end-user grade; choosing it loads the end users below
        // the distributor's own id.
        pick(1);
        waitFor(() -> rows(main).size() == 2 && rows(main).containsAll(List.of("own", "ecu")));
        assertEquals("End users", text(main, R.id.text_list_title));
        String request = cloud.requests.get(cloud.requests.size() - 1);
        // The request itself is the failure message, so a mismatch shows what was sent.
        assertTrue(request, request.contains("getEndUserListBelowInstaller") && request.contains(dist.id));

        // the search type: "ECU ID" is the third field of the end-user list
        assertEquals("Username", text(main, R.id.text_list_search_type));
        // Load count taken before the choice, so the wait below ends only once choosing a search
        // type has triggered another end-user load.
        int loads = asked("getEndUserListBelowInstaller");
        idleFor(1100);
        main.findViewById(R.id.layout_list_select).performClick();
        // Two rows below Username is ECU ID.
        pick(2);
        waitFor(() -> asked("getEndUserListBelowInstaller") > loads);
        assertEquals("ECU ID", text(main, R.id.text_list_search_type));

        // a search now looks in that field
        idleFor(1100);
        main.findViewById(R.id.layout_list_search).performClick();
        // Peeked rather than taken, so the started intent stays queued for follow while the test
        // keeps it to pass to receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        ListSearchPageActivity search = follow(main, ListSearchPageActivity.class).get();
        ((EditText) search.findViewById(R.id.user_input_search_content)).setText("2160");
        search.findViewById(R.id.search_button).performClick();
        // Hands the search screen's result code and intent back to the list, as the system would
        // on return.
        shadowOf(main).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor(() -> rows(main).equals(List.of("ecu")));
        // The last request filters ecu_dev_id by the typed text, not username.
        assertTrue(cloud.requests.get(cloud.requests.size() - 1).contains("\"ecu_dev_id\":\"2160\""));

        // another search type drops the search text: everyone is listed again
        idleFor(1100);
        main.findViewById(R.id.layout_list_select).performClick();
        // Two rows above ECU ID returns to Username.
        pick(-2);
        waitFor(() -> rows(main).size() == 2);
        assertEquals("Username", text(main, R.id.text_list_search_type));
        assertEquals("", text(main, R.id.edit_list_search));
    }

    @Test
    public void pullingDownOrTheRefreshBroadcastReloadsTheList() {
        CloudStub.Account inst = cloud.addInstaller("inst", "pw", null);
        inst.role.add(CloudStub.ROLE_INSTALLER);
        cloud.addEndUser("anna", "pw", inst.id);
        MainActivity main = openList("inst");
        waitFor(() -> rows(main).equals(List.of("anna")));

        // Added after the first load, so only a reload can list bert.
        cloud.addEndUser("bert", "pw", inst.id);
        idleFor(1100);
        pullDown(main.findViewById(R.id.ultimate_list_refresh));
        waitFor(() -> rows(main).size() == 2);
        // The total follows the reload: 2.
        assertEquals("2", text(main, R.id.text_list_total));

        // another screen says the list changed (as deleting an end user does)
        cloud.accounts.remove("anna");
        // A local broadcast with this action reloads the list without any touch.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.lorsator.installertool.refresh"));
        waitFor(() -> rows(main).equals(List.of("bert")));
        assertEquals("1", text(main, R.id.text_list_total));
    }
}
