// Stands in for a bundled library's internals (androidx.core ContentInfoCompat API 31 helpers) that no job reaches: only what the copied code names.
package I;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

public final class d_2 {
    public static Object d(ClipData clip, int source) {
        return null;
    }

    public static void g(ContentInfo.Builder builder, int flags) {
    }

    public static void h(ContentInfo.Builder builder, Uri uri) {
    }

    public static void i(ContentInfo.Builder builder, Bundle extras) {
    }
}
