// Stands in for a bundled library's internals (RecyclerView FastScroller) that no job reaches: only what the copied code names.
package app.recycler;

import android.animation.ValueAnimator;

public final class ScrollbarFader {
    public int animationState;
    public ValueAnimator showHideAnimator;
}
