// Stands in for a bundled library's internals (androidx.core AccessibilityNodeInfoCompat) that no job reaches: only what the copied code names.
package J;

public final class l_2 {
}
