/*
 * Covers the customer's settings tab: a web view that loads a bundled asset page, or the same page
 * from the HostSetting address once tapHiddenLogo is set, with a Delete button in the action bar.
 * openSettingsAndDelete checks that bar and confirms the delete. The tests then read the cloud
 * stub's accounts, devices and request log to see what the delete did, or the toast of a refusal.
 * tapLink plays a link tap by asking the view client about a proxy request.
 */
package com.lorsator.installertool.enduser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.net.HostSetting;
import com.lorsator.installertool.stub.CloudStub;
import com.lorsator.installertool.view.ActionBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

public class EndUserSettingTest extends EndUserTestBase {

    /** Opens the customer's settings tab and confirms "delete" in the dialog it asks with. */
    private MainActivity openSettingsAndDelete() {
        MainActivity main = openCustomer();
        main.findViewById(R.id.item_tab_my).performClick();
        idleFor(500);
        WebView web = main.findViewById(R.id.web_view);
        // Without the hidden logo tap, the page comes from the app's assets.
        assertEquals("file:///android_asset/dist/phone.html#/enduser/workbench", shadowOf(web).getLastLoadedUrl());
        EndUserHomeTest.pageFinished(web);
        ActionBar bar = main.findViewById(R.id.main_action_bar);
        // Delete is the fourth child of the action bar, and the customer's name is the third.
        View delete = bar.getChildAt(3);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals("Delete", ((TextView) delete).getText().toString());
        // the customer's name stands before Delete, not under it
        idleFor(100);
        assertEquals("sam", ((TextView) bar.getChildAt(2)).getText().toString());
        // The name's right edge may meet, but never pass, Delete's left edge.
        assertTrue(bar.getChildAt(2).getRight() <= delete.getLeft());
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("Delete this account? This cannot be undone.", ((TextView) confirm.findViewById(R.id.tv_dialog_note)).getText().toString());
        confirm.findViewById(R.id.btn_confirm).performClick();
        return main;
    }

    @Test
    public void afterTheHiddenLogoTapTheSettingsPageComesThroughTheHostSetting() {
        tapHiddenLogo = true;
        addCustomer();
        MainActivity main = openCustomer();
        main.findViewById(R.id.item_tab_my).performClick();
        idleFor(500);
        // Here the page url begins with the address held in the HostSetting system property.
        assertEquals(System.getProperty(HostSetting.PROPERTY) + "/dist/phone.html#/enduser/workbench",
                shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aLinkOnTheSettingsPageToAnotherSiteOpensInTheBrowser() {
        tapHiddenLogo = true;
        addCustomer();
        MainActivity main = openCustomer();
        main.findViewById(R.id.item_tab_my).performClick();
        idleFor(500);
        WebView web = main.findViewById(R.id.web_view);
        String own = System.getProperty(HostSetting.PROPERTY) + "/dist/phone.html#/enduser/help";
        // A link on the app's own host is taken by the client, which loads it in the view itself.
        assertTrue(tapLink(web, own));
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        // A foreign link is taken as well, but the view keeps its url and an ACTION_VIEW intent is
        // started instead.
        assertTrue(tapLink(web, "https://www.example.org/help"));
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/help", browser.getDataString());
    }

    /** What a link on the page does: the view's client is asked where the url opens. */
    private static boolean tapLink(WebView web, String url) {
        // The proxy answers getUrl with the parsed url and returns null for any other method, so
        // getUrl is the only call that carries data to the client.
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, method, args) -> "getUrl".equals(method.getName()) ? Uri.parse(url) : null);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    @Test
    public void deletingTheCustomerClosesItsViewAndReloadsTheInstallersList() {
        addCustomer();
        MainActivity main = openSettingsAndDelete();
        // The baseline is read after confirming, so the later wait needs a list load beyond the
        // ones already logged.
        int listLoads = count("getEndUserListBelowInstaller");
        waitFor(main::isFinishing);
        assertNull(cloud.accounts.get("sam"));
        // Both the account and the ECU map entries are gone after the delete.
        assertTrue(cloud.ecus.isEmpty());
        // the customer list heard the local broadcast and asked for its rows again
        waitFor(() -> count("getEndUserListBelowInstaller") > listLoads);
    }

    @Test
    public void aRefusalWithReasonZeroShowsItsToastAndKeepsTheView() {
        addCustomer();
        // the stand-in refuses (reason 0) an account that still has accounts below it
        cloud.addEndUser("sub", "pw", customer.id);
        MainActivity main = openSettingsAndDelete();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This account cannot be deleted: it is a customer account.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertNotNull(cloud.accounts.get("sam"));
    }

    private int count(String path) {
        // Scans the request log while holding the cloud object's lock, so the scan does not
        // interleave with code that locks the same object.
        synchronized (cloud) {
            int n = 0;
            for (String r : cloud.requests) {
                n += r.contains(path) ? 1 : 0;
            }
            return n;
        }
    }
}
