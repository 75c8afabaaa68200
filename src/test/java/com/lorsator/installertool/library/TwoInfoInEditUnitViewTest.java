/*
 * Builds a TwoInfoInEditUnitView from attributes and checks two setters. setAlarmInfo shows or
 * hides the alarm line by its text. setIsStar swaps which of the starred and unstarred labels is
 * visible.
 */
package com.lorsator.installertool.library;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.view.TwoInfoInEditUnitView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** view/TwoInfoInEditUnitView calls no form makes: setAlarmInfo and setIsStar. */
@RunWith(RobolectricTestRunner.class)
public class TwoInfoInEditUnitViewTest {
    /**
     * Built fresh before each test with the star attribute set to true.
     */
    private TwoInfoInEditUnitView row;

    @Before
    public void build() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Type city, edit type 1 and title City, with the star attribute true.
        row = new TwoInfoInEditUnitView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tie_type, "city")
                .addAttribute(R.attr.tie_star, "true")
                .addAttribute(R.attr.tie_editType, "1")
                .addAttribute(R.attr.tie_title, "City")
                .build());
    }

    @Test
    public void alarmShowsItsTextAndAnEmptyTextHidesIt() {
        row.setAlarmInfo("Check the spelling");
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_alarm).getVisibility());
        assertEquals("Check the spelling", ((TextView) row.findViewById(R.id.tv_alarm)).getText().toString());
        // An empty string hides the whole alarm layout, not only its text.
        row.setAlarmInfo("");
        assertEquals(View.GONE, row.findViewById(R.id.ll_alarm).getVisibility());
    }

    @Test
    public void aRowWithoutTheStarAttributeIsBuiltWithoutAStar() {
        // The same attributes without tie_star show that its absence hides the starred label.
        TwoInfoInEditUnitView plain = new TwoInfoInEditUnitView(row.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tie_type, "city")
                .addAttribute(R.attr.tie_editType, "1")
                .addAttribute(R.attr.tie_title, "City")
                .build());
        assertEquals(View.GONE, plain.findViewById(R.id.tv_starred).getVisibility());
    }

    @Test
    public void starFlagSwapsTheStarredAndUnstarredLabels() {
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_starred).getVisibility());
        // Turning the star off hides the starred label and shows the unstarred one; turning it
        // back on reverses both.
        row.setIsStar(false);
        assertEquals(View.GONE, row.findViewById(R.id.tv_starred).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_unstarred).getVisibility());
        row.setIsStar(true);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_starred).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_unstarred).getVisibility());
    }
}
