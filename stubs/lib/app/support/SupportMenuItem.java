// Stands in for a bundled library's internals (androidx.core SupportMenuItem) that no job reaches: only what the copied code names.
package app.support;

public interface SupportMenuItem {
}
