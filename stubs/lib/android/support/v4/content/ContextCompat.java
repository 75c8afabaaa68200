package android.support.v4.content;

/*
 * Stand-in for the support-library class of the same name: the SmartRefreshLayout 2.0.6 AARs the registry serves are
 * built against the old support library (android.support.*), which is not on the classpath. Only what those AARs use,
 * mapped onto the androidx class.
 */
public class ContextCompat extends androidx.core.content.ContextCompat {
    protected ContextCompat() {
    }
}
