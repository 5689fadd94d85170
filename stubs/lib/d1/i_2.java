// Stands in for a bundled library's internals (OkHttp's exchange finder state) that no job reaches: only what the copied code names.
package d1;

public final class i_2 {
    public boolean j;
}
