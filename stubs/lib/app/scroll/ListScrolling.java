// Stands in for a bundled library's internals (androidx.core ListViewCompat) that no job reaches: only what the copied code names.
package app.scroll;

import android.widget.ListView;

public final class ListScrolling {
    public static void scrollBy(ListView list, int y) {
    }
}
