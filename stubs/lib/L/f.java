// Stands in for a bundled library's internals (androidx.core InputContentInfoCompat API 25 impl) that no job reaches: only what the copied code names.
package L;

import android.content.ClipDescription;
import android.net.Uri;

public final class f {
    public f(Uri contentUri, ClipDescription description, Uri linkUri) {
    }
}
