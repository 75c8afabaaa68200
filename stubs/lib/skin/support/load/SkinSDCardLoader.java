// Stand-in for the library skin-support 4.0.5 (skin.support, not served by the registry): only the members this app calls.
package skin.support.load;

import android.content.Context;

import skin.support.SkinCompatManager;

/**
 * Base of a strategy that loads a skin package from a file; the subclass gives its type and the
 * file path for a skin name.
 */
public abstract class SkinSDCardLoader implements SkinCompatManager.SkinLoaderStrategy {

    @Override
    public abstract int getType();

    protected abstract String getSkinPath(Context context, String skinName);
}
