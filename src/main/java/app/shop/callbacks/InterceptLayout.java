/*
 * A LinearLayout that never intercepts touch events, so every touch is passed down to its child
 * views.
 */
package app.shop.callbacks;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public final class InterceptLayout extends LinearLayout {
    public InterceptLayout(Context context) {
        super(context);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
