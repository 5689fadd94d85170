// Stands in for a bundled library's internals (AppCompatDelegate) that no job reaches: only what the copied code names.
package delegate;

import java.util.ArrayList;

import platform.LocaleSet;

public class AppDelegate {
    public static final ArrayList activeDelegates = new ArrayList();
    public static LocaleSet requestedLocales;
    public static boolean localesSynced;
}
