// Stands in for a bundled library's internals (OkHttp's utilities) that no job reaches: only what the copied code names.
package c1;

public final class b {
    public static Object a;
}
