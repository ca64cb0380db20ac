/*
 * Per-tag wrapper around android.util.Log that joins any arguments into one message and can be
 * switched off through a shared flag. Errors marked for reporting are also handed to a
 * process-wide ErrorCallback, and StaticLogger offers the same calls through one instance with a
 * default tag.
 */
package app.log;

import android.util.Log;

public class Logger {

    private static ErrorCallback errorCallback;
    private static boolean enabled = true;
    private static String defaultTag = "MyLog";

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Strings are appended as they are, while every other value, null included, is followed by " /
     * "; for example ("size", 3, "x") gives "size3 / x".
     */
    private String buildMessage(Object... objects) {
        StringBuilder sb = new StringBuilder(objects.length * 2);
        for (Object object : objects) {
            sb.append(object);
            if (!(object instanceof String)) {
                sb.append(" / ");
            }
        }
        return sb.toString();
    }

    //Log.d
    public void debug(Object... objects) {
        if (!enabled) return;
        Log.d(tag, buildMessage(objects)
        );
    }

    //Log.e
    public void logError(Exception e, final boolean report) {
        // A reported error is logged even when logging is disabled; the callback runs only when
        // reporting is asked for and a callback has been set.
        if (!report && !enabled) return;
        String message = String.format("(caught)%s", stackTraceOf(e));
        Log.e(tag, message);
        if (report && errorCallback != null) errorCallback.onError(e, message);
    }

    //Log.v
    public void verbose(Object... objects) {
        if (!Logger.enabled) return;
        Log.v(tag, buildMessage(objects)
        );
    }

    //Log.w
    public void warning(Object... objects) {
        if (!Logger.enabled) return;
        Log.w(tag, buildMessage(objects)
        );
    }

    //Log.i
    public void info(Object... objects) {
        if (!Logger.enabled) return;
        Log.i(tag, buildMessage(objects)
        );
    }

    //getStackTraceString
    public static String stackTraceOf(Throwable t) {
        return Log.getStackTraceString(t);
    }

    public static void setErrorCallback(ErrorCallback errorCallback) {
        Logger.errorCallback = errorCallback;
    }

    public static class StaticLogger {

        static private Logger instance;

        static {
            // Built once, on first use of StaticLogger, with the shared default tag.
            StaticLogger.instance = new Logger(defaultTag);
        }

        public static void debug(Object... objects) {
            StaticLogger.instance.debug(objects);
        }

        public static void info(Object... objects) {
            StaticLogger.instance.info(objects);
        }

        public static void verbose(Object... objects) {
            StaticLogger.instance.verbose(objects);
        }

        public static void warning(Object... objects) {
            StaticLogger.instance.warning(objects);
        }

        public static void error(Exception e, final boolean report) {
            StaticLogger.instance.logError(e, report);
        }
    }
}
