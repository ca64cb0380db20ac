package by.fentaria.app.filemanager;

import android.content.Context;

import app.log.ErrorCallback;
import app.log.Logger;

/**
 * Stand-in for the crash-report service, which is not part of this build: it only logs the
 * reported error; nothing is sent anywhere.
 */
class FabricErrorProtocol extends ErrorCallback {
    final static Logger logger = new Logger("FabricErrorProtocol");

    FabricErrorProtocol(Context context) {
    }

    @Override
    public void onError(Exception e, String logMessage) {
        logger.warning("onError: ", logMessage);
    }
}
