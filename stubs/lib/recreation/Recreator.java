// Stands in for a bundled library's internals (androidx.core ActivityRecreator) that no job reaches: only what the copied code names.
package recreation;

import android.os.Handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class Recreator {
    public static Class holderClass;
    public static Field tokenField;
    public static Field receiverField;
    public static Method stopMethod;
    public static Method legacyStopMethod;
    public static Method relaunchMethod;
    public static Handler mainHandler;
}
