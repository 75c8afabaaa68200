// Stand-in for the library skin-support-constraint-layout 4.0.5 (skin.support, not served by the registry): only the members this app calls.
package skin.support.constraint.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

/**
 * Skin inflater for the ConstraintLayout widgets. No skin is ever applied in this app, so it leaves every
 * view to the normal inflater.
 */
public class SkinConstraintViewInflater implements SkinLayoutInflater {

    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return null;
    }
}
