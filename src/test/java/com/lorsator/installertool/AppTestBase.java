package com.lorsator.installertool;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.activity.WebActivity;
import com.lorsator.installertool.activity.WelcomeActivity;
import com.lorsator.installertool.apStorage.api.StorageApi;
import com.lorsator.installertool.ecuModel.base.ActivityCollector;
import com.lorsator.installertool.net.HostSetting;
import com.lorsator.installertool.service.CheckUpdateService;
import com.lorsator.installertool.stub.CloudStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the cloud stand-in, points the host setting at it, and drives the main looper for the app's callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CloudStub cloud;
    /** Set by a test to tap the login form's hidden logo (the switch to a remote web host) on the way in. */
    protected boolean tapHiddenLogo;

    @Before
    public void startCloud() throws Exception {
        resetStaticState();
        cloud = new CloudStub();
        System.setProperty(HostSetting.PROPERTY, cloud.start());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET, Manifest.permission.CAMERA);
    }

    @After
    public void stopCloud() {
        cloud.stop();
        System.clearProperty(HostSetting.PROPERTY);
    }

    /**
     * The app keeps its session in static fields, which outlive one test's application in Robolectric's class
     * loader: each test starts from their initial values, as a new process would.
     */
    private static void resetStaticState() throws Exception {
        BaseApplication.setCurrentUsers(null);
        set(BaseApplication.class, "offlineMode", false);
        set(BaseApplication.class, "serverUrl", "");
        set(BaseApplication.class, "deviceId", "000000000000");
        set(BaseApplication.class, "deviceSn", "");
        set(BaseApplication.class, "language", null);
        BaseApplication.getExtras().clear();
        BaseApplication.getUserInfo().clear();
        WebActivity.baseUrl = "file:///android_asset/dist/phone.html#";
        set(StorageApi.class, "deviceHost", "");
        ((List<?>) get(ActivityCollector.getInstance(), "activities")).clear();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** From the launcher: splash (an update check when the splash asks for one; none on the stand-in), then the login form. */
    protected LoginActivity startToLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent service = shadowOf(welcome).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(CheckUpdateService.class, service).create().startCommand(0, 1);
        }
        waitForStart(welcome);
        LoginActivity login = follow(welcome, LoginActivity.class).get();
        if (tapHiddenLogo) {
            login.findViewById(R.id.logo).performClick();
        }
        return login;
    }

    /** From the launcher through the login form, with an account of the cloud stand-in, into the main shell. */
    protected MainActivity loginAs(String userName, String password) {
        LoginActivity login = startToLogin();
        ((EditText) login.findViewById(R.id.username_field)).setText(userName);
        ((EditText) login.findViewById(R.id.password_field)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitForStart(login);
        return follow(login, MainActivity.class).get();
    }

    /** Runs the main looper, in steps of fake time, until the activity has started another one. */
    protected static void waitForStart(Activity activity) {
        waitFor(() -> {
            idleFor(500);
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup();
    }
}
