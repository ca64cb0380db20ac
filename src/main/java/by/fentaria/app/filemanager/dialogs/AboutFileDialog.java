/*
 * Shows a file's path, MIME type, last-modified time and size as rows in a RecyclerView inside an
 * alert dialog. showAboutDialog puts the File into the fragment arguments, onCreate reads it back,
 * and onCreateDialog builds an AboutItemAdapter. The adapter's constructor builds the rows and at
 * once starts a FolderSizeTask. That task rewrites the last row's value in place and refreshes the
 * adapter as totals arrive, starting from the placeholder "...". onDismiss cancels the task, and
 * the task checks for cancellation between entries during a folder walk.
 */
package by.fentaria.app.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.fentaria.app.filemanager.R;
import by.fentaria.app.filemanager.utils.FileUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AboutFileDialog extends DialogFragment {

	/**
	 * value is not final because FolderSizeTask overwrites the size row's value after the row is
	 * built.
	 */
	static class AboutItem {
		final String title;
		String value;

		AboutItem(String title, String value) {
			this.title = title;
			this.value = value;
		}
	}

	static class AboutItemAdapter extends RecyclerView.Adapter<AboutItemAdapter.Holder> {

		/**
		 * Titles come from a string array resource indexed in step with valueStrings, so that
		 * array needs at least four entries in the order path, type, modified, size; fewer would
		 * throw ArrayIndexOutOfBoundsException in the loop.
		 */
		AboutItemAdapter(Context context, File file) {
			this.context = context;

			String[] titles = context.getResources().getStringArray(R.array.about_file_items);
			String mimeType = FileUtils.getMimeType(file);
			// File.lastModified gives 0 when the time can't be read, so such a file shows the
			// epoch start. An empty or null MIME type shows as "?".
			String[] valueStrings = new String[] {
					file.getAbsolutePath(),
					TextUtils.isEmpty(mimeType) ? "?" : mimeType,
					DateFormat.getDateTimeInstance().format(new Date(file.lastModified())),
					"..."
			};

			List<AboutItem> list = new ArrayList<>(valueStrings.length);

			for (int i = 0, valuesSize = valueStrings.length; i < valuesSize; i++)
				list.add(new AboutItem(titles[i], valueStrings[i]));

			// Index 1 is the MIME type row, so a folder shows three rows: path, modified and size.
			if (file.isDirectory()) list.remove(1);
			items.addAll(list);

			// The size row is last whether or not the type row was removed, so the final element
			// is always the one the task updates.
			sizeItem = list.get(list.size() -1);

			// Each adapter starts its own task, so every call to onCreateDialog begins a fresh
			// size walk.
			sizeTask.execute(file);
		}

		final AboutItem sizeItem;
		final Context context;
		final ArrayList<AboutItem> items = new ArrayList<>();

		/**
		 * The task holds this adapter and writes to sizeItem and context from the main thread in
		 * its progress and result callbacks.
		 */
		@SuppressLint("StaticFieldLeak")
		private final AsyncTask<File, Long, Long> sizeTask = new FolderSizeTask(this);

		/**
		 * cancel(true) may interrupt the worker thread. FolderSizeTask also stops at the next
		 * entry once isCancelled() is true, and onPostExecute is then skipped.
		 */
		void cancelSizeTask() {
			sizeTask.cancel(true);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(Holder holder, int position) {
			holder.bind(items.get(position));
		}

		@Override
		public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new Holder(parent);
		}

		class Holder extends RecyclerView.ViewHolder {
			final TextView titleView;
			final TextView valueView;

			Holder(ViewGroup parent) {
				super(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_about, parent, false));

				titleView = itemView.findViewById(R.id.textView1);
				valueView = itemView.findViewById(R.id.textView2);
			}

			void bind(AboutItem item) {
				titleView.setText(item.title);
				valueView.setText(item.value);
			}
		}
	}

	private File file;
	private AboutItemAdapter adapter;

	public static void showAboutDialog(FragmentActivity activity, File file) {
		AboutFileDialog dialog = new AboutFileDialog();

		Bundle args = new Bundle(1);
		// File is Serializable, so it can travel in the fragment arguments and be read back in
		// onCreate().
		args.putSerializable("file", file);
		dialog.setArguments(args);

		dialog.show(activity.getSupportFragmentManager(), null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null with a "file" entry, as set by showAboutDialog.
		// Otherwise this throws before the dialog is built.
		file = (File) getArguments().getSerializable("file");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
		builder.setTitle(file.getName());

		adapter = new AboutItemAdapter(requireContext(), file);
		RecyclerView rv = new RecyclerView(requireContext());
		rv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
		rv.setLayoutManager(new LinearLayoutManager(getActivity()));
		rv.setAdapter(adapter);

		builder.setView(rv);
		builder.setPositiveButton(android.R.string.ok, null);

		return builder.create();
	}

	/**
	 * adapter is assigned in onCreateDialog, which runs before the dialog can be dismissed, so the
	 * size task is cancelled whenever the dialog closes.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		adapter.cancelSizeTask();
		super.onDismiss(dialog);
	}
}
