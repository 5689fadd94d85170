// Stands in for a bundled library's internals (AppCompatDelegate locale-storage helpers) that no job reaches: only what the copied code names.
package helpers;

import android.content.Context;

public final class JsonBodies {
    public static boolean useDelegates() {
        return false;
    }

    public static String readStoredLocales(Context context) {
        return "";
    }
}
