/*
 * Shows a plain view only on devices before Lollipop and keeps it just below an app bar or toolbar
 * in a CoordinatorLayout. The annotation attaches the nested Behavior by default, and the Behavior
 * repositions the view each time the bar moves.
 */
package by.fentaria.app.filemanager.views;

import android.content.Context;
import android.os.Build;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.appcompat.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

@CoordinatorLayout.DefaultBehavior(AppBarShadowCompatView.Behavior.class)
public class AppBarShadowCompatView extends View {

    /**
     * Computed once when the class loads; it drives both the visibility and the dependency check.
     */
    private static final boolean preLollipop = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

    public AppBarShadowCompatView(Context context) {
        this(context, null);
    }

    public AppBarShadowCompatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On Lollipop and later the view is GONE, so it takes no layout space.
        setVisibility(preLollipop ? View.VISIBLE : View.GONE);
    }

    public static class Behavior extends CoordinatorLayout.Behavior<AppBarShadowCompatView> {

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, AppBarShadowCompatView child, View dependency) {
            // On newer versions this returns false, so onDependentViewChanged is never called
            // there.
            return preLollipop && (dependency instanceof AppBarLayout || dependency instanceof Toolbar);
        }

        /**
         * For example, a bar at y 0 with height 56 puts the view at y 56.
         */
        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, AppBarShadowCompatView child, View dependency) {
            // Keep this view directly below the app bar or toolbar
            child.setY(dependency.getY() + dependency.getHeight());
            return false;
        }
    }
}
