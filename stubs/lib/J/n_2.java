// Stands in for a bundled library's internals (androidx.core AccessibilityNodeProviderCompat API 26 impl) that no job reaches: only what the copied code names.
package J;

public final class n_2 {
    public n_2(Object compat) {
    }
}
