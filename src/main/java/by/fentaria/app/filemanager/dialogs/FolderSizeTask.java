/*
 * Computes the size of a file, or the total size of a folder by walking it recursively, on a
 * background thread. The result is written into the About dialog's size row. A running total is
 * published at most about every 500 ms and shown with a ">" prefix, and onPostExecute replaces it
 * with the final figure.
 */
package by.fentaria.app.filemanager.dialogs;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.format.Formatter;

import java.io.File;

class FolderSizeTask extends AsyncTask<File, Long, Long> {

	final AboutFileDialog.AboutItemAdapter adapter;
	/**
	 * Starts at 0, so the first entry walked publishes progress at once.
	 */
	long lastUpdate;
	long totalSize = 0L;

	FolderSizeTask(AboutFileDialog.AboutItemAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected Long doInBackground(File... params) {
		// A plain file returns its length directly and publishes no progress.
		if (params[0].isFile())
			return params[0].length();

		accumulateSize(params[0]);

		return totalSize;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		adapter.sizeItem.value = ">" + Formatter.formatFileSize(adapter.context, values[0]);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPostExecute(Long result) {
		adapter.sizeItem.value = Formatter.formatFileSize(adapter.context, result);
		adapter.notifyDataSetChanged();
	}

	void accumulateSize(File folder) {
		// A missing or unreadable folder adds nothing to the total.
		if (!folder.exists())
			return;

		File[] files = folder.listFiles();
		if (files == null)
			return;

		for (File f : files) {
			// Checked before each entry at every depth, so a cancelled walk unwinds without
			// reading further entries.
			if (isCancelled())
				return;

			if (f.isDirectory())
				accumulateSize(f);
			else
				totalSize += f.length();

			// report the running total at most every 500 ms
			if (SystemClock.elapsedRealtime() - lastUpdate > 500) {
				lastUpdate = SystemClock.elapsedRealtime();
				publishProgress(totalSize);
			}
		}
	}
}
