/*
 * Lists the selected files in a RecyclerView backed by BufferAdapter inside an alert dialog with
 * an OK button. Top and bottom edge dividers are drawn from the theme's listDivider drawable when
 * one can be read.
 */
package by.fentaria.app.filemanager.dialogs;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.fentaria.app.filemanager.R;
import by.fentaria.app.filemanager.adapters.BufferAdapter;

public final class SelectedFilesDialog extends AppCompatDialogFragment {

	/**
	 * Has one attribute, so index 0 below reads the list divider.
	 */
	private static final int[] dividerAttrs = { android.R.attr.listDivider };

	public static void showSelectedFiles(FragmentActivity activity) {
		new SelectedFilesDialog().show(activity.getSupportFragmentManager(), null);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.selected_files);

		RecyclerView rv = new RecyclerView(getActivity());
		rv.setLayoutManager(new LinearLayoutManager(getContext()));
		rv.setAdapter(new BufferAdapter(this));

		Drawable divider = null;
		// Any failure while reading the attribute leaves divider null, and the list is then shown
		// without edge dividers.
		try {
			TypedArray styledAttributes = getActivity().obtainStyledAttributes(dividerAttrs);
			divider = styledAttributes.getDrawable(0);
			// The TypedArray is recycled after the drawable is taken, so the drawable stays
			// usable.
			styledAttributes.recycle();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (divider != null)
			rv.addItemDecoration(new DividerDecoration(this, divider));

		builder.setView(rv);
		builder.setPositiveButton(android.R.string.ok, null);

		return builder.create();
	}
}
