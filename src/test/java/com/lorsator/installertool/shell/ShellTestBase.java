package com.lorsator.installertool.shell;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lorsator.installertool.AppTestBase;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.stub.CloudStub;
import com.lorsator.installertool.view.ActionBar;

/** An installer of the cloud stand-in with a full company record, logged in through the app into the main shell. */
abstract class ShellTestBase extends AppTestBase {
    static final String PASSWORD = "pw1234";
    CloudStub.Account ivy;
    MainActivity main;

    MainActivity loginIvy() {
        newIvy();
        main = loginAs("ivy", PASSWORD);
        return main;
    }

    /**
     * Every company field is filled, so screens that read the company record find no blanks.
     */
    CloudStub.Account newIvy() {
        ivy = cloud.addInstaller("ivy", PASSWORD, null);
        ivy.fields.put("email", "ivy@sun.example");
        ivy.fields.put("user_tel", "555-0100");
        ivy.company.putAll(CloudStub.map("company_name", "Sun Co", "country", "2", "state_code", "CA",
                "city", "San Jose", "user_addr", "1 Main St", "email", "office@sun.example",
                "zip_postal_code", "95101", "user_tel", "555-0199"));
        return ivy;
    }

    /** Taps a bottom tab and lets the fragment transaction run. */
    static void tab(MainActivity main, int itemId) {
        main.findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(MainActivity main) {
        ActionBar bar = main.findViewById(R.id.main_action_bar);
        // Child 1 of the action bar is read as the title; changing the bar's child order breaks
        // every title check.
        return ((TextView) bar.getChildAt(1)).getText().toString();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps an entry of the My tab (entries share one debounced listener, so let a second pass first). */
    void tapEntry(int id) {
        // The pause comes before the click, so the previous tap's debounce has passed when this
        // one lands.
        idleFor(1100);
        main.findViewById(id).performClick();
    }
}
