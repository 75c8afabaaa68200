// Stand-in for the library skin-support-appcompat 4.0.5 (not served by the registry): only the members this app calls.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the AppCompat delegate of an activity. No skin is ever applied in this app, so it is
 * the normal AppCompat delegate: one per activity (getDelegate() is called many times), dropped
 * when the activity is destroyed.
 */
public class SkinAppCompatDelegateImpl {
    private static final Map<Activity, AppCompatDelegate> sDelegates = new HashMap<>();
    private static final Set<Application> sWatched = new HashSet<>();

    public static synchronized AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        AppCompatDelegate delegate = sDelegates.get(activity);
        if (delegate == null) {
            delegate = AppCompatDelegate.create(activity, callback);
            sDelegates.put(activity, delegate);
        }
        // The application is known only once the activity is attached (not yet in attachBaseContext).
        Application application = activity.getApplication();
        if (application != null && sWatched.add(application)) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity destroyed) {
                    synchronized (SkinAppCompatDelegateImpl.class) {
                        sDelegates.remove(destroyed);
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }
            });
        }
        return delegate;
    }
}
