package com.lorsator.installertool.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.LocalConnectionActivityByEcu;
import com.lorsator.installertool.view.ActionBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class MainShellTest extends ShellTestBase {

    @Test
    public void theInstallerTabsSwitchWithTheirTitlesAndTheWorkTabOpensTheEcuApp() {
        loginIvy();
        assertEquals("Home", title(main));
        tab(main, R.id.item_tab_apply);
        assertEquals("Installations", title(main));
        tab(main, R.id.item_tab_my);
        assertEquals("Me", title(main));
        tab(main, R.id.item_tab_data);
        assertEquals("Workbench", title(main));
        ShadowWebView web = shadowOf((android.webkit.WebView) main.findViewById(R.id.work_wv));
        assertEquals("file:///android_asset/dist/phone.html#/workbench", web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("installertool"));
        ActionBar bar = main.findViewById(R.id.main_action_bar);
        View right = bar.getChildAt(3);
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalConnectionActivityByEcu.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("toActivity"));
    }
}
