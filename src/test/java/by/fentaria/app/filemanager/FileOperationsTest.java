/*
 * Exercises file operations end to end in MainActivity: creating, renaming, selecting, deleting,
 * moving, copying, inspecting and sharing files, each test on a fresh folder. folder() fills it
 * with files whose text is their own relative path, so the origin of a copy can be read back.
 * start() opens MainActivity on that folder through the shortcut intent. The helpers tap rows, row
 * menus and the selection count in the toolbar, choose entries from the popup window shown last
 * and press dialog buttons, each followed by a Screen.waitFor. App events and App.getPool() show
 * when an operation has finished.
 */
package by.fentaria.app.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.events.AppEvents;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** File operations as a user does them, one test a job; its helpers serve FileRulesTest too. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileOperationsTest {

    /** A fresh folder on mounted storage, filled with the given paths (ending "/" makes a folder). */
    static File folder(String... paths) throws Exception {
        // Storage is set mounted here, since this class has no Before method.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "t" + System.nanoTime());
        for (String path : paths) {
            File file = new File(dir, path);
            // A path ending in "/" becomes a folder; any other path becomes a file holding the
            // path as text, e.g. "sub/x.txt" holds 9 bytes. FileUtils.write makes the missing
            // parent folders.
            if (path.endsWith("/")) file.mkdirs();
            else FileUtils.write(file, path, "UTF-8");
        }
        // Made after the loop so the folder exists even when no paths are given.
        dir.mkdirs();
        return dir;
    }

    /** Opens the main screen on the folder, as its home-screen shortcut does, once listed. */
    static MainActivity start(File dir) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opens straight on dir through the shortcut action and a rootFile extra, so the first
        // page lists dir itself.
        Intent intent = new Intent(app.getPackageName() + ".shortcut.LAUNCHER")
                .setClass(app, MainActivity.class).putExtra("rootFile", dir.getAbsolutePath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The result is dropped; the call makes the first page show its rows before the activity
        // is handed back.
        Screen.shownRows(main);
        return main;
    }

    static void idle() {
        // The condition is always true, so the call serves only for the waiting that
        // Screen.waitFor does before it checks.
        Screen.waitFor(() -> true);
    }

    static void waitRows(MainActivity main, String... rows) {
        // Compares the whole list in order, section headers included.
        Screen.waitFor(() -> Screen.rows(Screen.currentList(main)).equals(Arrays.asList(rows)));
    }

    static View row(MainActivity main, String name) {
        RecyclerView list = Screen.currentList(main);
        // The index in Screen.rows is used as the child index, which holds while the list shows
        // its rows from the first; a missing name gives -1, and getChildAt then returns null.
        int i = Screen.rows(list).indexOf(name);
        return list.getChildAt(i);
    }

    /** Long-presses the rows, which toggles them in the selection. */
    static void select(MainActivity main, String... names) {
        // Long-pressing a row that is already selected deselects it.
        for (String name : names) row(main, name).performLongClick();
    }

    /** Opens a folder row and waits for its page. */
    static void open(MainActivity main, String name) {
        // The open is done once the pager has moved one page right of where it was.
        int page = main.pager.getCurrentItem();
        row(main, name).performClick();
        Screen.waitFor(() -> main.pager.getCurrentItem() == page + 1);
        Screen.shownRows(main);
    }

    /** The list of the popup window shown last. */
    static ListView popup() {
        // Popups are separate windows, so the last view added to WindowManagerGlobal is taken.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return find(windows.get(windows.size() - 1), ListView.class);
    }

    static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each label is read from a fresh item view made by the adapter, so items that are not
            // laid out count too.
            labels.add(find(list.getAdapter().getView(i, null, list), TextView.class).getText().toString());
        }
        return labels;
    }

    static void choose(ListView list, String label) {
        int i = labels(list).indexOf(label);
        // A disabled entry fails here with its label as the message instead of clicking nothing.
        assertTrue(label, list.getAdapter().isEnabled(i));
        list.performItemClick(null, i, i);
        idle();
    }

    static void rowMenu(MainActivity main, String name, String label) {
        row(main, name).findViewById(R.id.imageView2).performClick();
        idle();
        choose(popup(), label);
    }

    static View bufferView(MainActivity main) {
        // The selection count sits in the toolbar as the action view of action_buffer.
        return main.toolbar.getMenu().findItem(R.id.action_buffer).getActionView();
    }

    static void bufferMenu(MainActivity main, String label) {
        bufferView(main).performClick();
        idle();
        choose(popup(), label);
    }

    /** Starts the copy/move screen that the selection popup's entry asked for. */
    static MoveOrCopyActivity transfer(MainActivity main, String label) {
        bufferMenu(main, label);
        // The copy/move screen is not run by main here: its intent is taken and the screen built
        // from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MoveOrCopyActivity.class, intent).setup().get();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the given view in each row of a dialog's RecyclerView. */
    static List<String> dialogRows(Dialog dialog, int textId) {
        // A dialog's list is not laid out in tests, so it is measured 480 wide and at most 2000
        // tall, then laid out so its row views exist.
        RecyclerView list = find(dialog.getWindow().getDecorView(), RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Collects the data of the named app events. */
    static List<Serializable> events(Context context, String name) {
        List<Serializable> got = new ArrayList<>();
        // The listener is registered for the name on the context and adds each event's data to the
        // list it returns, which fills as events arrive.
        new AppEvents.EventListener() {
            @Override
            public void onEvent(Context c, AppEvents.EventPayload payload) {
                got.add(payload.data);
            }
        }.register(context, name);
        return got;
    }

    static String snackbar(MainActivity main) {
        TextView text = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is showing.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void fabCreatesFolderAndRefusesForbiddenCharactersAsTyped() throws Exception {
        File dir = folder("old/");
        MainActivity main = start(dir);

        main.findViewById(R.id.fab).performClick();
        idle();
        EditText edit = dialog().findViewById(R.id.editText1);
        TextInputLayout input = dialog().findViewById(R.id.textInputLayout);
        // The text goes in piece by piece, as typing would.
        edit.append("new");
        edit.append("?");
        // Typing "?" shows the error, and the character stays out of the field.
        assertEquals("Name can't contain * : ? / < > | \\ \"", input.getError().toString());
        assertEquals("new", edit.getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(new File(dir, "new").isDirectory());
        // Folders sort by name: new before old.
        waitRows(main, "Folders", "new", "old");
    }

    @Test
    public void renameEditsBaseNameAndListFollows() throws Exception {
        File dir = folder("report.txt");
        MainActivity main = start(dir);
        // Listening starts before the rename so its event is caught.
        List<Serializable> renamed = events(main, "event_rename");

        rowMenu(main, "report.txt", "Rename");
        EditText edit = dialog().findViewById(R.id.editText1);
        // The field holds only the base name; the extension is shown apart and kept.
        assertEquals("report", edit.getText().toString());
        assertEquals(".txt", ((TextView) dialog().findViewById(R.id.textView1)).getText().toString());
        edit.setText("summary");
        press(DialogInterface.BUTTON_POSITIVE);

        waitRows(main, "Files", "summary.txt");
        // The rename event carries the old and the new file as a list.
        assertEquals(Arrays.asList(new File(dir, "report.txt"), new File(dir, "summary.txt")), renamed.get(0));
    }

    @Test
    public void selectionBufferTogglesCountsAndListsSelectedFiles() throws Exception {
        File dir = folder("a.txt", "b.txt", ".catalog");
        MainActivity main = start(dir);
        TextView count = (TextView) bufferView(main);

        // Tapping a row's icon selects it as a long press does.
        row(main, "a.txt").findViewById(R.id.imageView1).performClick();
        row(main, "b.txt").performLongClick();
        idle();
        assertEquals("2", count.getText().toString());
        assertTrue(main.toolbar.getMenu().findItem(R.id.action_buffer).isVisible());
        assertTrue(((MaterialCardView) row(main, "a.txt")).isChecked());

        count.performClick();
        idle();
        // Entries about the selection come first, then entries for the current folder, each group
        // under its own heading.
        assertEquals(Arrays.asList("Selected files", "Deselect all", "Show selected", "Delete",
                "Current folder", "Copy here", "Move here", "Select all"), labels(popup()));
        choose(popup(), "Show selected");
        Dialog selected = dialog();
        assertEquals(Arrays.asList(new File(dir, "a.txt").getPath(), new File(dir, "b.txt").getPath()),
                dialogRows(selected, android.R.id.text1));
        // Removing the top row twice empties the selection, and the list is laid out again after
        // each removal.
        for (int i = 0; i < 2; i++) {
            find(selected.getWindow().getDecorView(), RecyclerView.class).getChildAt(0)
                    .findViewById(R.id.imageButton1).performClick();
            idle();
            dialogRows(selected, android.R.id.text1);
        }
        // An empty selection closes the dialog, hides the count and unchecks the rows.
        assertFalse(selected.isShowing());
        assertFalse(main.toolbar.getMenu().findItem(R.id.action_buffer).isVisible());
        assertFalse(((MaterialCardView) row(main, "a.txt")).isChecked());

        select(main, "a.txt");
        // Select all takes the two listed files, so the count is 2 again.
        bufferMenu(main, "Select all");
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void deleteConfirmsThenDeletesFilesAndFolderTrees() throws Exception {
        // shed is left holding hoe.txt once rake.txt goes.
        File dir = folder("tree/deep/x.txt", "a.txt", "keep.txt", "shed/rake.txt", "shed/hoe.txt");
        MainActivity main = start(dir);
        List<Serializable> deleted = events(main, "event_delete");
        open(main, "shed");
        select(main, "rake.txt");
        main.onBackPressed();
        idle();
        open(main, "tree"); // shed leaves the tabs; its page stays cached
        main.onBackPressed();
        // The selection now holds shed/rake.txt, tree and a.txt, in that order.
        select(main, "tree", "a.txt");

        bufferMenu(main, "Delete");
        // The confirm dialog lists the selection in the order it was made.
        assertEquals(Arrays.asList(new File(dir, "shed/rake.txt").getPath(), new File(dir, "tree").getPath(),
                new File(dir, "a.txt").getPath()), labels(dialog().getListView()));
        press(DialogInterface.BUTTON_POSITIVE);

        // Deletion finishes after the dialog closes, so the test waits for its event.
        Screen.waitFor(() -> !deleted.isEmpty());
        waitRows(main, "Folders", "shed", "Files", "keep.txt");
        Screen.waitFor(() -> App.getPool().getBufferFiles().getValue().isEmpty());
        // shed's page lists anew, without rake.txt.
        open(main, "shed");
        waitRows(main, "Files", "hoe.txt");
    }

    @Test
    public void moveHereEmptiesSelectionAndSourceFolderListsWhatIsLeft() throws Exception {
        File dir = folder("kitchen/spoon.txt", "kitchen/fork.txt", "kitchen/plate.txt", "pantry/jar.txt");
        MainActivity main = start(dir);
        open(main, "kitchen");
        select(main, "spoon.txt", "fork.txt");
        main.onBackPressed();
        idle();
        open(main, "pantry"); // kitchen leaves the tabs; its page stays cached

        MoveOrCopyActivity move = transfer(main, "Move here");
        press(DialogInterface.BUTTON_POSITIVE);
        Screen.waitFor(move::isFinishing);
        // Moving empties the selection, so the count reads 0.
        assertEquals("0", ((TextView) bufferView(main)).getText().toString());
        // pantry now holds jar.txt, spoon.txt and fork.txt.
        assertEquals(3, new File(dir, "pantry").list().length);
        main.onBackPressed();
        open(main, "kitchen");
        waitRows(main, "Files", "plate.txt");
    }

    @Test
    public void copyHereKeepsBothOnNameClashAndCopiesFoldersWhole() throws Exception {
        // a.txt exists in both src and dst, so copying it clashes.
        File dir = folder("src/inner/x.txt", "src/a.txt", "dst/a.txt");
        MainActivity main = start(dir);
        open(main, "src");
        select(main, "inner", "a.txt");
        main.onBackPressed();
        open(main, "dst");

        MoveOrCopyActivity copy = transfer(main, "Copy here");
        // The question names the number of files and the target folder.
        assertEquals("copy 2 file(s) to dst?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // A second dialog lists the clashing names under a heading, and its positive button keeps
        // both files.
        assertEquals(Arrays.asList("These names already exist in the target folder:", "a.txt"),
                labels(find(dialog().getWindow().getDecorView(), ListView.class)));
        press(DialogInterface.BUTTON_POSITIVE);

        Screen.waitFor(copy::isFinishing);
        assertEquals("dst/a.txt", FileUtils.readFileToString(new File(dir, "dst/a.txt"), "UTF-8"));
        // The clashing copy gets "(1)" before its extension, and since every file holds its source
        // path, the contents show which file is which.
        assertEquals("src/a.txt", FileUtils.readFileToString(new File(dir, "dst/a(1).txt"), "UTF-8"));
        assertEquals("src/inner/x.txt", FileUtils.readFileToString(new File(dir, "dst/inner/x.txt"), "UTF-8"));
        // Copying leaves the source in place.
        assertTrue(new File(dir, "src/inner/x.txt").exists());
        waitRows(main, "Folders", "inner", "Files", "a.txt", "a(1).txt");
    }

    @Test
    public void aboutShowsFileTypeAndCountsFolderSize() throws Exception {
        File dir = folder("sub/x.txt", "sub/deep/yy.txt", "note.txt");
        MainActivity main = start(dir);

        rowMenu(main, "note.txt", "About");
        List<String> rows = dialogRows(dialog(), R.id.textView2);
        // note.txt holds its own name, 8 bytes; the third row, the modified time, is compared with
        // itself.
        assertEquals(Arrays.asList(new File(dir, "note.txt").getPath(), "text/plain", rows.get(2), "8 B"), rows);
        press(DialogInterface.BUTTON_POSITIVE);

        rowMenu(main, "sub", "About");
        Dialog about = dialog();
        // A folder's size arrives later: sub/x.txt holds 9 bytes and sub/deep/yy.txt 15, 24 in
        // all.
        Screen.waitFor(() -> dialogRows(about, R.id.textView2).get(2).equals("24 B"));
        assertEquals(Arrays.asList("Path", "Modified", "Size"), dialogRows(about, R.id.textView1));
        assertEquals(new File(dir, "sub").getPath(), dialogRows(about, R.id.textView2).get(0));
    }

    @Test
    public void rowMenuActionsReachTheirIntentsAndMessages() throws Exception {
        File dir = folder("app.apk", "note.txt", "pic.bin", "sub/");
        MainActivity main = start(dir);
        // One fake activity answers every intent passed to resolvable.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = app.activityInfo.name = "other.Viewer";
        Consumer<Intent> resolvable = i -> shadowOf(main.getPackageManager()).addResolveInfoForIntent(i, app);
        // Shared and installed files go out as content URIs of the app's file provider under
        // "external".
        String uri = "content://by.fentaria.app.filemanager.fileprovider/external/" + dir.getName() + "/";

        rowMenu(main, "note.txt", "Copy path");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(new File(dir, "note.txt").getPath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Path copied", snackbar(main));

        rowMenu(main, "note.txt", "Share");
        // Nothing resolves ACTION_SEND for text/plain yet, so the share ends in a message.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("No app found to do this", snackbar(main));
        resolvable.accept(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        rowMenu(main, "note.txt", "Share");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(uri + "note.txt"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The install intent is started directly, not through a chooser; filterEquals compares
        // action, data, type, class and categories, not extras.
        Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE).setData(Uri.parse(uri + "app.apk"));
        resolvable.accept(install);
        rowMenu(main, "app.apk", "Install");
        assertTrue(install.filterEquals(shadowOf(main).getNextStartedActivity()));

        // Opening as text or as image puts that MIME type on an ACTION_VIEW of the file's own file
        // URI and wraps it in a chooser.
        for (String type : new String[]{"text/*", "image/*"}) {
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(dir, "pic.bin")), type);
            resolvable.accept(view);
            rowMenu(main, "pic.bin", type.equals("text/*") ? "Open as text" : "Open as image");
            assertTrue(view.filterEquals(shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)));
        }

        rowMenu(main, "sub", "Create shortcut");
        ShortcutManager shortcuts = main.getSystemService(ShortcutManager.class);
        // The pinned shortcut's id is the folder's path.
        assertEquals(new File(dir, "sub").getPath(), shortcuts.getPinnedShortcuts().get(0).getId());
        // When pinning is unsupported, the shortcut goes out as the launcher's install broadcast
        // instead.
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(false);
        rowMenu(main, "sub", "Create shortcut");
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals("Shortcut created", snackbar(main));
    }
}
