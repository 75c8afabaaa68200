// Stand-in for the library skin-support-appcompat 4.0.5 (skin.support, not served by the registry): only the members this app calls.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Skin inflater for the AppCompat widgets. No skin is ever applied in this app, so it leaves every
 * view to the normal inflater.
 */
public class SkinAppCompatViewInflater implements SkinLayoutInflater {

    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        // Always null here. skin-support returns its SkinCompat versions of AppCompat widgets,
        // such as TextView.
        return null;
    }
}
