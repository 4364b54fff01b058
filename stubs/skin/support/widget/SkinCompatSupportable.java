// Stand-in for Android-skin-support (skin.support), which isn't served: only what the app calls; no skin package is read, colours, drawables and widgets come from the app itself.
package skin.support.widget;

/** A view that re-reads its skinned attributes when the skin changes. */
public interface SkinCompatSupportable {
    void applySkin();
}
