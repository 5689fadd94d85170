// Stands in for a bundled library's internals (AppCompat TintInfo) that no job reaches: only what the copied code names.
package app.tint;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public final class TintState {
    public ColorStateList tintList;
    public boolean hasTintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintMode;

    public TintState(int unused) {
    }
}
