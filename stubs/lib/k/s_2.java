// Stands in for a bundled library's internals (AppCompat AppCompatDrawableManager) that no job reaches: only what the copied code names.
package k;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class s_2 {
    public s_2 a;

    public static s_2 a() {
        return new s_2();
    }

    public Drawable g(Context context, int resId, boolean failIfNotKnown) {
        return null;
    }
}
