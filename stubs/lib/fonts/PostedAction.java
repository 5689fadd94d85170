// Stands in for a bundled library's internals (androidx.core ActivityRecreator posted runnables) that no job reaches: only what the copied code names.
package fonts;

public final class PostedAction implements Runnable {
    public PostedAction(Object target, int kind, Object value) {
    }

    @Override
    public void run() {
    }
}
