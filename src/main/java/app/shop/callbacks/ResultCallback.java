/*
 * Receives each request's outcome: an error message, or the parsed reply as an Object.
 */
package app.shop.callbacks;

public interface ResultCallback {
    void onError(String message);

    void onSuccess(Object result);
}
