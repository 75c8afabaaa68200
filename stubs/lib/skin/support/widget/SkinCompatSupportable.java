// Stand-in for the library skin-support 4.0.5 (skin.support, not served by the registry): only the members this app calls.
package skin.support.widget;

/**
 * A view that re-reads its skin colours and drawables when applySkin() is called.
 */
public interface SkinCompatSupportable {

    void applySkin();
}
