// Stands in for a bundled library's internals (AppCompat dialog internals) that no job reaches: only what the copied code names.
package delegate;

public final class AppDialog {
    public static void runPosted(AppDialog dialog) {
    }
}
