// Stands in for a bundled library's internals (androidx.core ContentInfoCompat.BuilderCompat) that no job reaches: only what the copied code names.
package I;

import android.net.Uri;
import android.os.Bundle;

public interface g_2 {
    void j(int flags);

    void c(Uri uri);

    void a(Bundle extras);

    h_2 f();
}
