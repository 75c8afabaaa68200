/*
 * Shared helpers for the ECU settings tests, built on EcuTestBase. The navigation helpers go from
 * the shell to a bottom tab and on to a settings grid button. follow then takes the recorded
 * intent and builds the screen it starts. Other helpers search a dialog's view tree for its texts
 * or for a button by label, read the latest toast and take started intents. Grids and dialogs are
 * searched through their real child views, so the helpers depend on those views being laid out or
 * attached.
 */
package com.lorsator.installertool.ecu.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.ecu.EcuTestBase;
import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.MainActivityByEcu;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The ECU shell as EcuTestBase reaches it, with the home tab's load done (it sets the device id). */
public abstract class EcuShellTestBase extends EcuTestBase {

    /**
     * Returns only once the current device id in BaseApplication equals the fixture ECU's id;
     * waitFor polls until then.
     */
    protected MainActivityByEcu openShell() throws Exception {
        MainActivityByEcu shell = openEcuShell();
        waitFor(() -> ecu.ecuId.equals(BaseApplication.getCurrentDeviceId()));
        return shell;
    }

    /** From the app's start into the ECU shell, its settings tab, and the screen the given button opens. */
    protected <T extends Activity> ActivityController<T> openFromSettings(int buttonText, Class<T> screen) throws Exception {
        MainActivityByEcu shell = openShell();
        // The settings tab is the bottom bar's fourth entry, index 3.
        clickSettingButton(tab(shell, R.id.bottombar_setting, 3), buttonText);
        return follow(shell, screen);
    }

    /** Clicks a bottom tab of the ECU shell and returns the fragment it shows. */
    protected static Fragment tab(MainActivityByEcu shell, int tabId, int index) {
        shell.findViewById(tabId).performClick();
        // Gives the main looper 100 ms to run the tab switch before the fragment is looked up.
        idleFor(100);
        // Depends on the page fragments being tagged "f" plus their index; returns null for any
        // other tagging.
        return shell.getSupportFragmentManager().findFragmentByTag("f" + index);
    }

    /** The settings tab's grid button that shows the given string, clicked. */
    protected static void clickSettingButton(Fragment settings, int textRes) {
        RecyclerView grid = settings.getView().findViewById(R.id.buttonRecyclerView);
        // Measuring and laying out at 1080 by 2000 makes the RecyclerView create its item views;
        // otherwise getChildCount is 0 and no button can be found. Only buttons that fit in that
        // height are searched.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        String text = settings.getString(textRes);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            android.widget.TextView label = child.findViewById(R.id.contentText);
            // contentEquals compares against any CharSequence, so styled label text still matches.
            if (label != null && text.contentEquals(label.getText())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Starts the screen a settings button starts, as the system would. */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        // Only delegates to follow; it exists for callers that read better with this name.
        return follow(from, expected);
    }

    /** Every text the dialog shows, joined. */
    protected static String dialogText(android.app.Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof android.widget.TextView) {
            // A '|' follows each text, so joined texts stay apart. Buttons are TextViews too, so
            // their labels are collected as well.
            out.append(((android.widget.TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Clicks the dialog's button that shows the given text. */
    protected static void clickDialogButton(android.app.Dialog dialog, String text) {
        View button = find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text + " in " + dialogText(dialog));
        }
        button.performClick();
    }

    private static View find(View view, String text) {
        // Only Buttons match, and the first one found depth-first is returned.
        if (view instanceof android.widget.Button && text.contentEquals(((android.widget.Button) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String toast() {
        // Returns the text of the most recent toast, or null if none has been shown.
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    protected static Intent next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // one or null.
        return shadowOf(from).getNextStartedActivity();
    }

    protected static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        // Builds the screen with no intent and runs it through setup, that is, create, start and
        // resume, before returning.
        return Robolectric.buildActivity(screen).setup();
    }
}
