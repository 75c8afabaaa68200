// Stand-in for the library skin-support 4.0.5 (skin.support, not served by the registry): only the members this app calls.
package skin.support;

import android.app.Application;
import android.util.SparseArray;

import skin.support.app.SkinLayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the registered skin inflaters and loader strategies. No skin is ever selected in this
 * app, so loadSkin() keeps the app's own resources.
 */
public class SkinCompatManager {
    private static SkinCompatManager sInstance;

    private final Application mApplication;
    private final List<SkinLayoutInflater> mInflaters = new ArrayList<>();
    private final SparseArray<SkinLoaderStrategy> mStrategyMap = new SparseArray<>();

    /** A way of loading a skin; getType() keys it among the registered strategies. */
    public interface SkinLoaderStrategy {
        int getType();
    }

    private SkinCompatManager(Application application) {
        mApplication = application;
    }

    /** The manager of this application (one per application object). */
    public static synchronized SkinCompatManager withoutActivity(Application application) {
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new SkinCompatManager(application);
        }
        return sInstance;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        mInflaters.add(inflater);
        return this;
    }

    public SkinCompatManager addStrategy(SkinLoaderStrategy strategy) {
        mStrategyMap.put(strategy.getType(), strategy);
        return this;
    }

    /** Loads the selected skin. No skin is ever selected in this app, so the default resources stay. */
    public void loadSkin() {
    }
}
