// Stands in for a bundled library's internals (ConstraintLayout ConstraintWidgetContainer) that no job reaches: only what the copied code names.
package q;

import java.util.ArrayList;

public class e_2 extends d_2 {
    public int b0;
    public int c0;
    public int t0;
    public ArrayList q0 = new ArrayList();
    public Graph s0 = new Graph();

    public void U() {
    }

    public static final class Graph {
        public boolean b;
    }
}
