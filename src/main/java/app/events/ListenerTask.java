/*
 * AsyncTask that forwards progress and its result to one swappable Callback and remembers the
 * latest of each, so a callback attached late, for example after its screen was rebuilt, still
 * receives them.
 */
package app.events;

import android.os.AsyncTask;

public abstract class ListenerTask<Progress, Result> extends AsyncTask<Void, Progress, Result> {

    int taskId;
    Callback<Progress, Result> listener;
    Progress[] progress;
    Object[] results;

    void attach(Callback<Progress, Result> listener) {
        this.listener = listener;
        if (this.listener != null) {
            if (progress != null) {
                this.listener.onProgress(taskId, progress);
            }
            if (results != null) {
                this.listener.onResult(taskId, (Result) results[0]);
            }
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // The result is wrapped in a one-element array so that a null result still marks the task
        // as finished; attach then replays onResult with null.
        results = new Object[]{result};
        if (listener != null)
            listener.onResult(taskId, result);
    }

    @Override
    protected void onProgressUpdate(Progress... progresses) {
        progress = progresses;
        if (listener != null)
            listener.onProgress(taskId, progress);
    }

    public interface Callback<Progress, Result> {

        ListenerTask<Progress, Result> createTask(int taskId);

        void onProgress(int taskId, Progress... values);

        void onResult(int taskId, Result result);
    }
}
