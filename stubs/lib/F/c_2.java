// Stands in for a bundled library's internals (AppCompat emoji EditText helper) that no job reaches: only what the copied code names.
package F;

import android.widget.EditText;

public final class c_2 {
    public c_2(EditText view) {
    }
}
