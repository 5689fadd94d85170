// Stands in for a bundled library's internals (Material DropdownMenuEndIconDelegate touch state) that no job reaches: only what the copied code names.
package app.touch;

public final class ClickTracker {
    public long lastTime;
    public boolean tapped;

    public void handleTap() {
    }
}
