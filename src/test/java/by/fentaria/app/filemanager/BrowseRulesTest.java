package by.fentaria.app.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static by.fentaria.app.filemanager.BrowseTest.make;

import android.app.Application;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import by.fentaria.app.filemanager.adapters.HeaderListAdapter;
import by.fentaria.app.filemanager.objects.MainPool;
import by.fentaria.app.filemanager.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The rules browsing rests on: the pool's stack and buffer, sorted listings with headers, and
 * header positions in a list.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BrowseRulesTest {
    private File dir;
    private Application app;

    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "r" + System.nanoTime());
        dir.mkdirs();
        app = RuntimeEnvironment.getApplication();
    }

    private static List<File> stack(MainPool pool) {
        return pool.getStackFiles().getValue();
    }

    @Test
    public void stackOpensChildrenCutsDeeperPagesAndShrinksOnDelete() throws Exception {
        File a = make(dir, "a");
        File ab = make(a, "b");
        File ac = make(a, "c");
        File root = Environment.getExternalStorageDirectory();
        MainPool pool = MainPool.restore();
        pool.addFolderToStackFiles(dir);
        pool.addFolderToStackFiles(a);
        pool.addFolderToStackFiles(ab);
        assertEquals(Arrays.asList(root, dir, a, ab), stack(pool));
        assertEquals(3, pool.getCurrentFilePosition());

        // a sibling opened from an earlier page replaces the pages after it
        pool.addFolderToStackFiles(ac);
        assertEquals(Arrays.asList(root, dir, a, ac), stack(pool));
        pool.setCurrentFilePosition(3);

        // a deleted folder takes its page and those after it; the position stays on a page
        assertFalse(pool.deleteFromCollections(ab));
        assertTrue(pool.deleteFromCollections(a));
        assertEquals(Arrays.asList(root, dir), stack(pool));
        assertEquals(1, pool.getCurrentFilePosition());

        // the root deleted: the default state comes back
        assertTrue(pool.deleteFromCollections(root));
        assertEquals(Collections.singletonList(root), stack(pool));
        assertEquals(0, pool.getCurrentFilePosition());
    }

    @Test
    public void bufferTakesReadableFilesOnceAndLosesDeletedOnesWithTheirChildren() throws Exception {
        File a = make(dir, "a");
        File inA = make(a, "in.txt");
        File ab = make(dir, "ab");
        File missing = new File(dir, "missing.txt");
        MainPool pool = MainPool.restore();
        pool.clearBuffer();

        pool.addToBuffer(a, inA, ab, a, missing);
        assertEquals(Arrays.asList(a, inA, ab), pool.getBufferFiles().getValue());

        // "ab" only starts with the deleted folder's name: it stays
        pool.deleteFromCollections(a);
        assertEquals(Collections.singletonList(ab), pool.getBufferFiles().getValue());

        pool.removeFromBuffer(ab, missing);
        assertEquals(Collections.emptyList(), pool.getBufferFiles().getValue());
    }

    private void sortBy(String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sort_by", value).commit();
    }

    private static List<String> names(List<File> files) {
        return files.stream().map(File::getName).collect(Collectors.toList());
    }

    @Test
    public void listingPutsHeadersBeforeFoldersAndFiles() throws Exception {
        File folders = make(dir, "folders");
        make(folders, "x");
        make(folders, "y");
        File files = make(dir, "files");
        make(files, "f.txt");
        File mixed = make(dir, "mixed");
        make(mixed, "d");
        make(mixed, "f.txt");
        sortBy("name");
        assertEquals(Arrays.asList("folders_header", "x", "y"), names(FileUtils.listSortedFiles(folders)));
        assertEquals(Arrays.asList("files_header", "f.txt"), names(FileUtils.listSortedFiles(files)));
        List<File> list = FileUtils.listSortedFiles(mixed);
        assertEquals(Arrays.asList("folders_header", "d", "files_header", "f.txt"), names(list));
        assertSame(ListHeaders.FOLDERS_HEADER, list.get(0));
        assertSame(ListHeaders.FILES_HEADER, list.get(2));
        assertEquals(Collections.emptyList(), FileUtils.listSortedFiles(make(dir, "empty")));
        assertEquals(Collections.emptyList(), FileUtils.listSortedFiles(new File(mixed, "f.txt")));
    }

    @Test
    public void listingSortsFilesBySettingWithFoldersFirst() throws Exception {
        make(dir, "zdir");
        make(dir, "B.c", 1).setLastModified(3_000_000L);
        make(dir, "a.b", 30).setLastModified(1_000_000L);
        make(dir, "c.a", 20).setLastModified(2_000_000L);
        make(dir, "Adir");

        String[][] orders = {
                {"none"}, {"name", "a.b", "B.c", "c.a"}, {"type", "c.a", "a.b", "B.c"},
                {"last_modified", "a.b", "c.a", "B.c"}, {"size", "B.c", "c.a", "a.b"}};
        for (String[] order : orders) {
            sortBy(order[0]);
            List<String> names = names(FileUtils.listSortedFiles(dir));
            assertEquals(order[0], "folders_header", names.get(0));
            assertEquals(order[0], new HashSet<>(Arrays.asList("Adir", "zdir")), new HashSet<>(names.subList(1, 3)));
            assertEquals(order[0], "files_header", names.get(3));
            if (order.length > 1) assertEquals(order[0], Arrays.asList(order).subList(1, 4), names.subList(4, 7));
        }
    }

    @Test
    public void headersTakeTheirPositionsAndItemsShiftPastThem() {
        ArrayAdapter<String> items = new ArrayAdapter<>(app, android.R.layout.simple_list_item_1,
                Arrays.asList("a0", "a1", "a2", "b0", "b1"));
        HeaderListAdapter adapter = new HeaderListAdapter(app, items);
        HeaderListAdapter.Header second = new HeaderListAdapter.Header(3, "B");
        HeaderListAdapter.Header first = new HeaderListAdapter.Header(0, "A");
        adapter.setHeaders(R.layout.item_list_subheader, android.R.id.text1, second, first);

        assertEquals(7, adapter.getCount());
        assertSame(first, adapter.getItem(0));
        assertSame(second, adapter.getItem(4));
        assertEquals("a2", adapter.getItem(3));
        assertEquals("b1", adapter.getItem(6));
        assertEquals(-1, adapter.toWrappedPosition(4));
        assertFalse(adapter.isEnabled(4));
        assertTrue(adapter.isEnabled(5));
        assertEquals(adapter.getViewTypeCount() - 1, adapter.getItemViewType(0));
        assertEquals(items.getItemViewType(0), adapter.getItemViewType(1));
    }
}
