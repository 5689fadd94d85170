// Stands in for a bundled library's internals (AppCompat AppCompatResources drawables) that no job reaches: only what the copied code names.
package e;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class E_2 {
    public static Drawable k(Context context, int resId) {
        return null;
    }
}
