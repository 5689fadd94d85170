// Stands in for a bundled library's internals (androidx.core FontsContractCompat.FontInfo) that no job reaches: only what the copied code names.
package app.fonts;

public final class FontFileEntry {
    public int code;
}
