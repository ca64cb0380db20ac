/*
 * Receives exceptions that Logger reports, together with the message it logged.
 */
package app.log;

public abstract class ErrorCallback {
    public abstract void onError(Exception e, String logMessage);
}
