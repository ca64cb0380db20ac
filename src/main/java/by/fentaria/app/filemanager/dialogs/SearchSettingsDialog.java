/*
 * Edits the search options (file type, match mode, ignore case, include extension, include hidden
 * files) in an alert dialog. On first creation the widgets are filled from SearchSettings.load().
 * Accept copies the widget state into a new SearchSettings and saves it. The default button fills
 * the widgets from a fresh SearchSettings without saving and without closing.
 */
package by.fentaria.app.filemanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import by.fentaria.app.filemanager.R;
import by.fentaria.app.filemanager.objects.SearchSettings;

public class SearchSettingsDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnClickListener {

	public static void showSearchSettings(Activity activity) {
		new SearchSettingsDialog().show(activity.getFragmentManager(), null);
	}

	private View contentView;

	private Spinner typeSpinner;
	private Spinner matchModeSpinner;
	private CheckBox ignoreCaseCheckBox;
	private CheckBox includeExtensionCheckBox;
	private CompoundButton includeHiddenCheckBox;

	private void findViews() {
		typeSpinner = contentView.findViewById(R.id.spinner1);
		matchModeSpinner = contentView.findViewById(R.id.spinner2);
		ignoreCaseCheckBox = contentView.findViewById(R.id.checkBox1);
		includeExtensionCheckBox = contentView.findViewById(R.id.checkBox2);
		includeHiddenCheckBox = contentView.findViewById(R.id.checkBox3);
	}

	// the neutral button restores the defaults
	@Override
	public void onClick(View v) {
		// Only the widgets change; the defaults are saved only if Accept is pressed next.
		applySettings(new SearchSettings());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.search_settings);

		// view
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		contentView = inflater.inflate(R.layout.search_settings, null);

		findViews();

		// After a recreation the widgets are not filled from the saved settings.
		if (savedInstanceState == null)
			applySettings(SearchSettings.load());

		builder.setView(contentView);

		builder.setPositiveButton(R.string.accept_btn, this);
		// The neutral button gets no listener here. A listener is attached to its view after show,
		// so pressing it does not trigger AlertDialog's usual close-on-click.
		builder.setNeutralButton(R.string.default_btn, null);

		// The button views exist only once the dialog has been shown, so show is called here
		// rather than create.
		AlertDialog dialog = builder.show();
		View restoreBtn = dialog.findViewById(android.R.id.button3);
		restoreBtn.setOnClickListener(this);

		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		collectSettings();
	}

	private void applySettings(SearchSettings settings) {
		// The stored integers are used as spinner positions, so each must be a valid index into
		// that spinner's entries.
		typeSpinner.setSelection(settings.fileType, true);
		matchModeSpinner.setSelection(settings.matchMode, true);
		ignoreCaseCheckBox.setChecked(settings.ignoreCase);
		includeExtensionCheckBox.setChecked(settings.includeExtension);
		includeHiddenCheckBox.setChecked(settings.includeHidden);
	}

	/**
	 * A new object is filled, so any SearchSettings field without a widget here is saved with its
	 * default value.
	 */
	protected void collectSettings() {
		SearchSettings settings = new SearchSettings();

		settings.fileType = typeSpinner.getSelectedItemPosition();
		settings.matchMode = matchModeSpinner.getSelectedItemPosition();
		settings.ignoreCase = ignoreCaseCheckBox.isChecked();
		settings.includeExtension = includeExtensionCheckBox.isChecked();
		settings.includeHidden = includeHiddenCheckBox.isChecked();

		settings.save();
	}
}
