// Stands in for a bundled library's internals (AppCompat ActionMode) that no job reaches: only what the copied code names.
package app.view;

public class SupportActionMode {
}
