/*
 * Keeps the search results in step with file events. A rename swaps the old file for the new one
 * at the same list position, and a delete drops the files from both the results and the buffer.
 */
package by.fentaria.app.filemanager;

import android.content.Context;

import app.events.AppEvents;

import java.io.File;
import java.util.ArrayList;

class SearchEventListener extends AppEvents.EventListener {
    final SearchActivity activity;

    SearchEventListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Context context, AppEvents.EventPayload payload) {
        // Both handled events carry an ArrayList of files, and a rename lists the old file first
        // and the new one second. Other event names are ignored.
        final ArrayList<File> files = (ArrayList<File>) payload.data;
        switch (payload.eventName) {
            case "event_rename": {
                File oldFile = files.get(0);
                File newFile = files.get(1);
                int index = activity.foundFiles.indexOf(oldFile);
                // A renamed file that is not among the results is ignored. Re-inserting at the old
                // index keeps the result order.
                if (index != -1) {
                    activity.foundFiles.remove(oldFile);
                    activity.foundFiles.add(index, newFile);
                    activity.adapter.setFiles(activity.foundFiles);
                }
                break;
            }
            case "event_delete": {
                activity.foundFiles.removeAll(files);
                activity.adapter.setFiles(activity.foundFiles);
                App.getPool().removeFromBuffer(files);
                break;
            }
        }
    }
}
