/*
 * Shows the contents of one folder in a RecyclerView. The folder and a position come from the
 * fragment arguments. onViewCreated starts a background FileLoader through AsyncTaskManager, keyed
 * by the folder, and onResult fills the adapter or shows the empty view. The fragment also
 * registers FileListCallback for the folder's path so an event can force a reload; onDestroyView
 * unregisters it and detaches the fragment from the manager. file is set only in onViewCreated, so
 * getFileKey works only after that point.
 */
package by.fentaria.app.filemanager.filelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.events.AppEvents;
import app.events.AsyncTaskManager;
import app.events.ListenerTask;
import app.log.Logger;

import by.fentaria.app.filemanager.MainActivity;
import by.fentaria.app.filemanager.R;
import by.fentaria.app.filemanager.adapters.FileAdapter;
import by.fentaria.app.filemanager.utils.FileUtils;

import java.io.File;
import java.util.List;

public class FileListFragment extends Fragment implements ListenerTask.Callback<Void, List<File>> {

    /**
     * Created with the fragment, but registered only while the view exists, from onViewCreated to
     * onDestroyView.
     */
    private final AppEvents.EventListener callback = new FileListCallback(this);

    private int position;
    /**
     * Package-visible so FileListCallback can show it when it forces a reload.
     */
    View progressBar;
    private FileAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    private File file;

    /**
     * Key for this folder's load task. File.hashCode is derived from the path, so fragments for
     * the same folder share a key. MainPool cancels tasks with file.hashCode() for folders it
     * stops watching, so both sides must derive the key the same way.
     */
    final int getFileKey() {
        return file.hashCode();
    }

    @Override
    public void onDestroyView() {
        callback.unregister(getContext());
        Logger.StaticLogger.debug(position, "onDestroyView ", file.getName(), " - ", this);
        AsyncTaskManager.getInstance().detach(getFileKey());//отцепляем от менегежера фрагмент
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.files_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must hold an int "arg_position", used here only in log lines, and a
        // serializable File under "arg_file".
        position = getArguments().getInt("arg_position");
        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.empty_text);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        final MainActivity activity = ((MainActivity) getActivity());
        adapter = new FileAdapter(activity.getFileActions(), this);
        recyclerView.setAdapter(adapter);
        if (getActivity() instanceof MainActivity) {
            // Sharing the activity's pool lets item views be reused across folder pages, so each
            // list does not inflate its own.
            recyclerView.setRecycledViewPool(((MainActivity) getActivity()).recycledViewPool);
        }

        // Read before the load starts, because createTask and getFileKey both depend on it.
        file = (File) getArguments().getSerializable("arg_file");

        Logger.StaticLogger.debug(position, "onViewCreated ", file.getName(), " - ", this);
        // This fragment is the task callback: the manager gets the task from createTask and
        // delivers the sorted list to onResult.
        AsyncTaskManager.getInstance().execute(getFileKey(), this);
        // Registering under the absolute path limits the forced-reload events to this folder.
        callback.register(getContext(), file.getAbsolutePath());
    }

    @Override
    public ListenerTask<Void, List<File>> createTask(int id) {

        return new FileLoader(file);
    }

    /**
     * The progress bar is hidden in both branches. An empty list clears the adapter with null and
     * shows the empty text; any other list replaces the adapter's contents.
     */
    @Override
    public void onResult(int id, List<File> result) {
        Logger.StaticLogger.verbose("onFinish ", file, this);

        progressBar.setVisibility(View.GONE);

        if (result.isEmpty()) {
            adapter.setFiles(null);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            adapter.setFiles(result);
        }
    }

    @Override
    public void onProgress(int id, Void... values) {

    }

    /**
     * Background task that returns FileUtils.listSortedFiles for one folder; it is static, so it
     * holds only that folder and never the fragment.
     */
    private static class FileLoader extends ListenerTask<Void, List<File>> {
        private final File file;

        @Override
        protected List<File> doInBackground(Void... params) {
            return FileUtils.listSortedFiles(file);
        }

        private FileLoader(File file) {
            this.file = file;
        }
    }
}
