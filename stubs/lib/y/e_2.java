// Stands in for a bundled library's internals (AppCompat AppCompatResources) that no job reaches: only what the copied code names.
package y;

import android.content.Context;
import android.content.res.ColorStateList;

public final class e_2 {
    public static ColorStateList c(Context context, int resId) {
        return null;
    }
}
