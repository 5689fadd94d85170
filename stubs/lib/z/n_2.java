// Stands in for a bundled library's internals (androidx.core ResourcesCompat) that no job reaches: only what the copied code names.
package z;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

public final class n_2 {
    public static final ThreadLocal a = new ThreadLocal();

    public static Typeface c(Context context, int id, TypedValue value, int style, k.U_2 callback, boolean async, boolean restricted) {
        return null;
    }
}
