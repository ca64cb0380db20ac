/*
 * Event reporting that only writes verbose log lines through a shared Logger tagged
 * "TrackerUtils". trackScreen has no body, and the Activity overload of sendEvent forwards to the
 * String one.
 */
package by.fentaria.app.filemanager.utils;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;

public final class TrackerUtils {
    final static Logger logger = new Logger("TrackerUtils");
    private static String lastTitle = "";

    // Does nothing.
    public static void trackScreen(@NonNull String screen) {
    }

    public static void sendEvent(@Nullable String category, @Nullable String action, @NonNull Activity activity) {
        // The Activity's title serves as the screen name; toString is called on it, so the title
        // must not be null.
        sendEvent(category, action, activity.getTitle().toString());
    }

    public static void sendEvent(@Nullable String category, @Nullable String action, @Nullable String screen) {
        logger.verbose("sendEvent: ", "category=", category, "action=", action, "screen_event=", screen);
    }
}
