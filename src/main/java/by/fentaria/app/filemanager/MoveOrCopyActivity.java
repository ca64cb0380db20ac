/*
 * Screen that, through a chain of dialogs, confirms a move or copy of a list of files into a
 * target folder and then starts a FileTask. After the user confirms, folders that contain the
 * target are dropped with a warning, then names already present in the target are listed so the
 * user can choose how to handle them. The flow ends either in startTask, which receives the
 * pressed button as the rewrite mode, or in finish when a dialog is cancelled.
 */
package by.fentaria.app.filemanager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import by.fentaria.app.filemanager.objects.FileAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoveOrCopyActivity extends AppCompatActivity implements DialogInterface.OnCancelListener {

	FileAction.ActionType action;
	File targetFolder;
	String title;
	List<String> existingNames;
	ArrayList<File> files;
	private String targetLabel;
	private ContextThemeWrapper themeWrapper;

	private void checkConflicts() {
		existingNames = new ArrayList<>();
		// list returns null when the target is not a readable directory, which is treated here as
		// an empty folder.
		final String[] existingList = targetFolder.list();
		if(existingList != null) {
			existingNames.addAll(Arrays.asList(existingList));
		}
		List<String> foundConflicts = new ArrayList<>();
		for(File nameCandidate : files) {
			String fileName = nameCandidate.getName();
			// Conflicts compare bare names only, so a source file clashes with any entry of the
			// same name in the target.
			if(existingNames.contains(fileName)) {
				foundConflicts.add(fileName);
			}
		}
		if(foundConflicts.isEmpty()) {
			// Nothing clashes, so the rewrite mode is never read; the other path passes the pressed
			// conflict button id.
			startTask(DialogInterface.BUTTON_NEGATIVE);
		}
		else {
			showConflictDialog(foundConflicts);
		}
	}

	private void excludeSubfolders() {
		final String targetFolderPath = targetFolder.getAbsolutePath() + File.separator;
		boolean madeExclusions = false;
		// Iterating over a copy lets the loop remove entries from files without a
		// ConcurrentModificationException.
		for(final File fileCandidate : new ArrayList<>(files)) {
			// A plain file can never contain the target, so only folders are checked.
			if(fileCandidate.isFile()) {
				continue;
			}
			// The separator is appended to both paths so that the folder /a/b catches the target
			// /a/b/c and /a/b itself but not /a/bc.
			if(targetFolderPath.startsWith(fileCandidate.getAbsolutePath() + File.separator)) {
				madeExclusions = true;
				files.remove(fileCandidate);
			}
		}
		if(!madeExclusions) {
			checkConflicts();
		}
		else {
			showProblemDialog();
		}
	}

	private final DialogInterface.OnClickListener finishListener = (d, w) -> finish();
	/**
	 * Every conflict button shares this listener, which passes the pressed button id to startTask
	 * as the rewrite mode.
	 */
	private final DialogInterface.OnClickListener skipListener = (d, w) -> startTask(w);

	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);

		// The message is filled with the lowercased action title, the file count and the target's
		// label.
		builder.setMessage(getString(R.string.move_copy_message,
				title.toLowerCase(),
				files.size(),
				targetLabel));
		builder.setNegativeButton(android.R.string.cancel, finishListener);
		builder.setPositiveButton(android.R.string.ok, (d, w) -> excludeSubfolders());
		Dialog dialog = builder.create();
		dialog.setOnCancelListener(this);
		dialog.show();
	}

	private void showProblemDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(android.R.string.dialog_alert_title);
		builder.setMessage(getString(R.string.move_copy_problem));
		builder.setNegativeButton(android.R.string.cancel, finishListener);
		builder.setPositiveButton(R.string.skip, (d, w) -> checkConflicts());
		Dialog dialog = builder.create();
		dialog.setOnCancelListener(this);
		dialog.show();
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme wrapper styles the list views placed inside the dialogs.
		themeWrapper = new ContextThemeWrapper(this, R.style.AppTheme);
		// The action, target, label and files all come from intent extras; the action string must
		// name a FileAction.ActionType constant.
		action = FileAction.ActionType.valueOf(getIntent().getStringExtra("file_action"));
		targetLabel = getIntent().getStringExtra("labelTargetFolder");
		targetFolder = (File) getIntent().getSerializableExtra("target_folder");
		files = (ArrayList<File>) getIntent().getSerializableExtra("files");
		// Only MOVE gets the move title; any other action is shown as copy.
		title = getString(action.equals(FileAction.ActionType.MOVE) ? R.string.move : R.string.copy);
		showConfirmDialog();
	}

	private void showConflictDialog(List<String> foundConflicts) {
		// The heading is inserted as the first row, so it sits in the same list as the names.
		foundConflicts.add(0, getString(R.string.conflict_names));
		ArrayAdapter<String> conflictList = new ArrayAdapter<>(
				themeWrapper, R.layout.dialog_message_item, foundConflicts);
		ListView lv = new ListView(themeWrapper);
		lv.setDividerHeight(0);
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv.setAdapter(conflictList);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(android.R.string.dialog_alert_title);
		builder.setNegativeButton(R.string.skip, skipListener);
		builder.setNeutralButton(R.string.rewrite, skipListener);
		builder.setPositiveButton(R.string.continue_save_all_files, skipListener);

		builder.setView(lv);
		Dialog dialog = builder.create();
		dialog.setOnCancelListener(this);
		dialog.show();
	}

	void showErrorList(List<String> notCopiedFiles) {
		ArrayAdapter<String> notCopiedAdapter = new ArrayAdapter<>(
				themeWrapper, android.R.layout.simple_list_item_1, notCopiedFiles);
		ListView lv = new ListView(themeWrapper);
		lv.setDividerHeight(0);
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv.setAdapter(notCopiedAdapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.error);
		// Either OK or cancelling the error list finishes the activity.
		builder.setPositiveButton(android.R.string.ok, finishListener);
		builder.setView(lv);
		Dialog dialog = builder.create();
		dialog.setOnCancelListener(this);
		dialog.show();
	}

	private void startTask(int rewrite) {
		new FileTask(this, rewrite).execute();
	}
}
