// Stands in for a bundled library's internals (Picasso's utilities) that no job reaches: only what the copied code names.
package G0;

public final class G_2 {
    public static Object a;
}
