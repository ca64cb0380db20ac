package app.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;

/**
 * class to transfer some objects between components using local broadcasts
 */

public class AppEvents {

    final static String EXTRA_PAYLOAD = "by.fentaria.libs.async.AppEvents.serializable";
    final static String EXTRA_IS_VALID = "by.fentaria.libs.async.AppEvents.is_valid";

    /**
     * Travels whole as one Serializable extra, so data must serialize too; eventName repeats the
     * intent action.
     */
    public static class EventPayload implements Serializable{
        public final String tag;
        public final Serializable data;
        public final String eventName;

        private EventPayload(final String eventName, final String tag, final Serializable data) {
            this.tag = tag;
            this.eventName = eventName;
            this.data = data;
        }

    }

    /**sends an event with tag and params
     *
     * @param eventName name of event to broadcast
     * @param tag       tag to determine event source
     * @param data      object to transfer via broadcast
     * @param context   any context
     */
    public static void send(final String eventName, final String tag, final Serializable data, final Context context) {
        // eventName becomes the intent action that register() filters on, so null is rejected
        // before anything is sent.
        if (eventName == null) {
            throw new NullPointerException("AppEvents send: eventName == null");
        }
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(eventName);
        // Lets AppEventReceiver ignore intents with the same action that were not built here.
        intent.putExtra(EXTRA_IS_VALID, true);
        intent.putExtra(EXTRA_PAYLOAD, new EventPayload(eventName, tag, data));
        manager.sendBroadcast(intent);
    }

    public static abstract class EventListener {

        /**
         * Created with the listener, so register and unregister always pass the same receiver
         * instance.
         */
        private final BroadcastReceiver receiver = new AppEventReceiver(this);

        /**
         * unregisters the BroadcastReceiver
         */
        public void unregister(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }

        /**
         * Each name gets its own filter on the one shared receiver; with no names, nothing is
         * registered.
         */
        public void register(Context context, String... eventNames) {
            final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            for (String eventName : eventNames) {
                IntentFilter filter = new IntentFilter(eventName);
                manager.registerReceiver(receiver, filter);
            }
        }

        /**
         * is called automatically after AppEvent was sent
         *
         * @param context context the event was received in
         * @param payload contains all necessary info
         */
        abstract public void onEvent(Context context, final EventPayload payload);
    }
}
