/*
 * Unpacks local broadcasts and passes their payload on to the AppEvents.EventListener given at
 * construction.
 */
package app.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AppEventReceiver extends BroadcastReceiver {

    final AppEvents.EventListener listener;

    AppEventReceiver(AppEvents.EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the validity flag reads as false and is dropped, so intents that lack
        // the flag AppEvents.send sets never reach onEvent.
        boolean isValid = intent.getBooleanExtra(AppEvents.EXTRA_IS_VALID, false);
        if(!isValid) return;

        AppEvents.EventPayload ep = (AppEvents.EventPayload) intent.getSerializableExtra(AppEvents.EXTRA_PAYLOAD);
        listener.onEvent(context, ep);
    }
}
