// Stands in for a bundled library's internals (androidx.core FontRequestWorker.TypefaceResult) that no job reaches: only what the copied code names.
package app.fonts;

import android.graphics.Typeface;

public final class FontResult {
    public FontResult(Typeface typeface) {
    }

    public FontResult(int result) {
    }
}
