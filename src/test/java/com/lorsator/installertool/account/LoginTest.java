/*
 * Drives the login form against CloudStub: a login by the Enter key, refused inputs and accounts,
 * the privacy-agreement page and its JavaScript bridge, the hidden web-host switch, and the
 * language picker. Each test adds its accounts to the cloud, reaches the form through
 * startToLogin, then steps the main looper through click, waitFor and waitForStart. The private
 * helpers search dialog view trees and take a login up to the privacy page. WebActivity.baseUrl is
 * static, so it is put back after every test.
 */
package com.lorsator.installertool.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.lorsator.installertool.AppTestBase;
import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.activity.WebActivity;
import com.lorsator.installertool.stub.CloudStub;
import com.lorsator.installertool.util.PreferenceUtils;
import com.lorsator.installertool.webbridge.JsBridge;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginTest extends AppTestBase {
    /**
     * Base of the app's bundled web pages; the privacy page's URL is this plus a fragment path.
     */
    private static final String ASSET_PAGE = "file:///android_asset/dist/phone.html#";

    @After
    public void restoreWebHost() {
        WebActivity.baseUrl = ASSET_PAGE;
    }

    /** Taps a view after the app's 1-s click debounce has passed. */
    private static void click(View v) {
        // The extra 100 ms keeps each tap clear of the debounce edge, so back-to-back clicks in
        // one test are each accepted.
        idleFor(1100);
        v.performClick();
    }

    private static void type(Activity login, String userName, String password) {
        ((EditText) login.findViewById(R.id.username_field)).setText(userName);
        ((EditText) login.findViewById(R.id.password_field)).setText(password);
    }

    /** Types the account and clicks login; waits for the reply (the form's toast or a started screen). */
    private void tryLogin(LoginActivity login, String userName, String password) {
        type(login, userName, password);
        // Counting the requests first lets the wait tell this login's request from earlier ones.
        int before = cloud.requests.size();
        click(login.findViewById(R.id.login_button));
        // Done once the cloud has seen at least one more request and the button is clickable
        // again, which is taken as the sign that the reply was handled.
        waitFor(() -> cloud.requests.size() > before && login.findViewById(R.id.login_button).isClickable());
    }

    @Test
    public void anInstallerLogsInWithEnterIntoTheMainShell() {
        cloud.addInstaller("ann", "secret1", null);
        LoginActivity login = startToLogin();
        type(login, "ann", "secret1");
        // Enter on the password field, not a button tap, starts this login.
        login.findViewById(R.id.password_field).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForStart(login);
        MainActivity main = follow(login, MainActivity.class).get();
        // The form finishes itself once the main shell starts.
        assertTrue(login.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals("ann", BaseApplication.getCurrentUser().getUser().getUserName());
        assertEquals("secret1", BaseApplication.getCurrentUser().getUser().getPassword());
        // The stored access token must map to this account's id on the cloud, so it is the token
        // the cloud issued for it.
        assertEquals(cloud.accounts.get("ann").id, cloud.tokens.get(BaseApplication.getCurrentUser().getAccess_token()));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordStayOnTheForm() {
        cloud.addInstaller("ann", "secret1", null);
        LoginActivity login = startToLogin();
        // Each empty field is caught on the device: the toast names the missing field, and the
        // check below shows that no checkUser request reached the cloud.
        type(login, "", "secret1");
        click(login.findViewById(R.id.login_button));
        assertEquals(login.getString(R.string.input_username), ShadowToast.getTextOfLatestToast());
        type(login, "ann", "");
        click(login.findViewById(R.id.login_button));
        assertEquals(login.getString(R.string.input_password), ShadowToast.getTextOfLatestToast());
        assertTrue(cloud.requests.stream().noneMatch(r -> r.contains("checkUser")));

        // A wrong password does reach the cloud; after the extra second the backend error toast
        // shows, no screen starts and the saved user preference stays empty.
        tryLogin(login, "ann", "wrong1");
        idleFor(1000);
        assertEquals(login.getString(R.string.register_backend_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", PreferenceUtils.getPreference("user"));
    }

    @Test
    public void forbiddenEndUserAndOtherGradeAccountsAreRefused() {
        // flag 0 makes this installer forbidden; it and the end user expect admin_forbidden, while
        // the account added with 2 expects wrong_user_type.
        cloud.addInstaller("off", "secret1", null).flag = 0;
        cloud.addEndUser("eve", "secret1", null);
        cloud.addAccount("dist", "secret1", 2);
        String[][] cases = {{"off", "admin_forbidden"}, {"eve", "admin_forbidden"}, {"dist", "wrong_user_type"}};
        LoginActivity login = startToLogin();
        for (String[] c : cases) {
            // Clearing the toast record before each case lets the waitFor below see only this
            // case's toast.
            ShadowToast.reset();
            tryLogin(login, c[0], "secret1");
            waitFor(() -> ShadowToast.getLatestToast() != null);
            // Turns the case's key into its string resource; c[0] is the assertion message, so a
            // failure names the account.
            int message = c[1].equals("admin_forbidden") ? R.string.admin_forbidden : R.string.wrong_user_type;
            assertEquals(c[0], login.getString(message), ShadowToast.getTextOfLatestToast());
            assertNull(c[0], shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void anAccountThatHasNotAgreedAgreesOnThePrivacyPageAndGetsIn() {
        CloudStub.Account ann = cloud.addInstaller("ann", "secret1", null);
        // With 0 the login stops at the privacy page; the test checks at the end that it became 1.
        ann.dataPrivacyAgreement = 0;
        LoginActivity login = startToLogin();
        type(login, "ann", "secret1");
        click(login.findViewById(R.id.login_button));
        waitForStart(login);
        // The intent is peeked, not taken, because follow consumes it next and receiveResult needs
        // that same intent to match the request.
        Intent toPage = shadowOf(login).peekNextStartedActivityForResult().intent;
        WebActivity page = follow(login, WebActivity.class).get();
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_wv));
        assertEquals(ASSET_PAGE + "/Content/PrivacyAgreement", web.getLastLoadedUrl());

        // what the page's "Agree" button does: installertool.setActivityResult('{}', -1); installertool.finish()
        JsBridge bridge = (JsBridge) web.getJavascriptInterface("installertool");
        bridge.setActivityResult("{}", Activity.RESULT_OK);
        bridge.finish();
        assertTrue(page.isFinishing());
        // The page's result code and intent are handed back to the form by hand, which lets the
        // login go on.
        shadowOf(login).receiveResult(toPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitForStart(login);
        // Only checks that the main shell was started; its controller is not used.
        follow(login, MainActivity.class);
        assertEquals(1, ann.dataPrivacyAgreement);
        assertEquals("ann", BaseApplication.getCurrentUser().getUser().getUserName());
    }

    @Test
    public void aHiddenLogoTapSendsThePagesToTheHostSetting() {
        cloud.addInstaller("ann", "secret1", null).dataPrivacyAgreement = 0;
        LoginActivity login = startToLogin();
        login.findViewById(R.id.logo).performClick();
        // The tap stores the remote page base under the webhost preference.
        assertEquals("http://203.0.113.10:8080/dist/phone.html#", PreferenceUtils.getPreference("webhost"));
        type(login, "ann", "secret1");
        click(login.findViewById(R.id.login_button));
        waitForStart(login);
        WebActivity page = follow(login, WebActivity.class).get();
        Uri url = Uri.parse(shadowOf((android.webkit.WebView) page.findViewById(R.id.web_wv)).getLastLoadedUrl());
        // the page of the tapped web host, no longer the app's asset page
        assertEquals("/dist/phone.html", url.getPath());
        assertEquals("/Content/PrivacyAgreement", url.getFragment());
    }

    /** Opens the language picker, turns its wheel to the entry and confirms; returns the entries it offered. */
    private static List<String> chooseLanguage(LoginActivity login, int entry) {
        click(login.findViewById(R.id.language_text));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The first WheelView in the dialog's tree is the language list.
        WheelView wheel = find(picker.getWindow().getDecorView(), WheelView.class, null).get(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
            names.add(String.valueOf(wheel.getAdapter().getItem(i)));
        }
        // Turning the wheel only selects; the confirm is the TextView whose text is the
        // choose_language string, found by its text.
        wheel.setCurrentItem(entry);
        find(picker.getWindow().getDecorView(), TextView.class, login.getString(R.string.choose_language)).get(0)
                .performClick();
        return names;
    }

    /** Logs ann in up to the privacy page she has not agreed to; returns the bridge the page calls. */
    private JsBridge privacyPage(LoginActivity login) {
        type(login, "ann", "secret1");
        click(login.findViewById(R.id.login_button));
        waitForStart(login);
        WebActivity page = follow(login, WebActivity.class).get();
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_wv));
        return (JsBridge) web.getJavascriptInterface("installertool");
    }

    @Test
    public void theChosenLanguageIsStoredAndTheFormRestartsInIt() {
        LoginActivity login = startToLogin();
        List<String> offered = chooseLanguage(login, 4);
        // Index 4 in this order is Français, which is stored as fr_FR.
        assertEquals(List.of("English", "简体中文", "繁體中文", "Español", "Français", "Português"), offered);
        assertEquals("fr_FR", PreferenceUtils.getPreference("language"));
        // Choosing a language finishes the form and starts a new one, which is followed to check
        // its locale and label.
        assertTrue(login.isFinishing());
        LoginActivity again = follow(login, LoginActivity.class).get();
        assertEquals(Locale.FRENCH.getLanguage(), again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Français", ((TextView) again.findViewById(R.id.language_text)).getText().toString());
    }

    @Test
    public void thePagesGetTheLanguageChosenOnTheFormAtOnce() {
        cloud.addInstaller("ann", "secret1", null).dataPrivacyAgreement = 0;
        LoginActivity login = startToLogin();
        // Before any choice the bridge reports en_US.
        assertEquals("en_US", privacyPage(login).getLanguage());
        chooseLanguage(login, 4);
        // The form restarted by the choice is taken to the privacy page again, and the new bridge
        // already reports fr_FR.
        assertEquals("fr_FR", privacyPage(follow(login, LoginActivity.class).get()).getLanguage());
    }

    /** Views of the given class under root, with the given text when text is not null. */
    private static <T extends View> List<T> find(View root, Class<T> type, String text) {
        List<T> found = new ArrayList<>();
        // The text check casts to TextView, so a non-null text fits only TextView types.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            found.add(type.cast(root));
        }
        // Depth-first: a parent is listed before its children, so get(0) is the first match in
        // tree order.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type, text));
            }
        }
        return found;
    }
}
