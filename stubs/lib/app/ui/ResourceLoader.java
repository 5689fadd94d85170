// Stands in for a bundled library's internals (AppCompat AppCompatResources) that no job reaches: only what the copied code names.
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ResourceLoader {
    public static Drawable getDrawable(Context context, int resId) {
        return null;
    }
}
