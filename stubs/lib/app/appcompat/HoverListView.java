// Stands in for a bundled library's internals (AppCompat DropDownListView) that no job reaches: only what the copied code names.
package app.appcompat;

public final class HoverListView {
    public Runnable resolveHoverRunnable;

    public void drawableStateChanged() {
    }
}
