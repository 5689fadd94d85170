/*
 * Turns horizontal flings into image changes on ProductDetailActivity, wrapping around at both
 * ends.
 */
package app.shop.callbacks;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.telvario.shop.ProductDetailActivity;

public final class SwipeListener extends GestureDetector.SimpleOnGestureListener {
    public final ProductDetailActivity activity;

    public SwipeListener(ProductDetailActivity activity) {
        super();
        this.activity = activity;
    }

    // a swipe to the left shows the next image, a swipe to the right the previous one
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float deltaX = e2.getX() - e1.getX();
        // Both the distance and the horizontal speed must exceed 100, in pixels and pixels per
        // second, so short or slow drags return false and pass on.
        if (Math.abs(deltaX) > 100.0F && Math.abs(velocityX) > 100.0F) {
            ProductDetailActivity activity = this.activity;
            if (deltaX < 0.0F) {
                String[] images = activity.imageUrls;
                if (images != null && images.length > 1) {
                    activity.showImage((activity.currentImageIndex + 1) % images.length);
                }
            } else {
                String[] images = activity.imageUrls;
                if (images != null && images.length > 1) {
                    // Adding the length keeps the value non-negative since Java's % keeps the
                    // sign; e.g. with 4 images, index 0 goes to 3.
                    activity.showImage((activity.currentImageIndex - 1 + images.length) % images.length);
                }
            }
            // A qualifying fling is consumed even when fewer than two images exist and nothing
            // changes.
            return true;
        }
        return false;
    }
}
