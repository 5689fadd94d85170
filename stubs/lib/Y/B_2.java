// Stands in for a bundled library's internals (RecyclerView ChildHelper callback) that no job reaches: only what the copied code names.
package Y;

import android.view.ViewGroup;

public class B_2 {
    public ViewGroup a;
}
