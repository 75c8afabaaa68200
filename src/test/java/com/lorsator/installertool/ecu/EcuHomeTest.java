package com.lorsator.installertool.ecu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.MainActivityByEcu;

import org.junit.Test;

public class EcuHomeTest extends EcuTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheEcuTotals() throws Exception {
        MainActivityByEcu shell = openEcuShell();
        View home = shell.getSupportFragmentManager().findFragmentByTag("f0").getView();
        waitFor(() -> text(home, R.id.status_text).contains(ecu.ecuId));
        assertEquals("2/2", text(home.findViewById(R.id.card_inverters), R.id.value));
    }
}
