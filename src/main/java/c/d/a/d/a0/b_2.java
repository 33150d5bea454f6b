package c.d.a.d.a0;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewTreeObserver;

import c.d.a.d.z.h;

import com.google.android.material.navigation.NavigationView;

public class b_2 implements ViewTreeObserver.OnGlobalLayoutListener {


    public final NavigationView b;

    public b_2(NavigationView navigationView) {
        this.b = navigationView;

    }


    @Override
    public void onGlobalLayout() {
        int[] location = b.k_2;
        // This fills the shared array, so location[1] is then the view's on-screen top.
        b.getLocationOnScreen(b.k_2);
        // the view starts at the very top of the screen, behind the status bar
        final boolean atTop = location[1] == 0;
        h presenter = this.b.h_3;
        // The presenter is refreshed only when the flag flips, not on every layout pass.
        if (presenter.r != atTop) {
            presenter.r = atTop;
            presenter.n();
        }
        this.b.setDrawTopInsetForeground(atTop);

        Context context;
        // Walk the wrapper contexts until an Activity is found; otherwise activity ends up null.
        for (context = this.b.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof Activity) {
                break;
            }
        }

        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = null;
        }

        if (activity != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                // 16908290 is android.R.id.content
                boolean multiProLa = activity.findViewById(16908290).getHeight() == this.b.getHeight();
                boolean hasNavBarColor = Color.alpha(activity.getWindow().getNavigationBarColor()) != 0;
                // The bottom inset is drawn only when the view spans the full content height and
                // the navigation bar color is not fully transparent.
                this.b.setDrawBottomInsetForeground(multiProLa && hasNavBarColor);
            }
        }
    }
}
