package com.lorsator.installertool.ecu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsator.installertool.AppTestBase;
import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.ecuModel.MainActivityByEcu;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.lorsator.installertool.stub.EcuDeviceStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Starts the ECU device stand-in, points the app at it, and reaches the ECU shell the way the app does. */
public abstract class EcuTestBase extends AppTestBase {
    protected EcuDeviceStub ecu;
    /** The ECU shell openEcuShell started, to take it through the rest of its life as the system would. */
    protected ActivityController<MainActivityByEcu> shellController;

    @Before
    public void startEcu() throws Exception {
        // the stand-in keeps today's samples from 06:00 to its clock: the tests run where it is 14:00 now
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", 14 - utcHour)));
        ecu = new EcuDeviceStub(0);
        System.setProperty(EcuDataLoader.ADDRESS_PROPERTY, ecu.address());
        // a fresh process: the offline flag lives in a static field that the test JVM keeps between tests
        BaseApplication.setOfflineMode(false);
    }

    @After
    public void stopEcu() throws Exception {
        ecu.close();
        System.clearProperty(EcuDataLoader.ADDRESS_PROPERTY);
    }

    /** Puts the phone's Wi-Fi on the given IPv4 address (Robolectric's WifiManager). */
    protected static void setPhoneIp(String ip) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** From the launcher to the login form, on the ECU's Wi-Fi, through the local shortcut into the ECU shell. */
    protected MainActivityByEcu openEcuShell() throws Exception {
        setPhoneIp("172.30.1.10");
        LoginActivity login = startToLogin();
        login.findViewById(R.id.account_error).performClick();
        shellController = follow(login, MainActivityByEcu.class);
        return shellController.get();
    }

    /** The view showing exactly this text (buttons of code-built dialogs and bars have no ids). */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** As waitFor, advancing fake time too (refresh animations and delayed posts run on the clock). */
    protected static void waitTicking(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            idleFor(100);
            return condition.getAsBoolean();
        });
    }
}
