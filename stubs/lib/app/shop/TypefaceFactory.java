// Stands in for a bundled library's internals (androidx.core TypefaceCompat) that no job reaches: only what the copied code names.
package app.shop;

import android.content.Context;
import android.graphics.Typeface;

import app.fonts.FontFileEntry;

public final class TypefaceFactory {
    public static TypefaceFactory instance;

    public Typeface createFromFontEntries(Context context, FontFileEntry[] entries, int style) {
        return null;
    }
}
