// Stands in for a bundled library's internals (AppCompat DrawableContainer) that no job reaches: only what the copied code names.
package app.drawable;

public final class AnimatedDrawableContainer {
    public void animate(boolean schedule) {
    }

    public void invalidateSelf() {
    }
}
