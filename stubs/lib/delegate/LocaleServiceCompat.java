// Stands in for a bundled library's internals (AppCompatDelegate locale-manager helpers) that no job reaches: only what the copied code names.
package delegate;

import android.os.LocaleList;

public final class LocaleServiceCompat {
    public static LocaleList getLocales(Object localeManager) {
        return null;
    }

    public static void setLocales(Object localeManager, LocaleList locales) {
    }
}
