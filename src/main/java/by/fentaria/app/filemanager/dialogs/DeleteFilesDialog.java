package by.fentaria.app.filemanager.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import app.events.AppEvents;
import app.events.AsyncTaskManager;
import app.events.ListenerTask;

import by.fentaria.app.filemanager.App;
import by.fentaria.app.filemanager.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Deletes the argument files on a background task, with a horizontal bar that counts files.
 */
public class DeleteFilesDialog extends ProgressTaskDialog<Integer, Boolean> {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(R.string.delete);
		// The maximum is the file count. The task publishes i + 1 after each file, so the bar ends
		// full.
		progressDialog.setMax(files.size());

		return progressDialog;
	}

	public static DeleteFilesDialog newInstance(ArrayList<File> files, File targetFolder) {
		DeleteFilesDialog f = new DeleteFilesDialog();

		Bundle args = new Bundle(2);
		args.putSerializable("files", files);
		args.putSerializable("targetFolder", targetFolder);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onResult(int requestCode, Boolean result) {
		AsyncTaskManager.getInstance().cancel(requestCode(), true);
		// Deleted files leave the selection, also those in folders that are not watched.
		App.getPool().checkFileCollections();

		// On success it sends "event_delete" with the file list. Otherwise it shows an error
		// toast.
		if (result)
			AppEvents.send("event_delete", null, files, App.getAppContext());
		else
			Toast.makeText(App.getContext(), R.string.error, Toast.LENGTH_SHORT).show();

		dismiss();
	}

	@Override
	public void onProgress(int requestCode, Integer... values) {
		progressDialog.setProgress(values[0]);
	}

	@Override
	public ListenerTask<Integer, Boolean> createTask(int requestCode) {
		return new DeleteFilesTask(files);
	}

	@Override
	protected int requestCode() {
		// This fixed code is the key for execute, detach and cancel on AsyncTaskManager.
		return 11;
	}

	private static class DeleteFilesTask extends ListenerTask<Integer, Boolean> {

		private final ArrayList<File> files;

		private DeleteFilesTask(ArrayList<File> files) {
			this.files = files;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean failed = false;
			for (int i = 0, c = files.size(); i < c; i++) {
				// deleteQuietly runs for every file. failed becomes true at its first false and stays
				// true, and !failed is returned. For example, calls true, false, true give false,
				// true, true, so the task returns false. An empty list returns true.
				failed = !FileUtils.deleteQuietly(files.get(i)) || failed;
				publishProgress(i + 1);
			}

			return !failed;
		}
	}
}
