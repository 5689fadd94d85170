// Stands in for a bundled library's internals (Material SnackbarManager handler callback) that no job reaches: only what the copied code names.
package B0;

import android.os.Handler;
import android.os.Message;

public final class e_2 implements Handler.Callback {
    public e_2(Object manager) {
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
