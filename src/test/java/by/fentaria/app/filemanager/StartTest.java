/*
 * Launches MainActivity on mounted storage holding one folder and one file, and checks the first
 * screen lists them under Folders and Files headers with a single tab named by the pool state's
 * label. Title, tabs and rows are printed to the test output for inspection.
 */
package by.fentaria.app.filemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as the launcher does, on mounted emulated storage, and prints its first screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Test
    public void firstScreenListsStorageRootUnderHeaders() throws Exception {
        // Storage must be reported as mounted before the activity reads it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Music").mkdir();
        new File(root, "notes.txt").createNewFile();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> rows = Screen.shownRows(activity);

        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        System.out.println("tabs: " + Screen.tabs(activity));
        rows.forEach(row -> System.out.println("  " + row));
        // Each header comes before its entries: folders first, then files.
        assertEquals(Arrays.asList("Folders", "Music", "Files", "notes.txt"), rows);
        // One tab is expected, labelled with the label of App.getPool()'s state.
        assertEquals(Arrays.asList(App.getPool().getState().label), Screen.tabs(activity));
    }
}
