// Stands in for a bundled library's internals (LocaleList parsing helper) that no job reaches: only what the copied code names.
package delegate;

import android.os.LocaleList;

public final class LocaleParser {
    public static LocaleList parse(String tags) {
        return null;
    }
}
