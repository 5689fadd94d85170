// Stands in for a bundled library's internals (AppCompat AppCompatDrawableManager.tintDrawable) that no job reaches: only what the copied code names.
package app.drawable;

import android.graphics.drawable.Drawable;

import app.tint.TintState;

public final class DrawableTinter {
    public static void tint(Drawable drawable, TintState tint, int[] state) {
    }
}
