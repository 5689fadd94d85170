// Stands in for a bundled library's internals (androidx.core AccessibilityNodeProviderCompat impl) that no job reaches: only what the copied code names.
package J;

public final class m_2 {
    public m_2(Object compat) {
    }
}
