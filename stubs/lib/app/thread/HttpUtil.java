// Stands in for a bundled library's internals (OkHttp's Util) that no job reaches: only what the copied code names.
package app.thread;

public final class HttpUtil {
    public static String clientName = "";
    public static byte[] sharedBytes;
}
