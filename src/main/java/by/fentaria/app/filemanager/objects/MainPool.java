/*
 * Holds the file manager's navigation state: the stack of folders from the current root down to
 * the open one, the index of the page in view, a buffer of chosen files, and the root's StateData.
 * The stack, buffer, state and position are serialized to the cache file through saveState and
 * read back by restore. The LiveData holders and the FileWatcher map are transient and are rebuilt
 * by init after both construction and deserialization. Every stack change goes through
 * callChangeStackFiles, which syncs watchers, cancels loads and publishes the new list.
 * LiveData.setValue must run on the main thread, so the mutating methods must too.
 */
package by.fentaria.app.filemanager.objects;

import androidx.collection.ArrayMap;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.Keep;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.events.AsyncTaskManager;
import app.log.Logger;
import app.storage.StorageManager;

import by.fentaria.app.filemanager.App;
import by.fentaria.app.filemanager.R;
import by.fentaria.app.filemanager.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@Keep
public class MainPool implements Serializable {

    /**
     * Held while the save file is read in restore, so the read cannot overlap any writer that
     * holds the same lock.
     */
    static final Object RW_LOCK = new Object();
    private static final long serialVersionUID = -7693536004119859340L;
    /**
     * Folders from the root at index 0 down to the deepest open folder.
     */
    private final ArrayList<File> stackFiles = new ArrayList<>();
    private final ArrayList<File> mBufferFiles = new ArrayList<>();
    /**
     * Keyed by folder; after callChangeStackFiles returns, it holds exactly one watcher for each
     * entry of stackFiles.
     */
    private transient Map<File, FileWatcher> mFileWatchers;
    private transient MutableLiveData<List<File>> bufferFilesLD;
    private transient MutableLiveData<List<File>> stackFilesLD;
    private StateData state;
    /**
     * Index into stackFiles of the page in view; the navigation methods and setCurrentFilePosition
     * change it.
     */
    private int mCurrentFilePosition;

    /**
     * Used when no saved pool could be read; starts from the default root.
     */
    private MainPool() {
        this(createDefaultState());
    }

    /**
     * The stack always begins with the root folder. init must run last, because
     * callChangeStackFiles needs both the stack and the transient holders.
     */
    private MainPool(final StateData defaultState) {
        this.state = defaultState;
        stackFiles.add(state.rootFile);

        init();
    }

    /**
     * Rebuilds the watcher map to match the stack. Kept folders reuse their watcher; new folders
     * get a fresh one and have their cached listing evicted. Folders that left the stack have
     * their watchers stopped and their loads cancelled by the same hashCode key FileListFragment
     * uses. Example: [/s, /s/A] becoming [/s, /s/B] reuses the /s watcher, creates one for B and
     * stops A's.
     */
    private synchronized void callChangeStackFiles() {

        // A read-only view of the live list, not a copy, so observers see later changes to the
        // stack through it.
        final List<File> stackFiles = unmodifiableStackFiles();
        final Map<File, FileWatcher> newMap = new ArrayMap<>();
        for (File f : this.stackFiles) {
            FileWatcher fileObserver = mFileWatchers.remove(f);
            if (fileObserver == null) {//если обсервер еще не создан, то создаем
                fileObserver = new FileWatcher(f);
                FileWatcher.evictCache(f);//папка не отслеживалась: ее страница перечитывает список
            }
            newMap.put(f, fileObserver);//добавляем активные файлы в новый список observer
        }
        //отключаем прослушивание ненужных файлов
        for (File file : new ArrayList<>(mFileWatchers.keySet())) {
            if (file == null) continue;

            //отключаем прослушивание
            mFileWatchers.remove(file).stopWatching();
            //прерываем фоновые операции
            AsyncTaskManager.getInstance().cancel(file.hashCode(), true);
        }
        //добавляем активные файлы в общий обсервер
        mFileWatchers.putAll(newMap);
        //уведомляем подписчиков, что обновились данные
        stackFilesLD.setValue(stackFiles);
    }

    /**
     * Picks the starting root: primary external storage when it is mounted (read-only included)
     * and readable, otherwise the first filesystem root. The drawer item ID and label are set to
     * match, so the UI marks and names the same place.
     */
    private static StateData createDefaultState() {
        Context context = App.getAppContext();
        final StateData state = new StateData();
        state.title = context.getString(R.string.app_name);
        final File externalStorage = Environment.getExternalStorageDirectory();
        if (Environment.getExternalStorageState().startsWith(Environment.MEDIA_MOUNTED) && externalStorage.canRead()) {
            state.drawerItemId = R.id.itemExStorage;
            state.rootFile = externalStorage;
            state.label = StorageManager.getInstance(App.getContext()).getPrimaryLabel();
            Logger.StaticLogger.verbose("createDefaultState label=", state.label);

        } else {
            state.drawerItemId = R.id.item7;
            state.rootFile = File.listRoots()[0];
            state.label = context.getString(R.string.root_directory);
        }
        return state;
    }

    /**
     * A single fixed file in the app's cache directory; if it is gone, restore falls back to a
     * fresh pool.
     */
    static File getSaveFile() {
        return new File(App.getAppContext().getCacheDir(), "main_pool");
    }

    /**
     * Recreates every transient field, which Java deserialization leaves null. The buffer is
     * published before callChangeStackFiles so both lists have values once init returns.
     */
    private void init() {
        mFileWatchers = new ArrayMap<>();
        stackFilesLD = new MutableLiveData<>();
        bufferFilesLD = new MutableLiveData<>();
        bufferFilesLD.setValue(unmodifiableBufferFiles());
        callChangeStackFiles();
    }

    /**
     * Loads the saved pool when the cache file exists and deserializes; otherwise it builds a
     * default one. A restored pool is re-initialised and then pruned of folders and buffer entries
     * that have vanished or become unreadable.
     */
    public static MainPool restore() {
        MainPool pool = null;
        final File file = MainPool.getSaveFile();
        if (file.exists()) {
            synchronized (RW_LOCK) {
                pool = FileUtils.readSerializable(MainPool.class, file);
            }
        }
        if (pool == null) {
            pool = new MainPool();
        } else {
            pool.init();
            pool.checkFileCollections();
        }
        Logger.StaticLogger.verbose("restore MP:", file.exists(), pool.unmodifiableStackFiles(), pool.getState().label);

        return pool;
    }

    private List<File> unmodifiableBufferFiles() {
        return Collections.unmodifiableList(mBufferFiles);
    }

    private List<File> unmodifiableStackFiles() {
        return Collections.unmodifiableList(stackFiles);
    }

    /**
     * Opens file below its parent in the stack and drops the entries deeper than that parent.
     * Example: with [/, /a, /a/b, /a/b/c] and file /a/x, the parent /a is at index 1, so entries
     * from index 2 are cleared, giving [/, /a, /a/x] with position 2. If the parent is not in the
     * stack, index is -1 and the whole stack is cleared. ArrayList.add always returns true, so the
     * change is always published.
     */
    public boolean addFolderToStackFiles(File file) {
        final int index = stackFiles.indexOf(file.getParentFile());
        if (stackFiles.size() > index + 1) {
            //удаляем все дочерние пути, которые находились выше чем текущая папка
            stackFiles.subList(index + 1, stackFiles.size()).clear();
        }
        //добавляем дочернюю или родительскую папку, текущая уже определена
        final boolean isAdded = stackFiles.add(file);
        //определяем текущий путь
        mCurrentFilePosition = stackFiles.size() - 1;
        if (isAdded) {
            callChangeStackFiles();
        }

        return isAdded;
    }

    /**
     * Keeps the stack entries before argumentFile and then appends the ancestors of file, starting
     * from argumentFile. Example: with [/s, /s/a, /s/a/b] and argumentFile /s/a, the prefix [/s]
     * stays and the chain from /s/a follows. argumentFile must appear in both lists, because
     * indexOf gives -1 otherwise and subList then throws.
     */
    public void addPathToEndStackFiles(File argumentFile, File file) {
        final List<File> ancestors = FileUtils.getAncestors(file);

        final List<File> extra = ancestors.subList(ancestors.indexOf(argumentFile), ancestors.size());
        Logger.StaticLogger.verbose("addPathToEndStackFiles parent=", argumentFile, " stackFiles=", stackFiles);
        Logger.StaticLogger.verbose("addPathToEndStackFiles extra=", extra, " stackFiles.indexOf(parent)=", stackFiles.indexOf(argumentFile));
        final List<File> subList = new ArrayList<>(stackFiles.subList(0, stackFiles.indexOf(argumentFile)));
        stackFiles.clear();
        stackFiles.addAll(subList);
        stackFiles.addAll(extra);

        mCurrentFilePosition = stackFiles.size() - 1;
        callChangeStackFiles();
    }

    public void addToBuffer(List<File> list) {
        addToBuffer(list.toArray(new File[0]));
    }


    /**
     * Adds each readable file that is not already present, in the given order; observers are
     * notified once, and only if something was added.
     */
    public void addToBuffer(File... files) {
        boolean change = false;

        for (File file : files) {
            if (file.canRead() && !mBufferFiles.contains(file)) {
                mBufferFiles.add(file);
                change = true;
            }
        }
        if (change) {
            bufferFilesLD.setValue(unmodifiableBufferFiles());
        }
    }

    /**
     * Switches to another root: the stack collapses to that root and the position returns to 0.
     */
    public void changeState(StateData newState) {
        state = newState;

        stackFiles.clear();
        stackFiles.add(state.rootFile);

        mCurrentFilePosition = 0;
        callChangeStackFiles();
    }

    /**
     * The stack pass stops at the first missing or unreadable folder, because
     * deleteFromCollections also drops everything below it. Buffer entries that can no longer be
     * read are then removed, with a single notification.
     */
    public void checkFileCollections() {
        for (File f : new ArrayList<>(stackFiles)) {
            if (!f.exists() || !f.canRead()) {
                deleteFromCollections(f);
                break;
            }
        }

        boolean needNotify = false;

        for (File f : new ArrayList<>(mBufferFiles)) {
            if (!f.canRead()) {
                if (!mBufferFiles.remove(f)) {
                    continue;
                }
                needNotify = true;
            }
        }

        if (needNotify) {
            bufferFilesLD.setValue(unmodifiableBufferFiles());
        }
    }

    public void clearBuffer() {
        if (mBufferFiles.isEmpty()) return;

        mBufferFiles.clear();
        bufferFilesLD.setValue(unmodifiableBufferFiles());
    }

    /**
     * @param file удаляемый файл
     * @return были ли переданный файл удален из коллекций, не учитывается удаление из {@link #mBufferFiles}
     */
    public boolean deleteFromCollections(final File file) {
        boolean res = false;

        final int i = stackFiles.indexOf(file);
        Logger.StaticLogger.verbose("deleteFromCollections index=", i);

        Logger.StaticLogger.info("deleteFromCollections file=", file);
        Logger.StaticLogger.debug("deleteFromCollections stackFiles=", stackFiles);
        if (i != -1) {//если удаляемый файл находится в иерархии, то удаляем всю иерархию
            final List<File> offCollections = new ArrayList<>(stackFiles.subList(0, i));//родительские папки, которые остаются в иерархии

            stackFiles.clear();
            stackFiles.addAll(offCollections);
            Logger.StaticLogger.verbose("stackFiles.subList(0, index) index=", i);
            // Deleting the root at index 0 empties the stack, so the pool falls back to the
            // default root state.
            if (stackFiles.size() == 0) {
                changeState(createDefaultState());
            } else {
                // Example: with 4 entries and position 3, deleting index 2 leaves 2 entries, so
                // the position is clamped to 1.
                mCurrentFilePosition = Math.min(mCurrentFilePosition, stackFiles.size() - 1);
                callChangeStackFiles();
            }
            res = true;//коллекции изменились
        }

        boolean removed = mBufferFiles.remove(file);//был ли изменен буфер

        final String path = file.getAbsolutePath() + File.separatorChar;//путь удаляемого файла с дополнительным "/" в конце
        // Example: deleting /a/b removes /a/b/c.txt from the buffer but keeps /a/bc, because of
        // the trailing separator.
        for (File f : new ArrayList<>(mBufferFiles)) {
            if (f.getAbsolutePath().startsWith(path)) {//проверяем, не является ли файл буфера дочерним для удаляемого
                mBufferFiles.remove(f);
                removed = true;
            }
        }

        if (removed) {
            bufferFilesLD.setValue(unmodifiableBufferFiles());
        }

        return res;
    }

    @Override
    protected void finalize() throws Throwable {
        // Only logs when the pool is garbage-collected.
        Logger.StaticLogger.warning("MainPool finalize");
        super.finalize();
    }

    public LiveData<List<File>> getBufferFiles() {
        return bufferFilesLD;
    }

    public int getCurrentFilePosition() {
        return mCurrentFilePosition;
    }

    public LiveData<List<File>> getStackFiles() {
        return stackFilesLD;
    }

    public StateData getState() {
        return state;
    }

    public void removeFromBuffer(List<File> list) {
        removeFromBuffer(list.toArray(new File[0]));
    }

    public void removeFromBuffer(File... files) {
        boolean change = false;
        for (File file : files) {
            if (mBufferFiles.remove(file)) {
                change = true;
            }
        }
        if (change) {
            bufferFilesLD.setValue(unmodifiableBufferFiles());
        }
    }

    /**
     * Resets to the default root with an empty buffer, publishes both lists, and then writes the
     * reset state to the cache file.
     */
    public void resetAndSave() {
        state = createDefaultState();
        stackFiles.clear();
        stackFiles.add(state.rootFile);
        mCurrentFilePosition = 0;
        mBufferFiles.clear();

        bufferFilesLD.setValue(unmodifiableBufferFiles());
        callChangeStackFiles();
        saveState();
    }

    /**
     * Each call starts a new PoolSaveThread, so the caller does not wait for the write.
     */
    public void saveState() {
        new PoolSaveThread(this).start();
    }

    /**
     * The index is not checked against the stack size, and no observer is notified.
     */
    public void setCurrentFilePosition(int position) {
        mCurrentFilePosition = position;
    }
}
