/*
 * Keeps one ListenerTask per integer id in a process-wide singleton, so a caller can reconnect to
 * work started earlier instead of starting it twice. execute either reattaches a callback to the
 * stored task or creates, attaches and starts a new one on the parallel thread pool. detach drops
 * the callback while the task keeps running, and cancel stops the task and forgets its id. Entries
 * leave the map only through cancel, so a finished task stays stored and replays its result to the
 * next callback for that id.
 */
package app.events;

import androidx.collection.ArrayMap;
import androidx.collection.SparseArrayCompat;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Pair;

public class AsyncTaskManager {

    private static AsyncTaskManager instance;
    private SparseArrayCompat<ListenerTask<?, ?>> tasks = new SparseArrayCompat<>();
    private ArrayMap<Integer, Pair<Handler, Runnable>> handlers = new ArrayMap<>();

    private AsyncTaskManager() {
    }

    public static AsyncTaskManager getInstance() {
        if (instance == null) {
            instance = new AsyncTaskManager();
        }
        return instance;
    }

    public <E, T> void execute(int taskId, ListenerTask.Callback<E, T> callback) {
        ListenerTask<E, T> task = (ListenerTask<E, T>) tasks.get(taskId);

        //если таск уже был создан - привязать к нему callback
        if (task != null) {
            task.attach(callback);
        } else {
            //если таска не было - запустить и привязать таск
            ListenerTask<E, T> newTask = callback.createTask(taskId);
            // Id and callback are set before the task starts, so its first progress and its result
            // carry the right id and find a listener.
            newTask.taskId = taskId;
            newTask.attach(callback);
            tasks.put(taskId, newTask);
            newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void detach(int taskId) {
        ListenerTask<?, ?> listenable = tasks.get(taskId);
        if (listenable != null)
            listenable.attach(null);
    }

    public void cancel(int taskId, boolean mayInterruptIfRunning) {
        Pair<Handler, Runnable> pair = handlers.get(taskId);
        if(pair != null) pair.first.removeCallbacks(pair.second);

        ListenerTask<?, ?> listenable = tasks.get(taskId);
        if (listenable != null) {
            listenable.attach(null);
            listenable.cancel(mayInterruptIfRunning);
        }
        tasks.remove(taskId);
    }
}
