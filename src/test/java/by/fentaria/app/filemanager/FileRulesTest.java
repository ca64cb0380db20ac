/*
 * Drives the file manager's screens under Robolectric to pin down the rules behind file
 * operations, using helpers statically imported from FileOperationsTest to build a fixture tree,
 * open MainActivity, select rows and press dialog buttons. Each test builds its own tree, acts
 * only through the UI and then checks folders with sorted and file contents with read. Fixture
 * files hold their own relative path as text, so read shows which source a copy came from.
 * getUniqueName is tested directly on a plain list of names.
 */
package by.fentaria.app.filemanager;

import static by.fentaria.app.filemanager.FileOperationsTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import by.fentaria.app.filemanager.utils.FileUtils;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/** The rules under the file operations: name checks, unique names, copy/move and delete results. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileRulesTest {

    /**
     * Reads a fixture file as UTF-8 through Commons IO. A copy reading "src/a.txt" came from src,
     * and one reading "dst/a.txt" is the original in dst.
     */
    private static String read(File dir, String path) throws Exception {
        return org.apache.commons.io.FileUtils.readFileToString(new File(dir, path), "UTF-8");
    }

    /**
     * Compares the exact entry set of dir, whatever order File.list returns, by sorting first.
     * With no names it asserts the folder is empty. String order puts uppercase first, so README
     * lists before archive.tar.gz.
     */
    private static void sorted(File dir, String... names) {
        String[] list = dir.list();
        Arrays.sort(list);
        assertArrayEquals(names, list);
    }

    /** Copies the selection here: OK on the confirmation, then the given button on the next dialog. */
    private static void copyHere(MainActivity main, int button) {
        // Waiting for isFinishing lets callers check folders only after the transfer screen has
        // closed.
        MoveOrCopyActivity copy = transfer(main, "Copy here");
        press(DialogInterface.BUTTON_POSITIVE);
        // The second press answers whichever dialog follows the confirmation, either the problem
        // dialog or the conflict dialog, so the caller's button picks the outcome.
        press(button);
        Screen.waitFor(copy::isFinishing);
    }

    @Test
    public void nameDialogRefusesForbiddenEmptyAndExistingNames() throws Exception {
        // The trailing slash makes old an empty folder beside the two files.
        File dir = folder("old/", "a.txt", "b.txt");
        MainActivity main = start(dir);

        // The FAB opens the new-item name dialog, and idle lets it show before its views are
        // looked up.
        main.findViewById(R.id.fab).performClick();
        idle();
        EditText edit = dialog().findViewById(R.id.editText1);
        TextInputLayout input = dialog().findViewById(R.id.textInputLayout);
        // Each forbidden character is dropped as it is typed, so the field is still empty after
        // every append.
        for (String c : new String[]{"*", ":", "?", "/", "<", ">", "|", "\\", "\""}) {
            edit.append(c);
            assertEquals(c, "", edit.getText().toString());
        }
        // Spaces and a trailing dot pass the filter.
        edit.append("my old.");
        assertEquals("my old.", edit.getText().toString());
        // setText runs the live check, so the layout shows the error before OK. OK then repeats it
        // as a toast.
        edit.setText("old");
        assertEquals("A file with this name already exists", input.getError().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.fab).performClick();
        idle();
        // OK on an untouched dialog gives the empty-name toast. The listing shows neither attempt
        // created anything.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The name is empty", ShadowToast.getTextOfLatestToast());
        sorted(dir, "a.txt", "b.txt", "old");

        // A rename is checked with its extension, its own name is free.
        rowMenu(main, "a.txt", "Rename");
        input = dialog().findViewById(R.id.textInputLayout);
        // Renaming a.txt starts without an error, although a.txt exists.
        assertNull(input.getError());
        ((EditText) dialog().findViewById(R.id.editText1)).setText("b");
        // "b" only collides once the kept .txt is joined to it. OK is then refused and every name
        // stays as it was.
        assertEquals("A file with this name already exists", input.getError().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        sorted(dir, "a.txt", "b.txt", "old");
    }

    @Test
    public void renameSplitsTheExtensionAtTheLastDotOnlyForFiles() throws Exception {
        // One name for each split case: several dots, no dot, a trailing dot, and a folder with a
        // dot.
        File dir = folder("archive.tar.gz", "README", "notes.", "v1.2/", "report.txt");
        MainActivity main = start(dir);
        // Each row is the entry, the name offered in the field, and the extension shown, or null
        // when that view is hidden. archive.tar.gz splits at the last dot into archive.tar and
        // .gz. notes. keeps its dot in the name. The folder v1.2 is never split.
        String[][] cases = {
                {"archive.tar.gz", "archive.tar", ".gz"},
                {"README", "README", null},
                {"notes.", "notes.", null},
                {"v1.2", "v1.2", null}};
        for (String[] c : cases) {
            rowMenu(main, c[0], "Rename");
            TextView extension = dialog().findViewById(R.id.textView1);
            assertEquals(c[0], c[1], ((EditText) dialog().findViewById(R.id.editText1)).getText().toString());
            assertEquals(c[0], c[2], extension.getVisibility() == View.VISIBLE ? extension.getText().toString() : null);
            // OK on the name as offered keeps the file as it is.
            press(DialogInterface.BUTTON_POSITIVE);
            assertTrue(c[0], new File(dir, c[0]).exists());
        }

        // commit writes synchronously, so the next rename dialog already reads include_extension.
        // It puts the whole name in the field and hides the extension view, so typing report.md
        // changes the extension too.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("rename_setting", "include_extension").commit();
        rowMenu(main, "report.txt", "Rename");
        EditText edit = dialog().findViewById(R.id.editText1);
        assertEquals("report.txt", edit.getText().toString());
        assertEquals(View.GONE, dialog().findViewById(R.id.textView1).getVisibility());
        edit.setText("report.md");
        press(DialogInterface.BUTTON_POSITIVE);
        sorted(dir, "README", "archive.tar.gz", "notes.", "report.md", "v1.2");
    }

    @Test
    public void uniqueNameCountsUpBeforeTheExtension() {
        // The names taken.
        List<String> names = Arrays.asList("a.txt", "a(1).txt", "a", "x.tar.gz", "50%.txt");
        assertEquals("b.txt", FileUtils.getUniqueName("b.txt", names));
        // a.txt and a(1).txt are both taken, so the counter rises to 2 and goes before the last
        // dot.
        assertEquals("a(2).txt", FileUtils.getUniqueName("a.txt", names));
        // With no extension the suffix goes at the end. a(1) is free because a(1).txt counts as a
        // different name.
        assertEquals("a(1)", FileUtils.getUniqueName("a", names));
        // Only the last dot splits, so the counter sits between x.tar and .gz.
        assertEquals("x.tar(1).gz", FileUtils.getUniqueName("x.tar.gz", names));
        // The % is carried over literally.
        assertEquals("50%(1).txt", FileUtils.getUniqueName("50%.txt", names));
    }

    @Test
    public void foldersHoldingTheTargetAreSkippedAfterTheProblemDialog() throws Exception {
        // sr is a sibling whose name is a prefix of src. It is copied normally, so skipping
        // depends on real containment, not on a shared name start.
        File dir = folder("src/in/", "sr/s.txt", "f.txt");
        MainActivity main = start(dir);
        select(main, "src", "sr", "f.txt");
        open(main, "src");
        // The long click adds in itself to the selection. Both the target and its parent src are
        // then selected.
        row(main, "in").performLongClick();
        open(main, "in");

        // Positive on the problem dialog skips src and in and goes on. The target ends up holding
        // only f.txt and sr, with sr's file intact.
        copyHere(main, DialogInterface.BUTTON_POSITIVE);
        assertEquals("A folder can't be moved or copied into itself. Skip such folders and go on?",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        sorted(new File(dir, "src/in"), "f.txt", "sr");
        assertEquals("sr/s.txt", read(dir, "src/in/sr/s.txt"));
    }

    @Test
    public void conflictButtonsSkipKeepBothOrReplaceWholeFolders() throws Exception {
        // src and dst both hold a.txt and a folder d, with different files inside d. new.txt
        // exists only in src.
        File dir = folder("src/a.txt", "src/d/n.txt", "src/new.txt", "dst/a.txt", "dst/d/o.txt");
        MainActivity main = start(dir);
        open(main, "src");
        select(main, "d", "a.txt", "new.txt");
        main.onBackPressed();
        open(main, "dst");
        File dst = new File(dir, "dst");

        // Negative skips every clash. The list names d and a.txt under its heading. dst keeps its
        // own a.txt and d/o.txt, while the free new.txt is copied.
        copyHere(main, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("These names already exist in the target folder:", "d", "a.txt"),
                labels(find(dialog().getWindow().getDecorView(), ListView.class)));
        sorted(dst, "a.txt", "d", "new.txt");
        assertEquals("dst/a.txt", read(dst, "a.txt"));
        sorted(new File(dst, "d"), "o.txt");

        // Positive keeps both, giving each clash the next free name: a(1).txt and d(1). new.txt,
        // taken since the first copy, becomes new(1).txt.
        copyHere(main, DialogInterface.BUTTON_POSITIVE);
        sorted(dst, "a(1).txt", "a.txt", "d", "d(1)", "new(1).txt", "new.txt");
        assertEquals("src/a.txt", read(dst, "a(1).txt"));
        sorted(new File(dst, "d(1)"), "n.txt");

        // Neutral replaces. a.txt takes src's text, and d is replaced whole, so o.txt is gone
        // rather than merged with n.txt.
        copyHere(main, DialogInterface.BUTTON_NEUTRAL);
        sorted(dst, "a(1).txt", "a.txt", "d", "d(1)", "new(1).txt", "new.txt");
        assertEquals("src/a.txt", read(dst, "a.txt"));
        sorted(new File(dst, "d"), "n.txt");
    }

    @Test
    public void moveTakesSameNamesOnceAndListsWhatFailed() throws Exception {
        // x and y each hold a c.txt, so moving both into dst clashes within the selection itself.
        File dir = folder("x/c.txt", "y/c.txt", "y/gone.txt", "dst/");
        MainActivity main = start(dir);
        open(main, "x");
        row(main, "c.txt").performLongClick();
        main.onBackPressed();
        open(main, "y");
        select(main, "c.txt", "gone.txt");
        main.onBackPressed();
        open(main, "dst");

        MoveOrCopyActivity move = transfer(main, "Move here");
        // gone.txt vanishes after the move screen opens but before OK, so the move meets a missing
        // source.
        new File(dir, "y/gone.txt").delete();
        DialogInterface confirm = dialog();
        press(DialogInterface.BUTTON_POSITIVE);
        // Holding the confirmation lets the wait end only when a different dialog, the move's
        // result, is showing.
        Screen.waitFor(() -> dialog() != confirm);
        // Only gone.txt is listed, so the skipped second c.txt does not count as a failure. The
        // screen stays open until the error is dismissed.
        assertEquals("Error", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(Arrays.asList("gone.txt"), labels(find(dialog().getWindow().getDecorView(), ListView.class)));
        assertFalse(move.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(move.isFinishing());

        // Only x's c.txt was moved, leaving x empty. y's c.txt stays in place.
        sorted(new File(dir, "dst"), "c.txt");
        assertEquals("x/c.txt", read(dir, "dst/c.txt"));
        sorted(new File(dir, "x"));
        sorted(new File(dir, "y"), "c.txt");
    }

    @Test
    public void deleteGoesOnPastAFailureAndReportsIt() throws Exception {
        // c is a folder with a file in it, so the delete has to recurse.
        File dir = folder("s/gone.txt", "c/d.txt", "a.txt", "other/");
        MainActivity main = start(dir);
        // The events recorded for event_delete are asserted empty once the run ends with a
        // failure.
        List<Serializable> deleted = events(main, "event_delete");
        open(main, "s");
        row(main, "gone.txt").performLongClick();
        main.onBackPressed();
        select(main, "c", "a.txt");
        // Away from s, its file goes unnoticed and stays selected.
        open(main, "other");
        // The file goes while s is off screen, so the pending delete meets a missing file.
        new File(dir, "s/gone.txt").delete();

        bufferMenu(main, "Delete");
        press(DialogInterface.BUTTON_POSITIVE);

        // The Error toast marks the end. By then c and a.txt are gone even though gone.txt failed,
        // and only other and s remain.
        Screen.waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        sorted(dir, "other", "s");
        assertTrue(deleted.isEmpty());
    }
}
