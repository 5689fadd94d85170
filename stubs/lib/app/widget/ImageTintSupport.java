// Stands in for a bundled library's internals (androidx.core ImageViewCompat) that no job reaches: only what the copied code names.
package app.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public final class ImageTintSupport {
    public static ColorStateList getTintList(ImageView view) {
        return null;
    }

    public static PorterDuff.Mode getTintMode(ImageView view) {
        return null;
    }

    public static void setTintList(ImageView view, ColorStateList tint) {
    }

    public static void setTintMode(ImageView view, PorterDuff.Mode mode) {
    }
}
