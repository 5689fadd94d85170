// Stands in for a bundled library's internals (AppCompat AutoScrollHelper.ClampedScroller) that no job reaches: only what the copied code names.
package app.scroll;

public final class ScrollRamp {
    public long startTime;
    public long stopTime;
    public long lastDeltaTime;
    public float stopValue;
    public int rampDownDuration;
    public float velocity;

    public float valueAt(long time) {
        return 0f;
    }
}
