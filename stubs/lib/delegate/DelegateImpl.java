// Stands in for a bundled library's internals (AppCompatDelegateImpl) that no job reaches: only what the copied code names.
package delegate;

import android.content.Context;

public final class DelegateImpl extends AppDelegate {
    public Context context;
}
