/*
 * Searches a folder tree for names that match a query on a background AsyncTask and gathers
 * matches in one shared instance. search cancels any running task and clears earlier results
 * before starting a new one. Each match goes to the results list and the listener on the main
 * thread through onProgressUpdate, and onPostExecute hands the listener a copy of all of them.
 * Match rules come from SearchSettings, loaded afresh at the start of each task. reset cancels,
 * detaches the listener and drops the instance, so the next getInstance builds a new one.
 */
package by.fentaria.app.filemanager.objects;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import app.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileSearch {
    private static FileSearch instance;

    /**
     * Written only in onProgressUpdate on the main thread. getResults hands out copies, never this
     * list.
     */
    private final ArrayList<File> results;
    private SearchTask task;
    private SearchListener listener;

    private FileSearch() {
        results = new ArrayList<File>();
    }

    public static void reset() {
        
        if (instance == null)
            return;
        
        instance.cancel();
        instance.listener = null;
        instance.results.clear();
        instance = null;
    }

    public AsyncTask.Status getStatus() {
        // Reports PENDING both before any search and after cancel, because cancel sets task to
        // null.
        return task == null ? AsyncTask.Status.PENDING : task.getStatus();
    }

    public void cancel() {
        if (task != null) {
            // true lets the running background thread be interrupted. Dropping the reference means
            // the old task can no longer add to results through this object.
            task.cancel(true);
            task = null;
        }
    }

    public static synchronized FileSearch getInstance() {
        if (instance == null) {
            instance = new FileSearch();
        }
        return instance;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public List<File> getResults() {
        return new ArrayList<File>(results);
    }

    public void search(File startFrom, String searchText) {
        // Cancel first, then clear, so matches from an older task are never mixed into the new
        // result list.
        this.cancel();
        this.results.clear();
        task = new SearchTask(startFrom);
        task.execute(searchText);
    }

    /**
     * поиск
     */
    private class SearchTask extends AsyncTask<String, File, Void> {

        private final File root;
        private SearchSettings settings;

        public SearchTask(File root) {
            this.root = root;
        }

        /**
         * Walks depth-first through recursion. listFiles returns null for a path that cannot be
         * listed, which ends that branch quietly. The cancellation check breaks only the current
         * level, and each enclosing loop then stops at its own next check.
         */
        private void searchDirectory(File directory, @NonNull String text) {
            final File[] files = directory.listFiles();
            if (files == null)
                return;

            for (File file : files) {

                if (isCancelled()) {
                    break;
                }

                // With includeHidden on, every entry is tested, unreadable ones included. With it
                // off, hidden or unreadable entries are only logged, and such directories are
                // never descended into. A matching directory is published first and then searched.
                if ((settings.includeHidden || (!file.isHidden() && file.canRead()))) {
                    if (matchesType(file) && matchesName(file, text)) {
                        publishProgress(file);
                    }

                    if (file.isDirectory()) {
                        searchDirectory(file, text);
                    }
                } else {
                    Logger.StaticLogger.warning("file.isHidden=", file.getName());
                }
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            // Loaded on the background thread because it reads a file. The settings stay fixed for
            // the whole run.
            settings = SearchSettings.load();

            String query = params[0];
            // The query is lowercased once here and each name in matchesName. Example: query "Img"
            // becomes "img", which the name "IMG_01.jpg" (lowered to "img_01.jpg") contains.
            if (settings.ignoreCase)
                query = query.toLowerCase();

            searchDirectory(root, query);

            return null;
        }

        @Override
        protected void onCancelled() {
            Logger.StaticLogger.warning("onCancelled");
        }

        @Override
        protected void onProgressUpdate(File... files) {
            // A match still queued when this search was cancelled belongs to no current search.
            if (isCancelled())
                return;
            File file = files[0];
            results.add(file);

            if (listener != null) {
                listener.onFileFound(file);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (listener != null) {
                listener.onSearchFinished(getResults());
            }
        }

        private boolean matchesType(@NonNull File file) {
            // fileType 1 keeps files only, 2 keeps directories only, and any other value keeps
            // everything.
            switch (settings.fileType) {
                case 1:
                    return file.isFile();
                case 2:
                    return file.isDirectory();
                default:
                    return true;
            }
        }

        private boolean matchesName(@NonNull File file, @NonNull String query) {
            // Without the extension, "photo.jpg" is compared as "photo". An ends-with search for
            // "jpg" then fails.
            String name = settings.includeExtension ? file.getName() : FilenameUtils.getBaseName(file.getName());
            if (settings.ignoreCase)
                name = name.toLowerCase();

            switch (settings.matchMode) {
                case 0:
                    return name.contains(query);
                case 1:
                    return name.startsWith(query);
                case 2:
                    return name.endsWith(query);
                default:
                    // An unknown matchMode matches no file at all.
                    return false;
            }
        }
    }

    /**
     * Both callbacks are called on the main thread from the task's progress and completion steps.
     */
    public interface SearchListener {
        void onFileFound(File file);

        void onSearchFinished(List<File> results);
    }
}
