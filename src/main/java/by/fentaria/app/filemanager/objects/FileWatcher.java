/*
 * Watches one directory through Android's FileObserver and refreshes cached listings when entries
 * are created, deleted or moved. Watching starts in the constructor. onEvent runs on the
 * observer's thread, splits the event mask into single flags and calls handleEvent once for each.
 * Creations and arrivals evict the folder's cache. Deletions and departures also remove the file
 * from App.getPool() collections on the main thread. A move of the folder itself stops watching.
 */
package by.fentaria.app.filemanager.objects;

import android.os.FileObserver;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.AppEvents;
import app.events.AsyncTaskManager;
import app.log.Logger;

import by.fentaria.app.filemanager.App;

import java.io.File;

/**
 * Watches a directory and refreshes cached listings when its contents change.
 */
public class FileWatcher extends FileObserver {
    @NonNull
    private final File watchedDir;
    private final Logger logger = new Logger("MyFileObserver");

    public FileWatcher(@NonNull File watchedDir) {
        // Only these five event kinds are requested from the system for this path.
        super(watchedDir.getAbsolutePath(), FileObserver.CREATE | FileObserver.DELETE | FileObserver.MOVED_FROM
                | FileObserver.MOVED_TO | FileObserver.MOVE_SELF);
        this.watchedDir = watchedDir;
        // Watching starts here, so a new instance reports events as soon as it is constructed.
        startWatching();
        logger.debug("new ", this);
    }

    private void handleEvent(int event, @Nullable String _path) {
        // An empty or null path means the event concerns the watched directory itself. Otherwise
        // it names a child entry.
        final File source = TextUtils.isEmpty(_path) ? watchedDir : new File(watchedDir, _path);
        switch (event) {
            case FileObserver.ACCESS:
            case FileObserver.OPEN:
            case FileObserver.ATTRIB:
            case FileObserver.MODIFY:
            case FileObserver.CLOSE_WRITE:
            case FileObserver.CLOSE_NOWRITE:
                // Reads, opens, attribute changes and writes leave the listing unchanged, so they
                // are ignored.
                break;
            case FileObserver.CREATE:
            case FileObserver.MOVED_TO:
                evictCache(watchedDir);
                break;
            case FileObserver.MOVED_FROM:
            case FileObserver.DELETE:
                // The pool is updated on the main looper rather than on the observer's thread. The
                // cache is evicted right away, without waiting for that post.
                new Handler(App.getAppContext().getMainLooper()).post(() -> App.getPool().deleteFromCollections(source));
                evictCache(watchedDir);
                break;
            case FileObserver.MOVE_SELF:
                // Once the directory has moved, the watched path no longer points to it, so
                // watching stops.
                stopWatching();
                break;
            default:
        }

    }

    /**
     * Cancels the AsyncTaskManager job registered under the directory's hashCode, then sends an
     * app event keyed by its absolute path. A File's hashCode depends on its path, so the same
     * path always gives the same key.
     */
    public static void evictCache(@NonNull File directory) {
        AsyncTaskManager.getInstance().cancel(directory.hashCode(), true);
        AppEvents.send(directory.getAbsolutePath(), null, null, App.getAppContext());
    }

    @Override
    protected void finalize() {
        logger.warning("finalize ", this);
        super.finalize();
    }

    @Override
    public void onEvent(int event, String _path) {
        logger.verbose(">>> Event: ", event, "path: ", _path, " @", hashCode());

        // Each flag is tested separately because one mask can carry several. They are handled in
        // the order of these checks. DELETE_SELF reaches handleEvent, which has no case for it.
        if ((event & FileObserver.ACCESS) > 0) {
            logger.info(">>> ACCESS");
            handleEvent(FileObserver.ACCESS, _path);
        }
        if ((event & FileObserver.ATTRIB) > 0) {
            logger.info(">>> ATTRIB");
            handleEvent(FileObserver.ATTRIB, _path);
        }

        if ((event & FileObserver.CLOSE_NOWRITE) > 0) {
            logger.info(">>> CLOSE_NOWRITE");
            handleEvent(FileObserver.CLOSE_NOWRITE, _path);
        }
        if ((event & FileObserver.CLOSE_WRITE) > 0) {
            logger.info(">>> CLOSE_WRITE");
            handleEvent(FileObserver.CLOSE_WRITE, _path);
        }

        if ((event & FileObserver.CREATE) > 0) {
            logger.info(">>> CREATE");
            handleEvent(FileObserver.CREATE, _path);
        }
        if ((event & FileObserver.DELETE) > 0) {
            logger.info(">>> DELETE");
            handleEvent(FileObserver.DELETE, _path);
        }
        if ((event & FileObserver.DELETE_SELF) > 0) {
            handleEvent(FileObserver.DELETE_SELF, _path);
            logger.info(">>> DELETE_SELF");
        }
        if ((event & FileObserver.MODIFY) > 0) {
            logger.info(">>> MODIFY");
            handleEvent(FileObserver.MODIFY, _path);
        }
        if ((event & FileObserver.MOVE_SELF) > 0) {
            logger.info(">>> MOVE_SELF");
            handleEvent(FileObserver.MOVE_SELF, _path);
        }
        if ((event & FileObserver.MOVED_TO) > 0) {
            logger.info(">>> MOVED_TO");
            handleEvent(FileObserver.MOVED_TO, _path);
        }
        if ((event & FileObserver.MOVED_FROM) > 0) {
            logger.info(">>> MOVED_FROM");
            handleEvent(FileObserver.MOVED_FROM, _path);
        }
        if ((event & FileObserver.OPEN) > 0) {
            logger.info(">>> OPEN");
            handleEvent(FileObserver.OPEN, _path);
        }
    }
}
