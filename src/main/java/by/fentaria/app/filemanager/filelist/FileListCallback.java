/*
 * Listens for an event about a FileListFragment's folder. When it fires, it shows the progress
 * bar, cancels any load still running under the fragment's key, and starts a new one for the same
 * fragment.
 */
package by.fentaria.app.filemanager.filelist;

import android.content.Context;
import android.view.View;

import app.events.AppEvents;
import app.events.AsyncTaskManager;

class FileListCallback extends AppEvents.EventListener {

    final FileListFragment fragment;

    FileListCallback(final FileListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onEvent(final Context context, final AppEvents.EventPayload payload) {
        fragment.progressBar.setVisibility(View.VISIBLE);
        try {
            // An exception from the cancel is only printed and does not prevent the reload below.
            AsyncTaskManager.getInstance().cancel(fragment.getFileKey(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AsyncTaskManager.getInstance().execute(fragment.getFileKey(), fragment); //перезагружаем список файлов принудительно
    }
}
