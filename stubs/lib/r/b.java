// Stands in for a bundled library's internals (ConstraintLayout BasicMeasure.Measure) that no job reaches: only what the copied code names.
package r;

public final class b {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;
    public int f;
    public int g;
    public boolean h;
    public boolean i;
    public int j;
}
