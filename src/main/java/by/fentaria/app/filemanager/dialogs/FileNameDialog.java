/*
 * Base dialog that renames a file or folder, or creates a folder, from a name typed into a text
 * field. onCreate reads the file and mode from the arguments and picks the target folder: the file
 * itself for CREATE_FOLDER, otherwise its parent. It also lists the sibling names and works out
 * the extension and the starting text. While the user types, FileNameFilter drops inserted text
 * that has forbidden characters, and onTextChanged marks names that clash with a sibling. OK
 * checks again, acts on disk, and reports success to the subclass through onFolderCreated or
 * onFileRenamed.
 */
package by.fentaria.app.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import by.fentaria.app.filemanager.R;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class FileNameDialog extends DialogFragment implements DialogInterface.OnClickListener, TextWatcher {

    /**
     * RENAME edits only the base name and shows the extension separately; RENAME_WITH_EXTENSION
     * edits the whole name; CREATE_FOLDER treats the argument file as the parent folder.
     */
    public enum RenameMode {
        RENAME,
        RENAME_WITH_EXTENSION,
        CREATE_FOLDER
    }

    /**
     * Package-private so FileNameFilter can put its error on the same layout.
     */
    TextInputLayout inputLayout;
    private EditText nameEdit;
    /**
     * Names already in the target folder. When renaming, the file's own name is removed so that
     * keeping the current name is not reported as a clash.
     */
    private ArrayList<String> siblingNames;
    private File file;
    private File targetFolder;
    private String initialName;
    /**
     * Includes the leading dot, for example ".jpg". It is null for folders, for names without a
     * dot and for names ending in a dot.
     */
    private String extension;
    private RenameMode mode;
    private final InputFilter nameFilter = new FileNameFilter(this);

    /**
     * Returns true only when none of the nine characters * : ? / < > | \ " occurs. An empty string
     * passes.
     */
    static boolean isValidName(String name) {
        return !name.contains("*")
                && !name.contains(":")
                && !name.contains("?")
                && !name.contains("/")
                && !name.contains("<")
                && !name.contains(">")
                && !name.contains("|")
                && !name.contains("\\")
                && !name.contains("\"")
                ;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // inflate view
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View content = inflater.inflate(R.layout.dialog_rename_file, null);
        builder.setView(content);

        nameEdit = content.findViewById(R.id.editText1);
        inputLayout = content.findViewById(R.id.textInputLayout);
        nameEdit.addTextChangedListener(this);
        // shows the extension
        TextView extView = content.findViewById(R.id.textView1);

        // The watcher is attached before this call, so the starting text is checked at once. The
        // filter is attached after it, so the starting text is not filtered.
        nameEdit.setText(initialName);
        nameEdit.setFilters(new InputFilter[] { nameFilter });

        // In CREATE_FOLDER mode file is the target folder, so it is normally a directory and gets
        // the folder hint with no extension label.
        if (file.isDirectory()) {
            inputLayout.setHint(getText(R.string.folder_name));
            extView.setVisibility(View.GONE);
        } else {
            inputLayout.setHint(getText(R.string.file_name));
        }

        // title
        switch (mode) {
            case CREATE_FOLDER:
                builder.setTitle(R.string.create_folder);
                break;
            case RENAME_WITH_EXTENSION:
                builder.setTitle(R.string.rename);
                // no extension edit when rename with extension
                extView.setVisibility(View.GONE);
                break;
            case RENAME:
                builder.setTitle(R.string.rename);
                // With RENAME and no extension there is nothing to show beside the field.
                if (extension == null) {
                    extView.setVisibility(View.GONE);
                } else {
                    extView.setText(extension);
                }
                break;
        }

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // validateName runs again because the text may have changed since the last check. A clash
        // shows a toast and nothing is written to disk.
        CharSequence error = validateName(nameEdit.getText());

        if (error != null) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            return;
        }

        String name = nameEdit.getText().toString();
        // An empty name is caught only here. validateName can miss it, because "" plus an
        // extension matches a sibling only if a file with exactly that name exists.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), R.string.empty_name, Toast.LENGTH_SHORT).show();
            return;
        }

        switch (mode) {
            case CREATE_FOLDER:
                File folder = new File(targetFolder, name);
                prepareTarget();
                if (folder.mkdir())
                    onFolderCreated(folder);
                else
                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                break;

            default:
                // For example, RENAME with "photo" typed and extension ".jpg" gives "photo.jpg".
                // RENAME_WITH_EXTENSION uses the typed text unchanged.
                if (extension != null && mode != RenameMode.RENAME_WITH_EXTENSION)
                    name += extension;

                File target = new File(targetFolder, name);
                // A rename to the same path does nothing and calls no hook.
                if (target.equals(file))
                    break;

                prepareTarget();
                // renameTo returns false on failure without throwing, so the error toast covers
                // every failed case.
                if (file.renameTo(target))
                    onFileRenamed(target, file);
                else
                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence source, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable source) {
    }

    /**
     * Runs on every edit. setError(null) clears the message once the clash is gone.
     */
    @Override
    public void onTextChanged(CharSequence source, int start, int before, int count) {
        CharSequence error = validateName(source);
        inputLayout.setError(error);
    }

    /**
     * The extension is appended here the same way as in onClick, so the check matches the name
     * that would be created. String.equals is used, so "A.txt" and "a.txt" count as different.
     */
    private CharSequence validateName(CharSequence newName) {
        String name = newName.toString();
        if (extension != null && mode != RenameMode.RENAME_WITH_EXTENSION)
            name += extension;

        if (siblingNames.contains(name))
            return getText(R.string.already_exists);

        return null;
    }

    /**
     * Takes the text from the last dot on. "a.tar.gz" gives ".gz", "README" gives null, and
     * ".bashrc" gives ".bashrc" (dot at index 0), which makes the RENAME starting text empty.
     */
    private String extensionOf(File file) {
        if (file.isDirectory())
            return null;

        String name = file.getName();

        // имя оканчивается на точку
        if (name.endsWith("."))
            return null;

        int index = name.lastIndexOf(".");
        if (index == -1)
            return null;

        return name.substring(index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // session arguments
        file = (File) getArguments().getSerializable("arg_file");
        // The mode is stored by name. valueOf throws on a missing or unknown name, so the
        // arguments must come from RenameFileDialog.newInstance or the same keys.
        mode = RenameMode.valueOf(getArguments().getString("arg_mode"));

        if (mode.equals(RenameMode.CREATE_FOLDER))
            targetFolder = file;
        else
            targetFolder = file.getParentFile();

        // list returns null when the folder can't be read or is not a directory. Then no clash is
        // ever reported.
        String[] sibNames = targetFolder.list(null);
        if (sibNames != null) {
            siblingNames = new ArrayList<>(Arrays.asList(sibNames));
            if (!mode.equals(RenameMode.CREATE_FOLDER))
                siblingNames.remove(file.getName());
        } else {
            siblingNames = new ArrayList<>(0);
        }

        extension = extensionOf(file);

        // initialName is set only on the first creation. After a recreation it stays null when
        // onCreateDialog passes it to setText.
        if (savedInstanceState == null)
            switch (mode) {
                case CREATE_FOLDER:
                    break;
                case RENAME:
                    String name = file.getName();
                    if (extension != null) {
                        // Cuts at the last dot, for example "photo.jpg" becomes "photo" and
                        // "archive.tar.gz" becomes "archive.tar". A name without an extension is
                        // kept whole.
                        int index = name.lastIndexOf(".");
                        name = name.substring(0, index == -1 ? name.length() : index);
                    }

                    initialName = name;
                    break;
                case RENAME_WITH_EXTENSION:
                    initialName = file.getName();
                    break;
            }
    }

    private void prepareTarget() {
    }

    /**
     * Called only after mkdir succeeded, with the new folder.
     */
    protected abstract void onFolderCreated(File f);

    /**
     * Called only after renameTo succeeded, with the new path first and the old one second.
     */
    protected abstract void onFileRenamed(File newFile, File oldFile);
}
