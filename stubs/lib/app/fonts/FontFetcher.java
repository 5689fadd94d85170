// Stands in for a bundled library's internals (androidx.core FontProvider) that no job reaches: only what the copied code names.
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;

public final class FontFetcher {
    public static DialogBuilder fetchFonts(Context context, Object request) throws PackageManager.NameNotFoundException {
        return new DialogBuilder(1, null);
    }
}
