/*
 * Touch handling chosen by mode. Mode 0 feeds the product page's gestureDetector, and mode 1 drags
 * the touched view. Any other mode reports finger lifts to a ClickTracker to catch quick repeat
 * taps. The target must be a ProductDetailActivity in modes 0 and 1 and a ClickTracker otherwise.
 */
package app.shop.callbacks;

import android.view.MotionEvent;
import android.view.View;

import app.touch.ClickTracker;

import com.telvario.shop.ProductDetailActivity;

public final class ViewTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;
    public ViewTouchListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode){
            case 0:
                return ((ProductDetailActivity) target).gestureDetector.onTouchEvent(event);
            case 1:
                // Drags the view with the finger; a touch that did not move it is a click
                ProductDetailActivity activity = ((ProductDetailActivity) target);
                switch (event.getActionMasked()) {

                    case MotionEvent.ACTION_DOWN:
                        // Stores the offset from finger to view. With view x at 100 and raw x at
                        // 250 the offset is -150, so a finger at 300 puts the view at 150.
                        activity.lastTouchX = v.getX() - event.getRawX();
                        activity.lastTouchY =  v.getY() - event.getRawY();
                        activity.clickCount = 0;
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        v.setX(event.getRawX() + activity.lastTouchX);
                        v.setY(event.getRawY() + activity.lastTouchY);
                        // Any move event, however small, marks a drag and suppresses the click on
                        // release.
                        activity.clickCount = 2;
                        return true;

                    case MotionEvent.ACTION_UP:
                        if (activity.clickCount != 2) {
                            v.performClick();
                        }
                        return true;
                }
                return false;
            default:
                ClickTracker clickTracker = (ClickTracker) target;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Taps more than 300 ms apart reset the tap state
                    long elapsed = System.currentTimeMillis() - clickTracker.lastTime;
                    // A negative elapsed time, from the clock going back, also resets the state.
                    // handleTap therefore sees tapped as true only when the previous lift came
                    // within 300 ms.
                    boolean expired = elapsed < 0 || elapsed > 300;
                    if (expired) {
                        clickTracker.tapped = false;
                    }
                    clickTracker.handleTap();
                    clickTracker.tapped = true;
                    clickTracker.lastTime = System.currentTimeMillis();
                }
                // Returning false lets the view still handle the event itself.
                return false;
        }
    }
}
