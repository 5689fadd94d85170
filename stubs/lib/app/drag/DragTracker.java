// Stands in for a bundled library's internals (androidx.customview ViewDragHelper) that no job reaches: only what the copied code names.
package app.drag;

public final class DragTracker {
    public void setDragState(int state) {
    }
}
