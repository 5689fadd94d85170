package app.shop;

import android.util.Log;
import android.widget.TextView;

/**
 * Static helpers shared by the activities and their listeners.
 */
public final class AppUtils {

    private AppUtils() {
    }

    // The text of an input field, trimmed.
    public static String textOf(TextView view) {
        return view.getText().toString().trim();
    }

    // The amount after the currency symbol, e.g. formatPrice(15, "¥") gives "¥15".
    public static String formatPrice(int amount, String symbol) {
        return symbol + amount;
    }

    // Logs the message built so far followed by the error's own message.
    public static void logError(Throwable error, StringBuilder message, String tag, Throwable cause) {
        message.append(error.getMessage());
        Log.e(tag, message.toString(), cause);
    }
}
