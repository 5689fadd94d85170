// Stands in for a bundled library's internals (AppCompat DrawableUtils) that no job reaches: only what the copied code names.
package app.drawable;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class DrawableHelper {
    public static void fix(Drawable drawable) {
    }

    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
        return defaultMode;
    }
}
