/*
 * Walks the launch path screen by screen: splash, update-check service, login form, main shell and
 * its three tabs, saving a 360 by 640 PNG after each. It relies on AppTestBase for the cloud and
 * the reset of static state, and on fixed two-second idles of fake time so that each screen can
 * load before its snapshot.
 */
package com.lorsator.installertool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.activity.WelcomeActivity;
import com.lorsator.installertool.service.CheckUpdateService;
import com.lorsator.installertool.stub.CloudStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host (README: mvn -B test -Dtest=StartApp): Robolectric creates BaseApplication and the
 * manifest's launcher activity against the stand-ins, and each screen reached is saved as a PNG under target/screens.
 * Its name does not end in Test, so the plain test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        save(welcome, "1-welcome");
        // Expects the splash to have started the update service; startToLogin in AppTestBase
        // checks the intent for null instead.
        Intent service = shadowOf(welcome).getNextStartedService();
        Robolectric.buildService(CheckUpdateService.class, service).create().startCommand(0, 1);
        waitForStart(welcome);
        LoginActivity login = follow(welcome, LoginActivity.class).get();
        save(login, "2-login");

        // a demo installer of the cloud stand-in logs in through the form
        CloudStub.Account demo = cloud.addInstaller("demo", "demo123", null);
        // The company fields are passed as alternating keys and values.
        demo.company.putAll(CloudStub.map("company_name", "Demo Solar", "country", "2", "state_code", "CA",
                "city", "San Jose", "user_addr", "1 Main St", "email", "office@demo.example"));
        ((EditText) login.findViewById(R.id.username_field)).setText("demo");
        ((EditText) login.findViewById(R.id.password_field)).setText("demo123");
        login.findViewById(R.id.login_button).performClick();
        waitForStart(login);
        MainActivity main = follow(login, MainActivity.class).get();
        // Advances the main looper by two seconds of fake time, so work posted with delays runs
        // before the first snapshot of the shell.
        idleFor(2000);
        save(main, "3-home");
        // tabs and names are parallel arrays: step i taps tabs[i] and saves names[i], for example
        // item_tab_data gives 5-workbench.
        int[] tabs = {R.id.item_tab_apply, R.id.item_tab_data, R.id.item_tab_my};
        String[] names = {"4-list", "5-workbench", "6-my"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idleFor(2000);
            save(main, names[i]);
        }
    }

    static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at exactly 360 by 640 makes it fill the bitmap
        // of that size, whatever size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs creates the folder on first use; its result is not checked, since the folder may
        // already exist.
        dir.mkdirs();
        // try-with-resources closes the file even when compress throws; the quality of 100 has no
        // effect, as PNG is lossless.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
