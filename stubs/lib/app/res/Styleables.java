// Stands in for a bundled library's internals (AppCompat's styleable arrays) that no job reaches: only what the copied code names.
package app.res;

public final class Styleables {
    public static final int[] IMAGE_VIEW = new int[0];
}
