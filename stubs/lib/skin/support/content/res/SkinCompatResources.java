// Stand-in for the library skin-support 4.0.5 (skin.support, not served by the registry): only the members this app calls.
package skin.support.content.res;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Resource look-ups that would follow the loaded skin. No skin is ever loaded in this app, so the
 * app's own resources are returned.
 */
public class SkinCompatResources {

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
