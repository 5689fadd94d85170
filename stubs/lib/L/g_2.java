// Stands in for a bundled library's internals (androidx.core InputContentInfoCompat impl) that no job reaches: only what the copied code names.
package L;

import android.content.ClipDescription;
import android.net.Uri;

public interface g_2 {
    ClipDescription a();

    void b();

    Uri c();

    Object d();

    Uri e();
}
