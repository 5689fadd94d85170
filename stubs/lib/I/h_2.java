// Stands in for a bundled library's internals (androidx.core ContentInfoCompat) that no job reaches: only what the copied code names.
package I;

public final class h_2 {
    public h_2(Object compat) {
    }
}
