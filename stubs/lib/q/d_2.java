// Stands in for a bundled library's internals (ConstraintLayout ConstraintWidget) that no job reaches: only what the copied code names.
package q;

public class d_2 {
    public int[] p0 = new int[2];
    public int[] t = new int[2];
    public float W;
    public boolean E;

    public int q() {
        return 0;
    }

    public int k() {
        return 0;
    }

    public void O(int width) {
    }

    public void L(int height) {
    }

    public void I(int baseline) {
    }
}
