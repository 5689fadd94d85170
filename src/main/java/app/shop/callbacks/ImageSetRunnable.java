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
        ImageView iv = this.imageView;
        Bitmap bmp = this.bitmap;
        switch (this.mode) {
            case 0:
                iv.setImageBitmap(bmp);
                return;
            case 1:
                if (bmp != null) {
                    iv.setImageBitmap(bmp);
                    return;
                }
                return;
            default:
                if (bmp != null) {
                    iv.setImageBitmap(bmp);
                    return;
                }
                return;
        }
    }

    public ImageSetRunnable(ImageView iv, Bitmap bmp) {
        this.mode = 0;
        this.imageView = iv;
        this.bitmap = bmp;
    }
}
