// Stands in for a bundled library's internals (AppCompat emoji TextView helper) that no job reaches: only what the copied code names.
package R;

import android.widget.TextView;

public final class g_2 {
    public g_2(TextView view) {
    }
}
