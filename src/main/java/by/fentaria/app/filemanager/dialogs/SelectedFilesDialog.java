package by.fentaria.app.filemanager.dialogs;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.fentaria.app.filemanager.R;
import by.fentaria.app.filemanager.adapters.SelectedFilesAdapter;

public final class SelectedFilesDialog extends AppCompatDialogFragment {

	/**
	 * The divider drawable comes from the theme's listDivider attribute.
	 */
	private static final int[] dividerAttrs = { android.R.attr.listDivider };

	public static void showSelectedFiles(androidx.fragment.app.i fm) {
		new SelectedFilesDialog().a(fm.h(), null);
	}

	@Override
	public Dialog n(Bundle savedInstanceState) {
		androidx.appcompat.app.l.a_2 builder = new androidx.appcompat.app.l.a_2(f());
		builder.a(R.string.selected_files);

		RecyclerView rv = new RecyclerView(f());
		rv.setLayoutManager(new LinearLayoutManager(m()));
		rv.setAdapter(new SelectedFilesAdapter(this));

		Drawable divider = null;
		// If the theme lookup fails or defines no divider, the list is just shown without
		// dividers.
		try {
			TypedArray styledAttributes = f().obtainStyledAttributes(dividerAttrs);
			divider = styledAttributes.getDrawable(0);
			// The TypedArray must not be used after recycle, so the drawable is read first.
			styledAttributes.recycle();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (divider != null)
			rv.a(new DividerDecoration(this, divider));

		builder.b(rv);
		builder.c(android.R.string.ok, null);

		return builder.a();
	}
}
