package com.lorsator.installertool.ecuModel.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Keeps the screens of a setup flow so that they can all be closed at once when the flow ends. */
public class ActivityCollector {

    private static final ActivityCollector INSTANCE = new ActivityCollector();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityCollector getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // Duplicates are skipped, so a screen added twice is still finished only once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void finishAll() {
        // Screens already finishing are skipped. The list is cleared afterwards either way, so no
        // reference stays.
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
