/*
 * FileNameDialog that packs the file and mode under the argument keys the base class reads. After
 * a successful rename it sends an "event_rename" event. Creating a folder triggers nothing here.
 */
package by.fentaria.app.filemanager.dialogs;

import android.os.Bundle;

import app.events.AppEvents;

import java.io.File;
import java.util.ArrayList;

public class RenameFileDialog extends FileNameDialog {

	public static RenameFileDialog newInstance(File file, RenameMode mode) {
		RenameFileDialog f = new RenameFileDialog();

		Bundle args = new Bundle(2);
		args.putSerializable("arg_file", file);
		args.putString("arg_mode", mode.name());
		f.setArguments(args);

		return f;
	}

	@Override
	protected void onFileRenamed(File newFile, File oldFile) {
		// The list holds the old file at index 0 and the new file at index 1.
		ArrayList<File> files = new ArrayList<>();
		files.add(oldFile);
		files.add(newFile);
		AppEvents.send("event_rename", null, files, getActivity());
	}

	@Override
	protected void onFolderCreated(File folder) {
	}
}
