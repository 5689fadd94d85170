/*
 * Lets a view inside a scrolling parent keep a touch gesture. On press it asks the parent not to
 * intercept. On release it fires the view's click and lets the parent intercept again. Both modes
 * run identical code.
 */
package app.shop.callbacks;

import android.view.MotionEvent;
import android.view.View;

public final class ScrollTouchListener implements View.OnTouchListener
{
    public final int mode;
    public ScrollTouchListener(int mode)
    {
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        switch (mode)
        {
            case 0:{
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            }
            default:{
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            }
        }
        // Returning true consumes every event, so the view's own onTouchEvent never sees them, and
        // the click comes only from performClick on release.
        return true;
    }
}
