/*
 * Drives the app from its main screen into search over a freshly made folder tree, then checks
 * what each user action does to the results and to the buffer count. Setup creates the files,
 * opens MainActivity, clicks its search item and builds SearchActivity from the intent that click
 * started. The helpers type a query and wait for the progress bar to hide, read rows sorted, find
 * a row by label, and click popup items or dialog buttons, idling the main looper so posted work
 * runs before the next step. FileSearch.reset() runs after every test.
 */
package by.fentaria.app.filemanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import by.fentaria.app.filemanager.objects.FileSearch;
import by.fentaria.app.filemanager.views.BufferActionView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Searches from the main screen's folder the way a user does: the search item, a query, the
 * settings dialog, the buffer popup and the row menu.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchTest {
    /**
     * Kept in String natural order, where uppercase sorts first, so it can be compared with
     * shown(). old_report.pdf lives in the subfolder, so a match here means search descends into
     * folders.
     */
    private static final List<String> ALL = Arrays.asList("Report.txt", "old_report.pdf", "reports");
    private MainActivity main;
    private SearchActivity search;
    private RecyclerView list;

    @Before
    public void openSearch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The nanoTime suffix gives every test a folder name of its own.
        File base = new File(Environment.getExternalStorageDirectory(), "search" + System.nanoTime());
        new File(base, "reports").mkdirs();
        new File(base, "Report.txt").createNewFile();
        new File(base, "reports/old_report.pdf").createNewFile();
        // notes.txt never matches the queries, and .report matches by name yet is absent from ALL,
        // so both check what search leaves out.
        new File(base, "notes.txt").createNewFile();
        new File(base, ".report").createNewFile();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before MainActivity is built, so the activity already holds the permission when
        // it starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenuItem(main, R.id.action_search);
        // Built from the intent MainActivity started on the search click, so SearchActivity gets
        // whatever that intent carries.
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        list = search.findViewById(R.id.recyclerView);
    }

    private static void clickMenuItem(android.app.Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    @After
    public void resetSearch() {
        FileSearch.reset();
    }

    /**
     * Fires the IME search action as the keyboard would, then polls until the progress bar is
     * GONE, which marks the search as finished.
     */
    private List<String> submit(String query) {
        EditText text = search.findViewById(R.id.search_text);
        text.setText(query);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screen.waitFor(() -> search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return shown();
    }

    /**
     * Sorting keeps assertions independent of the order in which results arrive.
     */
    private List<String> shown() {
        List<String> rows = Screen.rows(list);
        Collections.sort(rows);
        return rows;
    }

    /**
     * Matches only children the RecyclerView currently has attached, by the text of textView1;
     * throws AssertionError when none matches.
     */
    private View row(String name) {
        Screen.rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.textView1)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** Clicks the entry with this label in the popup shown last. */
    private static void clickPopupItem(String label) {
        // Idles first so the popup opened by the previous click exists, and again after the item
        // click so its handler has run.
        shadowOf(getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + label);
    }

    private BufferActionView bufferView() {
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        return (BufferActionView) toolbar.getMenu().findItem(R.id.action_buffer).getActionView();
    }

    /**
     * Idling lets the button's handler and any dialog dismissal finish before the caller checks
     * state.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private AlertDialog settingsDialog() {
        clickMenuItem(search, R.id.action_search_settings);
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void queryListsMatchingFilesAndFolders() {
        // All three names match the uppercase query, so matching ignores case.
        assertEquals(ALL, submit("REPORT"));
        assertEquals(View.GONE, search.findViewById(R.id.empty_text).getVisibility());

        assertEquals(Collections.emptyList(), submit("missing"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void settingsDialogChangesNextSearch() {
        AlertDialog dialog = settingsDialog();
        ((Spinner) dialog.findViewById(R.id.spinner1)).setSelection(2);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("reports"), submit("report"));

        dialog = settingsDialog();
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        // The neutral button leaves the dialog open; after positive the next search lists all
        // three again.
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ALL, submit("report"));
    }

    @Test
    public void selectAllAddsEveryResultToBuffer() {
        submit("report");
        row("reports").findViewById(R.id.imageView1).performClick();
        // The badge counts buffered entries: one after clicking a row's imageView1.
        assertEquals("1", bufferView().getText().toString());

        bufferView().performClick();
        clickPopupItem(search.getString(R.string.select_all));
        // Select all gives 3, the number of results, so the row already buffered is not counted
        // twice.
        assertEquals("3", bufferView().getText().toString());
    }

    @Test
    public void renameAndDeleteUpdateResults() {
        submit("report");
        row("Report.txt").findViewById(R.id.imageView2).performClick();
        clickPopupItem(search.getString(R.string.rename));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText1)).setText("Summary");
        click(rename, DialogInterface.BUTTON_POSITIVE);
        // Only "Summary" was typed, yet the row reads Summary.txt, so rename keeps the extension.
        assertEquals(Arrays.asList("Summary.txt", "old_report.pdf", "reports"), shown());

        row("Summary.txt").findViewById(R.id.imageView1).performClick();
        row("old_report.pdf").findViewById(R.id.imageView1).performClick();
        bufferView().performClick();
        clickPopupItem(search.getString(R.string.delete));
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Deletion completes later, so the test polls until only the folder remains.
        Screen.waitFor(() -> shown().equals(Arrays.asList("reports")));
    }

    @Test
    public void openingFolderResultShowsItOnMainScreen() {
        submit("report");
        row("reports").performClick();
        assertTrue(search.isFinishing());
        // The main screen now shows the folder's contents; with no subfolders there is only the
        // Files header.
        assertEquals(Arrays.asList("Files", "old_report.pdf"), Screen.shownRows(main));
    }
}
