// Stand-in for the library NewbieGuide (com.app.hubert.guide, not served by the registry): only the members this app calls.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.app.hubert.guide.lifecycle.FragmentLifecycle;
import com.app.hubert.guide.lifecycle.FragmentLifecycleAdapter;
import com.app.hubert.guide.lifecycle.ListenerFragment;
import com.app.hubert.guide.lifecycle.V4ListenerFragment;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the guide pages one after the other over the activity's content. A label is shown only
 * once (remembered in SharedPreferences) unless alwaysShow is set. A headless listener fragment
 * closes the guide when the activity stops.
 */
public class Builder {

    private static final String PREFS_NAME = "NewbieGuide";
    private static final String LISTENER_FRAGMENT_TAG = "listener_fragment";

    private final Activity activity;
    private final List<GuidePage> guidePages = new ArrayList<>();
    private String label;
    private boolean alwaysShow;
    private int current;
    private GuideLayout guideLayout;
    private Runnable stopWatching;

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    /** Show even if this label has been shown before. */
    public Builder alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        guidePages.add(page);
        return this;
    }

    public void show() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = "label_" + label;
        // This stub shows a label at most once by keeping a true flag under "label_" + label. A
        // null label is therefore accepted here and stored as "label_null". The library instead
        // counts shows against setShowCounts and throws when no label was set.
        if (guidePages.isEmpty() || guideLayout != null || (!alwaysShow && prefs.getBoolean(key, false))) {
            LogUtil.d("guide " + label + " not shown");
            return;
        }
        prefs.edit().putBoolean(key, true).apply();
        watchHost();
        current = 0;
        showPage();
    }

    private void showPage() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        guideLayout = new GuideLayout(activity, guidePages.get(current), this::nextPage);
        content.addView(guideLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void nextPage() {
        removePage();
        current++;
        if (current < guidePages.size()) {
            showPage();
        } else {
            dismiss();
        }
    }

    private void removePage() {
        if (guideLayout != null) {
            ((ViewGroup) guideLayout.getParent()).removeView(guideLayout);
            guideLayout = null;
        }
    }

    private void dismiss() {
        removePage();
        if (stopWatching != null) {
            Runnable stop = stopWatching;
            stopWatching = null;
            stop.run();
        }
    }

    private void watchHost() {
        FragmentLifecycle lifecycle = new FragmentLifecycleAdapter() {
            @Override
            public void onStop() {
                dismiss();
            }

            @Override
            public void onDestroyView() {
                dismiss();
            }
        };
        if (activity instanceof FragmentActivity) {
            androidx.fragment.app.FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            V4ListenerFragment fragment = new V4ListenerFragment();
            fragment.setFragmentLifecycle(lifecycle);
            manager.beginTransaction().add(fragment, LISTENER_FRAGMENT_TAG).commitAllowingStateLoss();
            stopWatching = () -> {
                if (!activity.isDestroyed()) {
                    manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            };
        } else {
            android.app.FragmentManager manager = activity.getFragmentManager();
            ListenerFragment fragment = new ListenerFragment();
            fragment.setFragmentLifecycle(lifecycle);
            manager.beginTransaction().add(fragment, LISTENER_FRAGMENT_TAG).commitAllowingStateLoss();
            stopWatching = () -> {
                if (!activity.isDestroyed()) {
                    manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            };
        }
    }
}
