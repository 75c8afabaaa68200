/*
 * Tests the customer list tab of an installer's or distributor's main shell: drilling from
 * installers into their end users and back, paging on scroll, searching through the search screen
 * and its history, and the function screen's filter. It also holds the rows and text helpers that
 * CustomerListChoicesTest imports. Each test seeds accounts in cloud, logs in through openList,
 * polls rows until the expected names show, and reads cloud.requests to check what the app sent.
 * Screens opened for a result return it through returnResult, which relies on searchIntent having
 * been set by openSearch or by the test.
 */
package com.lorsator.installertool.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.AppTestBase;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.activity.list.ListFunctionMainActivity;
import com.lorsator.installertool.activity.list.ListSearchPageActivity;
import com.lorsator.installertool.stub.CloudStub;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The customer list (activity/ListFragment with presenter/ListPager), tab 1 of an installer's main shell. */
@Config(qualifiers = "h2000dp")
public class CustomerListTest extends AppTestBase {

    /**
     * Casts the found view to TextView, so the id must name one in the activity's layout.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The names the list shows (installer rows or end-user rows). */
    static List<String> rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recycleView_list);
        List<String> names = new ArrayList<>();
        // A missing list yields an empty result instead of throwing, so waitFor can poll before
        // the tab is built.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.installername, R.id.site_name_view}) {
                View name = list.getChildAt(i).findViewById(id);
                if (name != null) {
                    names.add(((TextView) name).getText().toString());
                }
            }
        }
        return names;
    }

    /**
     * index counts laid-out child views, which matches the list position only while the list is
     * unscrolled.
     */
    private static View row(MainActivity main, int index) {
        return ((RecyclerView) main.findViewById(R.id.recycleView_list)).getChildAt(index);
    }

    private MainActivity openList(String user) {
        MainActivity main = loginAs(user, "pw");
        main.findViewById(R.id.item_tab_apply).performClick();
        return main;
    }

    private CloudStub.Account distributor() {
        CloudStub.Account dist = cloud.addInstaller("dist", "pw", null);
        dist.role.add(CloudStub.ROLE_DISTRIBUTOR);
        return dist;
    }

    @Test
    public void aDistributorDrillsFromAnInstallerIntoItsUsersAndBackAndOpensAUser() {
        CloudStub.Account dist = distributor();
        CloudStub.Account inst1 = cloud.addInstaller("inst1", "pw", dist.id);
        // Making inst1 1000 ms older puts inst2 first in the newest-first list.
        inst1.createTime -= 1000;
        cloud.addInstaller("inst2", "pw", dist.id);
        CloudStub.Account anna = cloud.addEndUser("anna", "pw", inst1.id);
        // Likewise anna is older than bert, so bert is listed first.
        anna.createTime -= 1000;
        cloud.addEndUser("bert", "pw", inst1.id);

        MainActivity main = openList("dist");
        // newest first
        waitFor(() -> rows(main).equals(List.of("inst2", "inst1")));
        assertEquals("2", text(main, R.id.text_list_total));

        // Row 1 is inst1; tapping an installer replaces the list with that installer's end users.
        row(main, 1).performClick();
        waitFor(() -> rows(main).equals(List.of("bert", "anna")));
        // The drill-down request carries inst1's id as installerId.
        assertTrue(cloud.requests.get(cloud.requests.size() - 1).contains("\"installerId\":\"" + inst1.id + "\""));
        // The sort control is hidden while an installer's users are shown.
        assertEquals(View.GONE, main.findViewById(R.id.layout_list_sort).getVisibility());

        // the action bar's back arrow returns to the installers
        ((ViewGroup) main.findViewById(R.id.main_action_bar)).getChildAt(0).performClick();
        waitFor(() -> rows(main).equals(List.of("inst2", "inst1")));

        idleFor(1100);
        row(main, 1).performClick();
        waitFor(() -> rows(main).equals(List.of("bert", "anna")));
        idleFor(1100);
        // Row 1 is anna; tapping an end user starts a new MainActivity with extra userId instead
        // of drilling further.
        row(main, 1).performClick();
        idleFor(100);
        Intent user = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(anna.id, user.getStringExtra("userId"));
    }

    @Test
    public void nextPagesLoadOnScrollUntilTheLastPage() {
        CloudStub.Account inst = cloud.addInstaller("inst", "pw", null);
        inst.role.add(CloudStub.ROLE_INSTALLER);
        // User i is i seconds older than user00, so the newest-first list starts with user00 and
        // ends with user19.
        for (int i = 0; i < 20; i++) {
            cloud.addEndUser(String.format("user%02d", i), "pw", inst.id).createTime -= i * 1000;
        }
        MainActivity main = openList("inst");
        waitFor(() -> rows(main).size() > 0 && "20".equals(text(main, R.id.text_list_total)));
        RecyclerView list = main.findViewById(R.id.recycleView_list);
        assertEquals("user00", rows(main).get(0));
        // The first page holds 15 of the 20 users.
        assertEquals(15, list.getAdapter().getItemCount());

        // Scrolling far past the end asks for page 2, which brings the remaining 5.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertTrue(cloud.requests.get(cloud.requests.size() - 1).contains("\"pageNow\":2"));

        // past the last page: no request, the load ends with the code's network-error toast
        int asked = cloud.requests.size();
        idleFor(1000);
        // Scrolls up a little and back to the end, so the list reaches its end a second time.
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
        idleFor(1000);
        assertEquals(asked, cloud.requests.size());
        assertEquals(main.getString(R.string.toast_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchFiltersTheListAndIsKeptInTheHistoryTags() {
        CloudStub.Account inst = cloud.addInstaller("inst", "pw", null);
        inst.role.add(CloudStub.ROLE_INSTALLER);
        cloud.addEndUser("anna", "pw", inst.id);
        cloud.addEndUser("bert", "pw", inst.id);
        MainActivity main = openList("inst");
        waitFor(() -> rows(main).size() == 2);

        ListSearchPageActivity search = openSearch(main);
        ((EditText) search.findViewById(R.id.user_input_search_content)).setText("ann");
        search.findViewById(R.id.search_button).performClick();
        returnResult(main, search);
        waitFor(() -> rows(main).equals(List.of("anna")));
        // The typed text is sent as the username filter.
        assertTrue(cloud.requests.get(cloud.requests.size() - 1).contains("\"username\":\"ann\""));

        // the search again: the history tag puts the text back in the box
        search = openSearch(main);
        ViewGroup tags = search.findViewById(R.id.search_history);
        // One history tag, for the single search made so far.
        assertEquals(1, tags.getChildCount());
        tags.getChildAt(0).performClick();
        idleFor(100);
        assertEquals("ann", text(search, R.id.user_input_search_content));

        // a search with no hits empties the list
        ((EditText) search.findViewById(R.id.user_input_search_content)).setText("zzz");
        search.findViewById(R.id.search_button).performClick();
        returnResult(main, search);
        // text_list_count shows 0 once the empty result arrives.
        waitFor(() -> "0".equals(text(main, R.id.text_list_count)));
        assertTrue(rows(main).isEmpty());

        // an empty search shows everyone again
        search = openSearch(main);
        ((EditText) search.findViewById(R.id.user_input_search_content)).setText("");
        search.findViewById(R.id.search_button).performClick();
        returnResult(main, search);
        waitFor(() -> rows(main).size() == 2);
    }

    @Test
    public void theFunctionScreenReturnsItsChoicesAndTheListReloadsWithThem() {
        CloudStub.Account inst = cloud.addInstaller("inst", "pw", null);
        inst.role.add(CloudStub.ROLE_INSTALLER);
        cloud.addEndUser("anna", "pw", inst.id);
        MainActivity main = openList("inst");
        waitFor(() -> rows(main).size() == 1);
        idleFor(1100);
        main.findViewById(R.id.layout_list_function).performClick();
        // returnResult reads searchIntent, so the function screen's intent is stored there as
        // well.
        searchIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        ListFunctionMainActivity functions = follow(main, ListFunctionMainActivity.class).get();
        // Request count before returning, so the wait below ends only on the reload.
        int asked = cloud.requests.size();
        ((ViewGroup) functions.findViewById(R.id.actionBar)).getChildAt(0).performClick();
        returnResult(main, functions);
        waitFor(() -> cloud.requests.size() > asked);
        String request = cloud.requests.get(cloud.requests.size() - 1);
        // all four states stay chosen: the filter asks for each of them, and the user is still listed
        assertTrue(request, request.contains("\"filter\":[\"status\\u00261/status\\u00262/status\\u00263/status\\u00264/\"]"));
        waitFor(() -> rows(main).equals(List.of("anna")));
    }

    /**
     * Waits over a second, taps search, checks that the started screen is ListSearchPageActivity,
     * stores its intent for returnResult and builds that screen.
     */
    private ListSearchPageActivity openSearch(MainActivity main) {
        idleFor(1100);
        main.findViewById(R.id.layout_list_search).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(ListSearchPageActivity.class.getName(), started.intent.getComponent().getClassName());
        searchIntent = started.intent;
        return follow(main, ListSearchPageActivity.class).get();
    }

    /**
     * Intent whose result returnResult delivers; it must be the one that started the screen being
     * returned from.
     */
    private Intent searchIntent;

    /** The screen has finished: its result goes back to the list, as the system would hand it. */
    private void returnResult(MainActivity main, Activity screen) {
        // Fails if the screen has not called finish, so only a completed screen's result reaches
        // the list.
        assertTrue(screen.isFinishing());
        ShadowActivity s = shadowOf(screen);
        shadowOf(main).receiveResult(searchIntent, s.getResultCode(), s.getResultIntent());
    }
}
