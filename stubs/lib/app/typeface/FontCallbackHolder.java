// Stands in for a bundled library's internals (androidx.core ResourcesCompat.FontCallback) that no job reaches: only what the copied code names.
package app.typeface;

import android.graphics.Typeface;

public final class FontCallbackHolder {
    public void onTypefaceReady(Typeface typeface) {
    }
}
