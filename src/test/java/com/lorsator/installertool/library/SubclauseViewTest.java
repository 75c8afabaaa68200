/*
 * Builds SubclauseView from a Robolectric attribute set and reads back the text views it creates.
 * The title row gets a second label, either a red star or the optional text. A description
 * attribute adds a second child below the row.
 */
package com.lorsator.installertool.library;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.view.SubclauseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** view/SubclauseView: declared for layouts but placed in none; built from its attributes here. */
@RunWith(RobolectricTestRunner.class)
public class SubclauseViewTest {

    /**
     * The title is always "Company"; required is passed as text, and the description is added only
     * when given.
     */
    private SubclauseView build(String required, String desc) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.svv_title, "Company")
                .addAttribute(R.attr.svv_required, required);
        if (desc != null) {
            attrs.addAttribute(R.attr.svv_desc, desc);
        }
        AttributeSet set = attrs.build();
        return new SubclauseView(activity, set);
    }

    private static String text(LinearLayout parent, int index) {
        return ((TextView) parent.getChildAt(index)).getText().toString();
    }

    @Test
    public void requiredTitleGetsARedStarAndNoDescriptionRow() {
        SubclauseView view = build("true", null);
        // No description means the view holds just the title row.
        assertEquals(1, view.getChildCount());
        LinearLayout row = (LinearLayout) view.getChildAt(0);
        assertEquals("Company", text(row, 0));
        assertEquals("*", text(row, 1));
        // The star's colour is compared with the oem_red resource, not a fixed value.
        assertEquals(view.getResources().getColor(R.color.oem_red),
                ((TextView) row.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void optionalTitleSaysSoAndShowsTheDescriptionBelow() {
        SubclauseView view = build("false", "As on the invoice");
        assertEquals(2, view.getChildCount());
        // When not required, the title row's second label holds the optional string, and the
        // description is the view's second child.
        assertEquals(view.getResources().getString(R.string.optional), text((LinearLayout) view.getChildAt(0), 1));
        assertEquals("As on the invoice", ((TextView) view.getChildAt(1)).getText().toString());
    }
}
