/*
 * Drives the list's function screen end to end against the cloud stub. Each test logs in, opens
 * the list tab and then the function screen, and changes switches, sort boxes or count bounds.
 * Pressing done hands the screen's result back to the main activity, which reloads the list. The
 * test then checks the reload request's JSON and the rows that follow. openFunctions must run
 * before done, because done returns the result against the intent that openFunctions stores in
 * started.
 */
package com.lorsator.installertool.installer;

import static com.lorsator.installertool.installer.CustomerListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.AppTestBase;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.activity.list.ListFunctionMainActivity;
import com.lorsator.installertool.stub.CloudStub;
import com.lorsator.installertool.view.TwoInfoInEditUnitView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The list's function screen (ListFunctionMainActivity): its filter switches, sort boxes and count bounds. */
@Config(qualifiers = "h2000dp")
public class ListFunctionScreenTest extends AppTestBase {
    /**
     * The intent the main activity used to start the function screen, set by openFunctions; done
     * passes it to receiveResult so the result answers that request.
     */
    private Intent started;

    /**
     * Logs in with the password every stub account here is given, then taps the apply tab so the
     * main activity shows the list.
     */
    private MainActivity openList(String user) {
        MainActivity main = loginAs(user, "pw");
        main.findViewById(R.id.item_tab_apply).performClick();
        return main;
    }

    private ListFunctionMainActivity openFunctions(MainActivity main) {
        // Lets 1100 ms of scheduled work run before the tap, as the other tests do before each tap
        // that opens a screen.
        idleFor(1100);
        main.findViewById(R.id.layout_list_function).performClick();
        // peek reads the started-for-result intent without taking it off the queue, so it is still
        // there for follow.
        ShadowActivity.IntentForResult next = shadowOf(main).peekNextStartedActivityForResult();
        started = next.intent;
        return follow(main, ListFunctionMainActivity.class).get();
    }

    /** The action bar's "done": the screen returns its choices and the list reloads; the request it makes. */
    private String done(MainActivity main, ListFunctionMainActivity functions) {
        // Counts the requests first, so the wait below ends only when the reload adds one and the
        // last request is that reload.
        int asked = cloud.requests.size();
        ((ViewGroup) functions.findViewById(R.id.actionBar)).getChildAt(0).performClick();
        // Pressing done must finish the screen; otherwise there is no result to hand back.
        assertTrue(functions.isFinishing());
        // Robolectric does not deliver results between activities, so the screen's result code and
        // intent are passed to the main activity here.
        shadowOf(main).receiveResult(started, shadowOf(functions).getResultCode(), shadowOf(functions).getResultIntent());
        waitFor(() -> cloud.requests.size() > asked);
        return cloud.requests.get(cloud.requests.size() - 1);
    }

    /**
     * The generic findViewById casts to the unit type the caller asks for.
     */
    private static TwoInfoInEditUnitView unit(ListFunctionMainActivity functions, int id) {
        return functions.findViewById(id);
    }

    /**
     * Reads the switch back after the click, so a refused toggle returns the state it had before.
     */
    private static boolean toggle(ListFunctionMainActivity functions, int id) {
        unit(functions, id).findViewById(R.id.switch_btn).performClick();
        return unit(functions, id).getSwitch();
    }

    /**
     * Builds one installer with three end users. Their createTime is moved back 3000, 2000 and
     * 1000 ms, so carl is newest and anna oldest. share_flag is 1 for anna and bert (i < 2) and 0
     * for carl.
     */
    private CloudStub.Account installerWithUsers() {
        CloudStub.Account inst = cloud.addInstaller("inst", "pw", null);
        inst.role.add(CloudStub.ROLE_INSTALLER);
        String[] names = {"anna", "bert", "carl"};
        for (int i = 0; i < names.length; i++) {
            CloudStub.Account u = cloud.addEndUser(names[i], "pw", inst.id);
            u.createTime -= (names.length - i) * 1000L;
            u.fields.put("share_flag", i < 2 ? 1 : 0);
        }
        return inst;
    }

    @Test
    public void aFilterSwitchAndASortBoxNarrowAndReorderTheList() {
        installerWithUsers();
        MainActivity main = openList("inst");
        // newest first
        waitFor(() -> rows(main).equals(List.of("carl", "bert", "anna")));

        ListFunctionMainActivity functions = openFunctions(main);
        assertEquals(View.VISIBLE, functions.findViewById(R.id.filter_group_1).getVisibility());
        // The share switch starts off, so one click turns it on.
        assertTrue(toggle(functions, R.id.share_flag_show));
        functions.findViewById(R.id.tab_2).performClick();
        assertEquals(View.VISIBLE, functions.findViewById(R.id.sort_group_1).getVisibility());
        // The box in the email_edit unit is selected ("1") when the sort tab opens.
        assertEquals("1", unit(functions, R.id.email_edit).getSelectBox());
        // Choosing the first option of the username unit deselects the other box, as the "2" below
        // shows.
        unit(functions, R.id.username_edit).findViewById(R.id.ll_first_option).performClick();
        // one sort at a time: the creation-time box is switched off
        assertEquals("2", unit(functions, R.id.email_edit).getSelectBox());

        String request = done(main, functions);
        assertTrue(request, request.contains("\"share_flag\\u00261/share_flag\\u00262/\""));
        // The username sort is sent as "0username", and the rows come back as anna then bert.
        assertTrue(request, request.contains("\"sort\":[\"0username\"]"));
        waitFor(() -> rows(main).equals(List.of("anna", "bert")));
    }

    private static int icon(MainActivity main, int row) {
        RecyclerView list = main.findViewById(R.id.recycleView_list);
        ImageView icon = list.getChildAt(row).findViewById(R.id.imgEcuStatus);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theLastFilterAndTheLastStatusCannotBeSwitchedOff() {
        installerWithUsers();
        // anna's ECU is given alarm code A02, bert's none, and carl gets no ECU.
        cloud.addEcu("216000000001", cloud.accounts.get("anna").id).alarm = "A02";
        cloud.addEcu("216000000002", cloud.accounts.get("bert").id);
        MainActivity main = openList("inst");
        waitFor(() -> rows(main).size() == 3);
        // the rows' state icons: bert's ECU is normal, anna's is in alarm
        assertEquals(R.drawable.ic_ecu_warning, icon(main, 1));
        assertEquals(R.drawable.ic_ecu, icon(main, 2));
        ListFunctionMainActivity functions = openFunctions(main);

        // share and meter filters start off: the one switched on is then the last one and stays on
        assertTrue(toggle(functions, R.id.share_flag_show));
        assertTrue(toggle(functions, R.id.share_flag_show));
        // three of the four states off; the fourth is refused
        assertFalse(toggle(functions, R.id.in_alarm_show));
        assertFalse(toggle(functions, R.id.offline_show));
        assertFalse(toggle(functions, R.id.inactive_show));
        assertTrue(toggle(functions, R.id.normal_show));

        String request = done(main, functions);
        // The request holds the share filter and a status filter with the value 4; both are
        // applied, leaving bert.
        assertTrue(request, request.contains("\"filter\":[\"share_flag\\u00261/share_flag\\u00262/\",\"status\\u00264/\"]"));
        // of the shared users only bert's ECU is normal
        waitFor(() -> rows(main).equals(List.of("bert")));
    }

    @Test
    public void aDistributorBoundsTheEndUserCountAndAnInvertedRangeIsNotKept() {
        // A distributor with two installers under it: busy has two end users and idle has none.
        CloudStub.Account dist = cloud.addInstaller("dist", "pw", null);
        dist.role.add(CloudStub.ROLE_DISTRIBUTOR);
        CloudStub.Account busy = cloud.addInstaller("busy", "pw", dist.id);
        cloud.addEndUser("anna", "pw", busy.id);
        cloud.addEndUser("bert", "pw", busy.id);
        cloud.addInstaller("idle", "pw", dist.id);
        MainActivity main = openList("dist");
        waitFor(() -> rows(main).size() == 2);

        ListFunctionMainActivity functions = openFunctions(main);
        assertEquals(View.VISIBLE, functions.findViewById(R.id.filter_group_2).getVisibility());
        ((EditText) functions.findViewById(R.id.min_value_edit_2)).setText("1");
        String request = done(main, functions);
        assertTrue(request, request.contains("\"compare\":{\"2end_count\":\"1\"}"));
        waitFor(() -> rows(main).equals(List.of("busy")));

        // an upper bound below the lower one is refused: the bounds already set are returned
        functions = openFunctions(main);
        // Reopening the screen shows the lower bound kept from the last done.
        assertEquals("1", ((EditText) functions.findViewById(R.id.min_value_edit_2)).getText().toString());
        ((EditText) functions.findViewById(R.id.max_value_edit_2)).setText("0");
        request = done(main, functions);
        assertTrue(request, request.contains("\"compare\":{\"2end_count\":\"1\"}"));
        waitFor(() -> rows(main).equals(List.of("busy")));
    }
}
