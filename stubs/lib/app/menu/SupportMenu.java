// Stands in for a bundled library's internals (androidx.core SupportMenu) that no job reaches: only what the copied code names.
package app.menu;

public interface SupportMenu {
}
