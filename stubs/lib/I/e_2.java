// Stands in for a bundled library's internals (androidx.core ContentInfoCompat.Compat) that no job reaches: only what the copied code names.
package I;

import android.content.ClipData;
import android.view.ContentInfo;

public interface e_2 {
    int d();

    int h();

    ContentInfo i();

    ClipData e();
}
