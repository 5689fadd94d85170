// Stands in for a bundled library's internals (androidx.core ViewCompat) that no job reaches: only what the copied code names.
package app.viewcompat;

import android.view.View;

public final class ViewPosting {
    public static void postOnAnimation(View view, Runnable action) {
    }
}
