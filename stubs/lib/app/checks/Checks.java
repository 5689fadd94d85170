// Stands in for a bundled library's internals (Kotlin's Intrinsics) that no job reaches: only what the copied code names.
package app.checks;

public final class Checks {
    public static void requireNonNull(Object value) {
    }

    public static void checkNotNull(Object value) {
    }

    public static void checkParam(Object value, String name) {
    }

    public static void checkValue(Object value, String expression) {
    }

    public static String concat(String a, String b) {
        return b + a;
    }
}
