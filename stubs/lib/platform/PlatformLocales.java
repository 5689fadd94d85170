// Stands in for a bundled library's internals (androidx.core LocaleListPlatformWrapper) that no job reaches: only what the copied code names.
package platform;

import android.os.LocaleList;

public final class PlatformLocales {
    public PlatformLocales(LocaleList locales) {
    }

    public boolean isEmpty() {
        return true;
    }
}
