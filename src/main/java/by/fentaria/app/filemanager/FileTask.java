package by.fentaria.app.filemanager;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.log.Logger;

import by.fentaria.app.filemanager.objects.FileAction;
import by.fentaria.app.filemanager.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies or moves the activity's files into its target folder, folders whole. rewrite is the
 * conflict dialog's pressed button: NEGATIVE skips clashing names, NEUTRAL overwrites them and
 * POSITIVE keeps both, giving the new one a unique name. Names that failed are listed at the end.
 */
class FileTask extends AsyncTask<Void, Void, List<String>> {
	final MoveOrCopyActivity activity;
	final int rewrite;

	FileTask(MoveOrCopyActivity activity, int rewrite) {
		this.activity = activity;
		this.rewrite = rewrite;
	}

	@Override
	protected List<String> doInBackground(Void... params) {
		List<String> failed = new ArrayList<>();
		for(File file : activity.files) {
			String name = file.getName();
			if(activity.existingNames.contains(name)) {
				if(rewrite == DialogInterface.BUTTON_NEGATIVE) {
					continue;
				}
				if(rewrite == DialogInterface.BUTTON_POSITIVE) {
					name = FileUtils.getUniqueName(name, activity.existingNames);
				}
			}
			// Taken names clash with later files of the same name from other folders.
			activity.existingNames.add(name);
			try {
				transfer(file, new File(activity.targetFolder, name));
			}
			catch(IOException e) {
				Logger.StaticLogger.error(e, false);
				failed.add(file.getName());
			}
		}
		return failed;
	}

	private void transfer(File source, File target) throws IOException {
		// Overwriting a file with itself leaves it as it is.
		if(target.equals(source)) {
			return;
		}
		// A folder can't be replaced by something inside it: that name is reported as failed.
		if(source.getAbsolutePath().startsWith(target.getAbsolutePath() + File.separator)) {
			throw new IOException(source + " lies inside " + target);
		}
		// Reached only with rewrite: the old entry goes first, so a folder is replaced, not merged.
		if(target.exists()) {
			org.apache.commons.io.FileUtils.forceDelete(target);
		}
		boolean move = activity.action == FileAction.ActionType.MOVE;
		if(source.isDirectory()) {
			if(move) org.apache.commons.io.FileUtils.moveDirectory(source, target);
			else org.apache.commons.io.FileUtils.copyDirectory(source, target);
		}
		else {
			if(move) org.apache.commons.io.FileUtils.moveFile(source, target);
			else org.apache.commons.io.FileUtils.copyFile(source, target);
		}
	}

	@Override
	protected void onPostExecute(List<String> failed) {
		// Moved files are gone from their folders, watched or not: they leave the selection.
		App.getPool().checkFileCollections();
		if(failed.isEmpty()) {
			activity.finish();
		}
		else {
			activity.showErrorList(failed);
		}
	}
}
