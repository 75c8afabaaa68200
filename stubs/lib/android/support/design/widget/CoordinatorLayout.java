package android.support.design.widget;

/*
 * Stand-in for the support-library class of the same name: the SmartRefreshLayout 2.0.6 AARs the registry serves are
 * built against the old support library (android.support.*), which is not on the classpath. Only what those AARs use,
 * mapped onto the androidx class.
 */
import android.content.Context;

public class CoordinatorLayout extends androidx.coordinatorlayout.widget.CoordinatorLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
