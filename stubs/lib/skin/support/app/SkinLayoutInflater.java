// Stand-in for the library skin-support 4.0.5 (skin.support, not served by the registry): only the members this app calls.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Creates skinnable versions of views while layouts are inflated; null means "not handled".
 */
public interface SkinLayoutInflater {

    View createView(Context context, String name, AttributeSet attrs);
}
