/*
 * Fills a TextView with a folder's entry counts, computed in the background by FolderInfoTask. One
 * loader lives in each view's R.id.count_file_task tag. attach reuses it when the view is rebound
 * to another folder, and detach clears its state and cancels any pending count. The view is held
 * weakly, and updateView writes countText into it whenever the view still exists.
 */
package by.fentaria.app.filemanager.views;

import android.os.AsyncTask;
import android.widget.TextView;

import androidx.annotation.NonNull;

import by.fentaria.app.filemanager.App;
import by.fentaria.app.filemanager.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class FolderInfoLoader {
    private final WeakReference<TextView> viewRef;
    File file;
    String countText;
    private AsyncTask<Void, Void, String> task;

    private FolderInfoLoader(@NonNull TextView view, @NonNull File file) {
        this.viewRef = new WeakReference<>(view);
        startCounting(file);
    }

    public static void attach(@NonNull TextView view, @NonNull File newFile) {
        FolderInfoLoader loader = (FolderInfoLoader) view.getTag(R.id.count_file_task);
        if (loader == null) {
            view.setTag(R.id.count_file_task, new FolderInfoLoader(view, newFile));
        } else {
            loader.startCounting(newFile);
        }
    }

    public static void detach(@NonNull TextView view) {
        FolderInfoLoader loader = (FolderInfoLoader) view.getTag(R.id.count_file_task);
        if (loader == null) {
            return;
        }
        // Clearing file here means a later attach for the same folder counts again instead of
        // reusing stale text.
        loader.file = null;
        loader.countText = null;
        if (loader.task != null) {
            loader.task.cancel(true);
        }
    }

    private void startCounting(File newFile) {
        // This compares by identity, not equals: only the very same File object reuses the current
        // text without a recount.
        if (this.file == newFile) {
            updateView();
            return;
        }
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        // An unreadable folder shows "unavailable" and starts no task.
        if (!newFile.canRead()) {
            this.countText = App.getAppContext().getString(R.string.unavailable);
            this.file = newFile;
            updateView();
            return;
        }
        // The text is cleared first so a recycled view does not show the previous folder's count.
        // file is set before execute because the task reads owner.file in the background.
        this.countText = null;
        updateView();
        this.file = newFile;
        this.task = new FolderInfoTask(this).execute();
    }

    final void updateView() {
        TextView view = viewRef.get();
        if (view != null) {
            view.setText(countText);
        }
    }
}
