/*
 * Checks FileSearch's matching rules by saving SearchSettings, searching a small tree on
 * Robolectric's external storage and collecting the names sent to the listener. makeTree builds a
 * fresh, uniquely named tree before each test, and resetSearch resets the FileSearch singleton
 * after it, so listeners and results don't carry over. Names are sorted before comparison, so the
 * order matches arrive in does not matter.
 */
package by.fentaria.app.filemanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import by.fentaria.app.filemanager.objects.FileSearch;
import by.fentaria.app.filemanager.objects.SearchSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * FileSearch's matching rules, each under saved SearchSettings, on a tree of its own:
 * Apple.TXT, crab.apple, pineapple/applet.txt, .apple and .cache/apple_seed.txt.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileSearchRulesTest {
    private File base;

    @Before
    public void makeTree() throws Exception {
        // Storage must read as mounted for the external directory to be used. The nanoTime suffix
        // keeps each test's tree apart.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        base = new File(Environment.getExternalStorageDirectory(), "rules" + System.nanoTime());
        new File(base, "pineapple").mkdirs();
        new File(base, ".cache").mkdirs();
        for (String name : new String[]{"Apple.TXT", "crab.apple", "pineapple/applet.txt", ".apple", ".cache/apple_seed.txt"}) {
            new File(base, name).createNewFile();
        }
        // Forces the lazily loaded application to exist before any search runs.
        RuntimeEnvironment.getApplication();
    }

    @After
    public void resetSearch() {
        FileSearch.reset();
    }

    /** Saves settings changed from the defaults, searches base and gives the sorted names found. */
    private List<String> find(String query, Consumer<SearchSettings> change) {
        SearchSettings settings = new SearchSettings();
        change.accept(settings);
        // The search reads the saved settings. A new SearchSettings starts from defaults, so each
        // call differs only in what the lambda sets.
        settings.save();
        List<String> names = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag, since it can only capture
        // effectively final locals.
        boolean[] finished = {false};
        FileSearch.getInstance().setListener(new FileSearch.SearchListener() {
            @Override
            public void onFileFound(File file) {
                names.add(file.getName());
            }

            @Override
            public void onSearchFinished(List<File> results) {
                finished[0] = true;
            }
        });
        FileSearch.getInstance().search(base, query);
        Screen.waitFor(() -> finished[0]);
        Collections.sort(names);
        return names;
    }

    @Test
    public void fileTypeAndMatchMode() {
        // Defaults find files and folders that contain the query, ignoring case and skipping
        // hidden entries. .apple and everything under .cache are therefore missing.
        assertEquals(Arrays.asList("Apple.TXT", "applet.txt", "crab.apple", "pineapple"), find("apple", s -> { }));
        // fileType 1 keeps files only, and 2 keeps folders only.
        assertEquals(Arrays.asList("Apple.TXT", "applet.txt", "crab.apple"), find("apple", s -> s.fileType = 1));
        assertEquals(Arrays.asList("pineapple"), find("apple", s -> s.fileType = 2));
        // matchMode 1 keeps names starting with the query (Apple.TXT, applet.txt), and 2 keeps
        // names ending with it (crab.apple, pineapple).
        assertEquals(Arrays.asList("Apple.TXT", "applet.txt"), find("apple", s -> s.matchMode = 1));
        assertEquals(Arrays.asList("crab.apple", "pineapple"), find("apple", s -> s.matchMode = 2));
    }

    @Test
    public void caseAndExtension() {
        // Only Apple.TXT contains "Apple" with that exact case.
        assertEquals(Arrays.asList("Apple.TXT"), find("Apple", s -> s.ignoreCase = false));
        // Without the extension, crab.apple drops out because its only "apple" is after the dot.
        // The uppercase query still matches the rest.
        assertEquals(Arrays.asList("Apple.TXT", "applet.txt", "pineapple"), find("APPLE", s -> s.includeExtension = false));
        // Once .txt is cut off, no name ends with txt.
        assertEquals(Collections.emptyList(), find("txt", s -> { s.includeExtension = false; s.matchMode = 2; }));
    }

    @Test
    public void hiddenEntriesAndTheirContents() {
        // Hidden entries come in along with what is inside them: .apple and apple_seed.txt from
        // inside .cache.
        assertEquals(Arrays.asList(".apple", "Apple.TXT", "apple_seed.txt", "applet.txt", "crab.apple", "pineapple"),
                find("apple", s -> s.includeHidden = true));
    }

    @Test
    public void newSearchShowsNoMatchOfTheSearchItCancelled() throws Exception {
        // Starts a search with no listener and sleeps until a match is queued on the main looper.
        // That leaves a result of it pending when find starts a new search.
        FileSearch.getInstance().search(base, "apple");
        while (shadowOf(getMainLooper()).isIdle()) Thread.sleep(5); // a match waits on the main thread
        assertEquals(Arrays.asList("pineapple"), find("pine", s -> { }));
        // The new search returns only pineapple and keeps a single result, so the pending match of
        // the first search was dropped.
        assertEquals(1, FileSearch.getInstance().getResults().size());
    }
}
