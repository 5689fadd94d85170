/*
 * Sets a bitmap on an ImageView when run, letting image loading finish off the UI thread and post
 * the result. Mode 0 passes the bitmap on even when it is null; every other mode skips a null
 * bitmap and leaves the current image in place.
 */
package app.shop.callbacks;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class ImageSetRunnable implements Runnable {
    public final Bitmap bitmap;
    public final int mode;
    public final ImageView imageView;

    public ImageSetRunnable(Bitmap bitmap, ImageView imageView, int mode) {
        this.mode = mode;
        this.bitmap = bitmap;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        ImageView imageView = this.imageView;
        Bitmap bitmap = this.bitmap;
        switch (this.mode) {
            case 0:
                imageView.setImageBitmap(bitmap);
                return;
            case 1:
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    return;
                }
                return;
            default:
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    return;
                }
                return;
        }
    }

    /**
     * Shorthand that always uses mode 0.
     */
    public ImageSetRunnable(ImageView imageView, Bitmap bitmap) {
        this.mode = 0;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }
}
