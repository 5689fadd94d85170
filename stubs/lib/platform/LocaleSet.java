// Stands in for a bundled library's internals (androidx.core LocaleListCompat) that no job reaches: only what the copied code names.
package platform;

public final class LocaleSet {
    public static final LocaleSet EMPTY = new LocaleSet(null);
    public final PlatformLocales impl;

    public LocaleSet(PlatformLocales impl) {
        this.impl = impl;
    }
}
