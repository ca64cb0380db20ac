/*
 * Input filter for the name field that drops a whole inserted chunk when it contains a forbidden
 * file-name character and puts an error message on the dialog's input layout.
 */
package by.fentaria.app.filemanager.dialogs;

import android.text.InputFilter;
import android.text.Spanned;

import by.fentaria.app.filemanager.R;

class FileNameFilter implements InputFilter {

	final FileNameDialog dialog;

	FileNameFilter(FileNameDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (!FileNameDialog.isValidName(source.toString())) {
			dialog.inputLayout.setError(dialog.getString(R.string.error_rename_file, dialog
					.getString(R.string.error_rename_file_symbols)));
			// Returning "" discards the inserted text. Only the inserted chunk is checked, so
			// pasting "a/b" drops all three characters.
			return "";
		}

		// Null keeps the inserted text as typed.
		return null;
	}
}
