// Stands in for a bundled library's internals (androidx.core InputContentInfoCompat base impl) that no job reaches: only what the copied code names.
package F0;

import android.content.ClipDescription;
import android.net.Uri;

public final class m_2 {
    public m_2(Uri contentUri, ClipDescription description, Uri linkUri, int kind) {
    }
}
