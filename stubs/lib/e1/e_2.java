// Stands in for a bundled library's internals (OkHttp's task runner) that no job reaches: only what the copied code names.
package e1;

public final class e_2 {
    public static Object i;
}
