// Stands in for a bundled library's internals (AppCompat AutoScrollHelper) that no job reaches: only what the copied code names.
package app.scroll;

import android.view.View;
import android.widget.ListView;

public final class EdgeAutoScroller {
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;
    public ScrollRamp ramp;
    public View targetView;
    public ListView listTarget;

    public boolean shouldAnimate() {
        return false;
    }
}
