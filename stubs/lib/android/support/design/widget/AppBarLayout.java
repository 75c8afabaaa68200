package android.support.design.widget;

/*
 * Stand-in for the support-library class of the same name: the SmartRefreshLayout 2.0.6 AARs the registry serves are
 * built against the old support library (android.support.*), which is not on the classpath. Only what those AARs use,
 * mapped onto the androidx class.
 */
import android.content.Context;
import android.widget.LinearLayout;

/** Never in this app's layouts; SmartRefreshLayout only tests for it and then listens to its offset. */
public class AppBarLayout extends LinearLayout {
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context) {
        super(context);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }

    public int getTotalScrollRange() {
        return 0;
    }
}
