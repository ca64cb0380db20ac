/*
 * Maps menu entries to file operations and runs them on one file, on a selection, or on the
 * current folder. The static arrays build fixed menus from FileAction entries. Each entry's label
 * is read from a string resource when the class loads, so App's context must already exist by
 * then. performWithFiles and performItemAction both reach performAction, which sends a tracking
 * event and then lets dispatchAction switch on the type. Depending on the type, the action opens a
 * dialog, starts another app or MoveOrCopyActivity, or changes the shared selection buffer from
 * App.getPool().
 */
package by.fentaria.app.filemanager.objects;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.FragmentActivity;

import by.fentaria.app.filemanager.App;
import by.fentaria.app.filemanager.MainActivity;
import by.fentaria.app.filemanager.MoveOrCopyActivity;
import by.fentaria.app.filemanager.R;
import by.fentaria.app.filemanager.dialogs.AboutFileDialog;
import by.fentaria.app.filemanager.dialogs.DeleteFilesDialog;
import by.fentaria.app.filemanager.dialogs.FileNameDialog;
import by.fentaria.app.filemanager.dialogs.RenameFileDialog;
import by.fentaria.app.filemanager.dialogs.SelectedFilesDialog;
import by.fentaria.app.filemanager.utils.FileUtils;
import by.fentaria.app.filemanager.utils.TrackerUtils;
import by.fentaria.lib.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class FileAction {
    /**
     * Filled once in the constructor from the resource, so a later locale change does not alter
     * labels already built.
     */
    private final String label;
    private final ActionType action;

    /**
     * The constant's name() is sent as the tracker event name in performAction, so renaming a
     * value changes what gets reported.
     */
    public enum ActionType {
        DELETE,
        RENAME,
        COPY,
        MOVE,
        OPEN_IN,
        SHARE,
        COPY_PATH,
        OPEN_AS_TXT,
        OPEN_AS_IMG,
        ABOUT,
        LIST_BUFFER,
        DESELECT_ALL,
        SELECT_ALL,
        CREATE_FOLDER,
        ADD_SHORTCUT,
        INSTALL
    }

    /**
     * getString runs at once through App.getContext(). The static menu arrays below therefore
     * resolve all their labels during class initialisation.
     */
    public FileAction(@StringRes int labelRes, ActionType action) {
        label = App.getContext().getString(labelRes);
        this.action = action;
    }

    /**
     * apkMenu is fileMenu with INSTALL put first. mediaMenu inserts OPEN_AS_IMG and OPEN_AS_TXT
     * between COPY_PATH and SHARE. shortcutMenu has ADD_SHORTCUT where fileMenu has SHARE. The
     * last three arrays hold DELETE, COPY, MOVE, SELECT_ALL, DESELECT_ALL and LIST_BUFFER, which
     * act on a collection or the buffer rather than on a single file. The arrays are final, but
     * their elements can still be reassigned.
     */
    public static final FileAction[]
            fileMenu = new FileAction[]{
            new FileAction(R.string.rename, ActionType.RENAME),
            new FileAction(R.string.copy_path, ActionType.COPY_PATH),
            new FileAction(R.string.share, ActionType.SHARE),
            new FileAction(R.string.about, ActionType.ABOUT)},

    apkMenu = new FileAction[]{
            new FileAction(R.string.install, ActionType.INSTALL),
            new FileAction(R.string.rename, ActionType.RENAME),
            new FileAction(R.string.copy_path, ActionType.COPY_PATH),
            new FileAction(R.string.share, ActionType.SHARE),
            new FileAction(R.string.about, ActionType.ABOUT)},

    mediaMenu = new FileAction[]{
            new FileAction(R.string.rename, ActionType.RENAME),
            new FileAction(R.string.copy_path, ActionType.COPY_PATH),
            new FileAction(R.string.open_as_image, ActionType.OPEN_AS_IMG),
            new FileAction(R.string.open_as_txt, ActionType.OPEN_AS_TXT),
            new FileAction(R.string.share, ActionType.SHARE),
            new FileAction(R.string.about, ActionType.ABOUT)},

    shortcutMenu = new FileAction[]{
            new FileAction(R.string.rename, ActionType.RENAME),
            new FileAction(R.string.copy_path, ActionType.COPY_PATH),
            new FileAction(R.string.create_shortcut, ActionType.ADD_SHORTCUT),
            new FileAction(R.string.about, ActionType.ABOUT)},

    selectionMenu = new FileAction[]{
            new FileAction(R.string.delete, ActionType.DELETE),
            new FileAction(R.string.copy_files, ActionType.COPY),
            new FileAction(R.string.move_files, ActionType.MOVE),
            new FileAction(R.string.select_all, ActionType.SELECT_ALL)},

    transferMenu = new FileAction[]{
            new FileAction(R.string.copy_files, ActionType.COPY),
            new FileAction(R.string.move_files, ActionType.MOVE),
            new FileAction(R.string.select_all, ActionType.SELECT_ALL)},

            bufferMenu = new FileAction[]{
                    new FileAction(R.string.deselect_all, ActionType.DESELECT_ALL),
                    new FileAction(R.string.list_selected, ActionType.LIST_BUFFER),
                    new FileAction(R.string.delete, ActionType.DELETE)};

    @NonNull
    @Override
    public String toString() {
        // The resolved label is what a list adapter that relies on toString would show for the
        // entry.
        return label;
    }

    public static void performItemAction(@NonNull FragmentActivity context, @NonNull final FileAction fileAction,
                                         @NonNull File currentDir, @NonNull String labelTargetFolder, @NonNull Collection<File> files) {
        // Only the action type is used. The FileAction object itself plays no further part.
        performAction(context, fileAction.getAction(), currentDir, labelTargetFolder, files);
    }

    public static void performWithFiles(@NonNull FragmentActivity context, @NonNull final FileAction fileAction,
                                        @NonNull File currentDir, @NonNull String labelTargetFolder, @NonNull File... files) {
        // Arrays.asList gives a fixed-size view of the varargs. Calling this with no files passes
        // an empty list, and every single-file action then throws NoSuchElementException from
        // iterator().next().
        performItemAction(context, fileAction, currentDir, labelTargetFolder, Arrays.asList(files));
    }

    public static void performAction(@NonNull FragmentActivity context, @NonNull ActionType action,
                                     @NonNull File currentDir, String labelTargetFolder, @NonNull Collection<File> files) {
        // The event is sent before dispatch, so an attempt counts even when the action then ends
        // in an error toast.
        TrackerUtils.sendEvent("click", action.name(), context);
        dispatchAction(context,
                action,
                currentDir,
                labelTargetFolder,
                files);
    }

    /**
     * Runs on the caller's thread. Single-file cases take only the first element of files, so the
     * collection's iteration order decides which file they act on. Multi-file cases pass the whole
     * collection on.
     */
    private static void dispatchAction(FragmentActivity context, ActionType action, File currentDir, String labelTargetFolder, Collection<File> files) {
        switch (action) {
            case CREATE_FOLDER:
                // A folder can only be created inside an existing directory. Otherwise the user
                // sees a short error toast and no dialog appears.
                if (!currentDir.exists()) {
                    AppUtils.showMessage(context, R.string.error, Toast.LENGTH_SHORT);
                } else {
                    RenameFileDialog.newInstance(currentDir, FileNameDialog.RenameMode.CREATE_FOLDER)
                            .show(context.getSupportFragmentManager(), null);
                }
                break;
            case INSTALL:
                // Only the first file is offered to the installer. Any further files are ignored.
                File apkFile = files.iterator().next();
                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(FileUtils.getFileUri(apkFile));
                // From Android N onward these flags give the receiving app read and write access
                // to the URI passed as data.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Checking for a matching activity first avoids the exception startActivity throws
                // when nothing can handle the intent. The user gets a toast instead.
                if (AppUtils.canResolveIntent(intent, context)) {
                    context.startActivity(intent);
                } else {
                    AppUtils.showMessage(context, R.string.not_found_app, Toast.LENGTH_SHORT);
                }
                break;
            case RENAME:
                // The rename mode follows the "rename_setting" preference, read fresh on each
                // rename.
                RenameFileDialog.newInstance(files.iterator().next(),
                                isRenameWithExtension(context) ?
                                        FileNameDialog.RenameMode.RENAME_WITH_EXTENSION
                                        : FileNameDialog.RenameMode.RENAME)
                        .show(context.getSupportFragmentManager(), null);
                break;
            case ADD_SHORTCUT:
                createShortcut(context, files.iterator().next());
                break;
            case COPY_PATH:
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip carries a null label and only the first file's absolute path.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, files.iterator().next().getAbsolutePath()));
                AppUtils.showMessage(context, R.string.copied_path, Toast.LENGTH_SHORT);
                break;
            case OPEN_AS_TXT:
                FileUtils.openFile(context, files.iterator().next(), "text/*");
                break;
            case OPEN_AS_IMG:
                FileUtils.openFile(context, files.iterator().next(), "image/*");
                break;
            case SHARE:
                shareFile(context, files.iterator().next());
                break;
            case DESELECT_ALL:
                // Empties the selection buffer shared through App.getPool(). The files themselves
                // are not touched.
                App.getPool().clearBuffer();
                break;
            case SELECT_ALL:
                // Takes what the folder shows, hidden files only with "show_hiden" on. The list is
                // null on an I/O error or when the path is not a directory. An empty directory adds
                // nothing to the buffer.
                File[] visibleFiles = FileUtils.listVisibleFiles(currentDir);
                if (visibleFiles != null && visibleFiles.length > 0) {
                    App.getPool().addToBuffer(visibleFiles);
                }
                break;
            case LIST_BUFFER:
                SelectedFilesDialog.showSelectedFiles(context);
                break;
            // MOVE and COPY share one path. The action's name travels as an extra so
            // MoveOrCopyActivity can tell them apart.
            case MOVE:
            case COPY:
                startMoveOrCopy(context, currentDir, labelTargetFolder, files, action);
                break;
            case DELETE:
                // Deleting always goes through a confirmation dialog first.
                confirmDelete(context, files);
                break;
            case ABOUT:
                AboutFileDialog.showAboutDialog(context, files.iterator().next());
                break;
        }
    }

    /**
     * Sends a single file through ACTION_SEND with its URI as EXTRA_STREAM. The user picks the
     * receiving app from a system chooser titled with the share label.
     */
    private static void shareFile(@NonNull Context context, @NonNull File shareFile) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String type = FileUtils.getMimeType(shareFile);
        if (type.isEmpty())
            type = "*/*";
        shareIntent.setType(type);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUri(shareFile));
        if (AppUtils.canResolveIntent(shareIntent, context)) {
            context.startActivity(Intent.createChooser(shareIntent, context.getText(R.string.share)));
        } else {
            AppUtils.showMessage(context, R.string.not_found_app, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The extra keys "labelTargetFolder", "file_action", "files" and "target_folder" must match
     * what MoveOrCopyActivity reads. currentDir travels as the target folder.
     */
    private static void startMoveOrCopy(@NonNull Activity context, @NonNull File currentDir, @NonNull String labelTargetFolder, @NonNull Collection<File> files,
                                        ActionType actionType) {
        final Intent intent = new Intent(context, MoveOrCopyActivity.class);
        intent.putExtra("labelTargetFolder", labelTargetFolder);
        intent.putExtra("file_action", actionType.name());

        // putExtra needs a Serializable value. The incoming Collection may not be one, so the
        // files are copied into an ArrayList of File, and File is itself Serializable.
        intent.putExtra("files", new ArrayList<File>(files));
        intent.putExtra("target_folder", currentDir);
        context.startActivity(intent);
    }

    /**
     * Shows the files to delete in a list built by FileAdapter with the item_list_delete layout.
     * Row taps do nothing because the listener is null. Cancel simply closes the dialog.
     */
    private static void confirmDelete(@NonNull FragmentActivity context, Collection<File> files) {
        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(context);
        confirmBuilder.setTitle(R.string.delete);
        confirmBuilder.setAdapter(new FileAdapter(context, R.layout.item_list_delete, new ArrayList<File>(files)), null);
        confirmBuilder.setNegativeButton(android.R.string.cancel, null);
        confirmBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // The dialog gets its own copy of the files, so later changes to the caller's
            // collection do not reach it.
            DeleteFilesDialog.newInstance(new ArrayList<>(files), null)
                    .show(context.getSupportFragmentManager(), null);
        });
        confirmBuilder.create().show();
    }

    /**
     * Builds an intent that opens MainActivity with the action "<package>.shortcut.LAUNCHER" and
     * the path in the "rootFile" extra. NEW_TASK and CLEAR_TOP are set so the launcher can start
     * it from outside the app.
     */
    private static void createShortcut(Activity context, File file) {
        Intent shortcutIntent = new Intent(context, MainActivity.class);
        shortcutIntent.setAction(context.getPackageName() + ".shortcut.LAUNCHER");
        shortcutIntent.putExtra("rootFile", file.getAbsolutePath());
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // The shortcut id is the file's absolute path, so one path always maps to the same id.
            ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, file.getAbsolutePath());
            builder.setIntent(shortcutIntent);
            builder.setShortLabel(file.getName());
            builder.setIcon(IconCompat.createWithResource(context, R.mipmap.shortcut_common));
            // The null callback means the app is never told whether the user accepted the pin, and
            // this branch shows no message.
            ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null);
        } else {
            // Fallback when pinned shortcuts are not supported: legacy launcher broadcast
            Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, file.getName());
            addShortcutIntent.putExtra(
                    Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.mipmap.shortcut_common));
            context.sendBroadcast(addShortcutIntent);
            // The toast appears right after the broadcast is sent, without any reply from the
            // launcher.
            AppUtils.showMessage(context, R.string.shortcut_created, Toast.LENGTH_SHORT);
        }
    }

    private static boolean isRenameWithExtension(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the exact value "include_extension" selects renaming with the extension. A missing
        // preference defaults to "only_name", and any other value also leaves the extension
        // untouched.
        return settings.getString("rename_setting", "only_name").equals("include_extension");
    }

    public ActionType getAction() {
        return action;
    }
}
