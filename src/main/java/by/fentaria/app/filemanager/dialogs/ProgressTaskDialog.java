/*
 * Base class for progress dialogs that run a ListenerTask through AsyncTaskManager under the key
 * given by requestCode(). onCreate reads the "files" and "targetFolder" arguments for subclasses
 * and makes the dialog non-cancelable. onResume passes this fragment to execute under the key and
 * onPause calls detach with the same key, so the two calls bracket the time the fragment is in the
 * foreground.
 */
package by.fentaria.app.filemanager.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.events.AsyncTaskManager;
import app.events.ListenerTask;

import java.io.File;
import java.util.ArrayList;

public abstract class ProgressTaskDialog<Progress, Result> extends DialogFragment
		implements ListenerTask.Callback<Progress, Result> {

	protected File targetFolder;
	protected ArrayList<File> files;
	protected ProgressDialog progressDialog;

	/**
	 * Must return the same value on every call, because onPause and onResume use it to address the
	 * same entry.
	 */
	protected abstract int requestCode();

	@Override
	public void onPause() {
		super.onPause();
		AsyncTaskManager.getInstance().detach(requestCode());
	}

	@Override
	public void onResume() {
		super.onResume();
		AsyncTaskManager.getInstance().execute(requestCode(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			//noinspection unchecked
			files = (ArrayList<File>) args.getSerializable("files");
			targetFolder = (File) args.getSerializable("targetFolder");
		}

		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);

		return progressDialog;
	}
}
