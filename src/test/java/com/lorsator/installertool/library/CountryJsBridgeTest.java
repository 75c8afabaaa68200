package com.lorsator.installertool.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.util.CountryJsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * util/CountryJsBridge with StateDialogHelper, OutsideTouchDialog and StateListAdapter: only a chart page's
 * JavaScript calls callBack, which Robolectric's WebView never runs, so the bridge is called directly.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryJsBridgeTest {

    @Test
    public void statesShowAsRowsAndOnlyAnOutsideTouchAllowsTheNextDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountryJsBridge bridge = new CountryJsBridge(activity);

        // Entries are separated by "&&", and key and name by "%%".
        bridge.callBack("CA%%California&&NY%%New York");
        // Lets queued main-thread work run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.country_task_list);
        // The list has no layout pass of its own here; measuring and laying it out makes it create
        // its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("NY", ((TextView) second.findViewById(R.id.item_state_key)).getText().toString());
        assertEquals("New York", ((TextView) second.findViewById(R.id.item_state_value)).getText().toString());

        // a second call while the dialog is up shows nothing more
        bridge.callBack("TX%%Texas");
        // Still only the first dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // a touch outside the window re-enables the bridge
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -500, -500, 0));
        bridge.callBack("TX%%Texas");
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
