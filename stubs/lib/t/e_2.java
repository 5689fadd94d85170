// Stands in for a bundled library's internals (ConstraintLayout BasicMeasure.Measurer) that no job reaches: only what the copied code names.
package t;

public class e_2 {
    public void b(q.d_2 widget, r.b measure) {
    }
}
