// Stands in for a bundled library's internals (androidx.core ViewCompat.saveAttributeDataForStyleable) that no job reaches: only what the copied code names.
package app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

public final class ViewGroupHolder {
    public static void loadAttributes(View view, Context context, int[] styleable, AttributeSet attrs, TypedArray values, int defStyleAttr) {
    }
}
