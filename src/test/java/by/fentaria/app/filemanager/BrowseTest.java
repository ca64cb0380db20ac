/*
 * Drives MainActivity through Robolectric the way a user would. Each test makes a fresh folder on
 * mounted external storage and starts the activity. It then taps rows, drawer items and row popup
 * menus, and checks tabs, shown rows, snackbars and started intents. Helpers find views by their
 * text in the view tree, move the main looper's clock forward (idle) or poll through
 * Screen.waitFor, and register fake apps in the shadow package manager. Tests also read
 * process-wide state through App.getPool() and the default shared preferences. A page must be open
 * before its rows can be found, and each tap needs a pause so posted work and animations can run.
 */
package by.fentaria.app.filemanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutManager;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** Browsing as a user does it, in MainActivity started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BrowseTest {
    /**
     * A fresh folder for each test, named from System.nanoTime so every run gets a distinct name
     * under external storage.
     */
    private File dir;
    /**
     * The application the tests grant permissions on and read strings and the package manager
     * from.
     */
    private Application app;

    @Before
    public void storage() {
        // Storage must read as mounted before the folder is made or any activity lists it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "t" + System.nanoTime());
        dir.mkdirs();
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so a permission check at start passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A folder, or a file (a name with a dot) of the given size. */
    static File make(File parent, String name, int... size) throws Exception {
        File f = new File(parent, name);
        // A name with no dot is taken as a folder; mkdirs also makes missing parents and leaves an
        // existing folder as it is.
        if (!name.contains(".")) {
            f.mkdirs();
            return f;
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The size is optional: with no value the file is empty, and otherwise only the first
            // value counts, e.g. make(dir, "big.txt", 100) writes 100 zero bytes.
            out.write(new byte[size.length == 0 ? 0 : size[0]]);
        }
        return f;
    }

    private static MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the activity comes up the
        // way a launcher start brings it to the front.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every task due by then, so
        // posted delays and animations advance step by step.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View view) {
        // Null for views that are not TextViews, so predicates that compare with equals skip them
        // without a cast.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** The first view under root, depth first, that matches. */
    private static View find(View root, Predicate<View> match) {
        // The root itself is checked first, so a matching ViewGroup wins over its children.
        if (match.test(root)) return root;
        // The loop condition doubles as the type check, so a leaf view never enters the loop.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** The row of the page on screen that shows this name. */
    private static View row(MainActivity activity, String name) {
        // The result is dropped; the call is made so the current list shows its rows before the
        // loop reads its children. Only rows laid out on screen are searched, so a row scrolled
        // out of view ends in the AssertionError below.
        Screen.shownRows(activity);
        RecyclerView list = Screen.currentList(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i).findViewById(R.id.textView1)))) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps a folder row and waits for its page. */
    private static void open(MainActivity activity, String name) {
        row(activity, name).performClick();
        // The page counts as open once the tab at the pager's current position carries the
        // folder's name.
        Screen.waitFor(() -> Screen.tabs(activity).get(activity.pager.getCurrentItem()).equals(name));
    }

    /** Opens the drawer and taps the item with this title. */
    private static void drawerItem(MainActivity activity, String title) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(activity.getNavigationView(), false);
        // Lets the drawer settle before its items are searched.
        idle(100);
        // The title is a TextView inside the item, and the loop below climbs to the first ancestor
        // with a click listener, which is the item view itself. If no view shows the title, v is
        // null and the loop throws.
        View v = find(activity.getNavigationView(), view -> title.equals(text(view)));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // A longer pause, so the drawer closes and the chosen root or screen loads.
        idle(500);
    }

    /** Chooses an item in the popup menu of a row's menu button. */
    private static void rowMenu(MainActivity activity, String name, String item) {
        // imageView2 is the row's menu button.
        row(activity, name).findViewById(R.id.imageView2).performClick();
        idle(100);
        // The popup is a window of its own, outside the activity's view tree, so it is taken from
        // the window manager's views; the last one added is the one just shown.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View popup = windows.get(windows.size() - 1);
        ListView list = (ListView) find(popup, view -> view instanceof ListView);
        // The position comes from the view that shows the item's title, which must be inside the
        // popup's list.
        int position = list.getPositionForView(find(popup, view -> item.equals(text(view))));
        // performItemClick with a null view calls the item click listener with the position and
        // id, as a tap would.
        list.performItemClick(null, position, position);
        idle(100);
    }

    /** Installs an app that takes this action on this data type or scheme. */
    private void install(String action, String type, String scheme) throws Exception {
        // Each action gets its own component name, so installing for two actions makes two fake
        // activities.
        ComponentName component = new ComponentName("org.other", "org.other." + action);
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity intents always carry CATEGORY_DEFAULT, so the filter only matches with
        // it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) filter.addDataType(type);
        if (scheme != null) filter.addDataScheme(scheme);
        // The activity must be known before a filter can be added for it; addActivityIfNotPresent
        // makes a second call for the same action harmless.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static String snackbar(Activity activity) {
        // Looked up by the Material library's id in the decor view; the result is null when no
        // snackbar is showing.
        return text(activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void tappingFolderOpensItsPageAndUnreadableEntryShakes() throws Exception {
        // One folder and one file, so the page shows both section headers.
        make(dir, "inner");
        File gone = make(dir, "gone.txt");
        MainActivity activity = start();

        // Opening dir from the storage page adds a second tab, whose page sits at index 1.
        open(activity, dir.getName());
        // Section headers are rows too: "Folders" comes before the folders and "Files" before the
        // files.
        assertEquals(Arrays.asList("Folders", "inner", "Files", "gone.txt"), Screen.shownRows(activity));

        View goneRow = row(activity, "gone.txt");
        View icon = goneRow.findViewById(R.id.imageView1);
        // The file is deleted after its row was shown, so the tap finds nothing to open.
        gone.delete();
        ShadowChoreographer.setPaused(true); // frames follow the clock: the shake is seen midway
        goneRow.performClick();
        // Steps up to five frames of 16 ms each and stops as soon as the icon has moved away from
        // zero.
        for (int frame = 0; frame < 5 && icon.getTranslationX() == 0; frame++) idle(16);
        assertNotEquals(0f, icon.getTranslationX());
        // No page was opened, so only the storage and dir tabs remain.
        assertEquals(2, Screen.tabs(activity).size());
    }

    @Test
    public void backClosesDrawerThenStepsLeftThenAsksBeforeQuitting() throws Exception {
        MainActivity activity = start();
        open(activity, dir.getName());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(activity.getNavigationView(), false);

        // The first back press only closes the drawer.
        activity.onBackPressed();
        for (int frame = 0; frame < 50; frame++) {
            idle(16);
            drawer.computeScroll(); // what a drawn frame does, which Robolectric does not draw
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The pager is still on dir's page.
        assertEquals(1, activity.pager.getCurrentItem());

        // The second back press steps one page left, to the storage page.
        activity.onBackPressed();
        idle(1000);
        assertEquals(0, activity.pager.getCurrentItem());
        // The pool's current position follows the pager back to 0.
        assertEquals(0, App.getPool().getCurrentFilePosition());

        // On the first page a back press asks before quitting instead of finishing.
        activity.onBackPressed();
        idle(3000); // the snackbar times out: the next back asks again
        activity.onBackPressed();
        idle(100);
        assertEquals("Quit the application?", snackbar(activity));
        assertFalse(activity.isFinishing());
        // A back press while the prompt shows finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingFileOpensItThroughChooserOrSaysNoApp() throws Exception {
        make(dir, "a.txt");
        MainActivity activity = start();
        open(activity, dir.getName());

        // No app handles text/plain yet, so nothing is started and the snackbar says so.
        row(activity, "a.txt").performClick();
        idle(100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.not_found_app), snackbar(activity));

        // Once a viewer for text/plain is installed, the same tap starts a chooser that wraps an
        // ACTION_VIEW typed from the file's extension.
        install(Intent.ACTION_VIEW, "text/plain", null);
        row(activity, "a.txt").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void drawerItemsSwitchRootAndOpenSettings() throws Exception {
        MainActivity activity = start();
        // The storage tab's label is read at start so it can be compared after switching back.
        String storageLabel = Screen.tabs(activity).get(0);

        // Switching root leaves a single tab titled with the drawer item's text and checks item7
        // in the navigation menu.
        drawerItem(activity, app.getString(R.string.root_directory));
        // File.listRoots()[0] is the file system root of the machine running the tests.
        assertEquals(File.listRoots()[0], App.getPool().getState().rootFile);
        assertEquals(Collections.singletonList(app.getString(R.string.root_directory)), Screen.tabs(activity));
        assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertTrue(activity.getNavigationView().getMenu().findItem(R.id.item7).isChecked());
        // A tmp folder is expected under that root.
        assertTrue(Screen.shownRows(activity).contains("tmp"));

        drawerItem(activity, app.getString(R.string.storage));
        assertEquals(Environment.getExternalStorageDirectory(), App.getPool().getState().rootFile);
        assertEquals(Collections.singletonList(storageLabel), Screen.tabs(activity));
        assertTrue(activity.getNavigationView().getMenu().findItem(R.id.itemExStorage).isChecked());
        assertTrue(Screen.shownRows(activity).contains(dir.getName()));

        // Settings is started for a result, so the pending request is read with
        // getNextStartedActivityForResult.
        drawerItem(activity, app.getString(R.string.settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * The cast expects SettingsActivity to hold its PreferenceFragment in android.R.id.content.
     */
    private static PreferenceFragment prefs(Activity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks the preference with this key in the settings list. */
    private static void clickPref(Activity settings, String key) {
        // The list's items are the preferences themselves, and a Preference's toString begins with
        // its title, so the title picks the row through pick's startsWith.
        pick(prefs(settings).getView().findViewById(android.R.id.list), prefs(settings).findPreference(key).getTitle().toString());
    }

    /** Clicks the item of the list that shows this text. */
    private static void pick(ListView list, String item) {
        // Takes the first item whose toString starts with the text, so a short text can match a
        // longer item.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(item)) {
                // Clicks by adapter position with a null view, then lets the main looper run what
                // the click posted.
                list.performItemClick(null, i, i);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static void pickInDialog(String entry) {
        // Uses the latest dialog, which must be a framework AlertDialog showing a list.
        pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), entry);
    }

    @Test
    public void listSettingsReloadOpenListsOnReturn() throws Exception {
        // Hidden files are off by default, so the page shows 3 rows: the "Files" header, big.txt
        // and small.txt.
        make(dir, ".hidden.txt");
        make(dir, "big.txt", 100);
        make(dir, "small.txt", 1);
        // Kept as a controller so the main activity can be paused, restarted and resumed by hand
        // around the settings screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        open(activity, dir.getName());
        assertEquals(3, Screen.shownRows(activity).size());

        drawerItem(activity, app.getString(R.string.settings));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Main is paused and stopped, as happens when another screen covers it.
        main.pause().stop();
        // Settings is built from the exact intent main sent, so its result can be matched to the
        // request.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup();
        // Turns hidden files on, then opens the sort list, where Size is chosen.
        clickPref(screen.get(), "show_hiden");
        clickPref(screen.get(), "sort_by");
        pickInDialog("Size");
        for (int i = 0; i < 2; i++) { // Dark theme on and off: each switch recreates the screen
            forgetActivities();
            clickPref(screen.get(), "theme");
            // recreate() rebuilds the settings screen, and screen.get() afterwards returns the new
            // instance.
            screen.recreate();
        }
        forgetActivities();
        Activity settings = screen.get();
        // Finishing fixes the result code that main receives below.
        settings.finish();
        // Restart, then result, then resume follows the order in which Android delivers a result
        // to a stopped activity.
        main.restart();
        shadowOf(activity).receiveResult(request.intent, shadowOf(settings).getResultCode(), null);
        main.resume();

        // Hidden files now show and sort by size ascending: .hidden.txt (0 bytes), small.txt (1),
        // big.txt (100).
        Screen.waitFor(() -> Screen.rows(Screen.currentList(activity)).equals(
                Arrays.asList("Files", ".hidden.txt", "small.txt", "big.txt")));
    }

    @Test
    public void foldersLeftTogetherListAnewWhenOpenedAgain() throws Exception {
        // a holds a hidden file and a folder b, which holds another hidden file.
        File a = make(dir, "a");
        make(a, ".h.txt");
        make(make(a, "b"), ".h.txt");
        make(dir, "c");
        MainActivity activity = start();
        open(activity, dir.getName());
        open(activity, "a");
        open(activity, "b");
        // Two back presses step from b's page to dir's page.
        for (int i = 0; i < 2; i++) {
            activity.onBackPressed();
            idle(1000);
        }
        open(activity, "c"); // a and b leave the tabs at once
        // Hidden files are turned on while a and b are closed; commit writes the change at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_hiden", true).commit();
        // Back to dir's page before reopening.
        activity.onBackPressed();
        idle(1000);

        open(activity, "a");
        // The reopened pages list anew and now show the hidden files instead of the lists made
        // before the change.
        assertEquals(Arrays.asList("Folders", "b", "Files", ".h.txt"), Screen.shownRows(activity));
        open(activity, "b");
        assertEquals(Arrays.asList("Files", ".h.txt"), Screen.shownRows(activity));
    }

    /** AppCompat forgets the activities that a night mode change would recreate, which fails for earlier tests' ones. */
    private static void forgetActivities() {
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
    }

    @Test
    public void otherSettingsSwitchThemeRenameFieldMailAndShowVersion() throws Exception {
        make(dir, "note.txt");
        MainActivity activity = start();
        // Settings is started on its own while main stays up for the rename check.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("1.0", prefs(settings).findPreference("version").getSummary());

        // Without a mailto handler, this preference reports through a toast.
        clickPref(settings, "send_email");
        assertEquals(app.getString(R.string.not_found_app), ShadowToast.getTextOfLatestToast());
        install(Intent.ACTION_SENDTO, null, "mailto");
        clickPref(settings, "send_email");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(settings).getNextStartedActivity().getAction());

        // With this option the rename dialog fills in the whole name, extension included.
        clickPref(settings, "rename_setting");
        pickInDialog("Name with extension");
        open(activity, dir.getName());
        rowMenu(activity, "note.txt", app.getString(R.string.rename));
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.editText1);
        assertEquals("note.txt", name.getText().toString());

        forgetActivities();
        clickPref(settings, "theme");
        // One click on the theme preference turns night mode on.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        forgetActivities();
        // Night mode is global to AppCompat, so it is turned back off for the tests that follow in
        // the process.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void poolIsSavedOnStopAndRestoredOnNextStart() throws Exception {
        make(dir, "keep.txt");
        File[] gone = {make(dir, "a.txt"), make(dir, "b.txt")};
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        open(main.get(), dir.getName());
        // Long clicks put all three files in the selection, which the pool saves when main stops.
        for (String name : new String[]{"keep.txt", "a.txt", "b.txt"}) row(main.get(), name).performLongClick();
        List<String> tabs = Screen.tabs(main.get());
        // Stopping main starts saving the pool on another thread.
        main.pause().stop();
        // Joins every thread whose class is named PoolSaveThread, so the save is complete before
        // the files are deleted.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getSimpleName().equals("PoolSaveThread")) t.join();
        }
        for (File f : gone) f.delete();
        // The running app sees them go; the saved pool still holds them.
        Screen.waitFor(() -> App.getPool().getBufferFiles().getValue().size() == 1);

        app.onCreate(); // the next start of the process restores the pool
        // A new MainActivity shows the same tabs as before the stop.
        assertEquals(tabs, Screen.tabs(start()));
        // The restored selection drops the deleted a.txt and b.txt and keeps only keep.txt.
        assertEquals(Collections.singletonList(new File(dir, "keep.txt")), App.getPool().getBufferFiles().getValue());
    }

    @Test
    public void shownFolderReloadsOnChangesAndLeavesWhenDeleted() throws Exception {
        File sub = make(dir, "sub");
        File old = make(sub, "old.txt");
        MainActivity activity = start();
        open(activity, dir.getName());
        // sub is put in the selection, so deleting it later must also remove it from there.
        row(activity, "sub").performLongClick();
        open(activity, "sub");

        // Files created or deleted in sub reload its page without any tap.
        File created = make(sub, "new.txt");
        Screen.waitFor(() -> Screen.rows(Screen.currentList(activity)).contains("new.txt"));
        old.delete();
        Screen.waitFor(() -> !Screen.rows(Screen.currentList(activity)).contains("old.txt"));

        // Emptying and deleting sub closes its tab, leaving storage and dir, and takes sub out of
        // the selection.
        created.delete();
        sub.delete();
        Screen.waitFor(() -> Screen.tabs(activity).size() == 2);
        assertEquals(dir.getName(), Screen.tabs(activity).get(1));
        assertEquals(Collections.emptyList(), App.getPool().getBufferFiles().getValue());
    }

    @Test
    public void rowsShowCountsSizeDateAndHideHiddenInSortOrder() throws Exception {
        // box holds a folder, a file and a hidden file; the count leaves out the hidden one, so it
        // reads "Folders: 1, files: 1".
        File box = make(dir, "box");
        make(box, "x");
        make(box, "y.txt");
        make(box, ".h.txt");
        make(dir, "b.txt", 2048).setLastModified(1577966400000L); // 2020-01-02 12:00 UTC
        make(dir, "a.txt", 1);
        make(dir, ".secret.txt");
        // Sorted by name, so a.txt comes before b.txt.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sort_by", "name").commit();
        MainActivity activity = start();
        open(activity, dir.getName());

        // The hidden .secret.txt is not listed.
        assertEquals(Arrays.asList("Folders", "box", "Files", "a.txt", "b.txt"), Screen.shownRows(activity));
        // The folder's count is filled in later, so the test waits for it.
        Screen.waitFor(() -> "Folders: 1, files: 1".equals(text(row(activity, "box").findViewById(R.id.textView2))));
        View file = row(activity, "b.txt");
        // 2048 bytes show as 2.05 kB: 2048 / 1000 = 2.048, rounded to two decimals.
        assertEquals("2.05 kB", text(file.findViewById(R.id.textView2)));
        // The modified time is shown as a short month/day/year date.
        assertEquals("1/2/20", text(file.findViewById(R.id.textView3)));
    }

    @Test
    public void shortcutStartsMainScreenOnItsFolder() throws Exception {
        File target = make(dir, "target");
        make(target, "inside.txt");
        MainActivity activity = start();
        open(activity, dir.getName());
        // The menu item pins a shortcut, whose intent is then read back from ShortcutManager.
        rowMenu(activity, "target", app.getString(R.string.create_shortcut));
        Intent shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();

        // Started with that intent, the main screen opens with a single tab on target.
        MainActivity started = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        assertEquals(Collections.singletonList("target"), Screen.tabs(started));
        assertEquals(Arrays.asList("Files", "inside.txt"), Screen.shownRows(started));
    }
}
