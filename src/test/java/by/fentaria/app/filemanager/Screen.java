/*
 * Static helpers shared by the tests: waitFor polls a condition while running the main looper, and
 * the rest find the current pager page's FileListFragment by tag and read its rows or the tab
 * titles. shownRows combines the two, waiting for the page's progress bar to disappear before
 * laying out and reading the list.
 */
package by.fentaria.app.filemanager;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import by.fentaria.app.filemanager.filelist.FileListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers that read the screen as a user sees it and let background tasks finish.
 */
final class Screen {

    /** Runs the main looper until the condition holds, giving background threads time. */
    static void waitFor(BooleanSupplier condition) {
        // Up to 300 rounds of 10 ms, about three seconds, before failing. Each round first runs
        // queued main-thread work, where background results are delivered.
        for (int i = 0; i < 300; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    /** The list of the page on screen. */
    static RecyclerView currentList(MainActivity activity) {
        // The fragment is looked up by "f" plus the adapter's item id for the current page.
        String tag = "f" + activity.adapter.getItemId(activity.pager.getCurrentItem());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return ((FileListFragment) fragment).getView().findViewById(R.id.recyclerView);
    }

    /** The name text of each row that the list shows, headers included. */
    static List<String> rows(RecyclerView list) {
        // Measuring and laying out by hand at 480 by 4000 makes the RecyclerView bind its rows
        // now. Only bound children are read, so rows past 4000 px would be missed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textView1);
            names.add(name.getText().toString());
        }
        return names;
    }

    /** Rows of the page on screen once its listing has loaded. */
    static List<String> shownRows(MainActivity activity) {
        waitFor(() -> {
            View page = pageView(activity);
            // The page view is null until the fragment exists. A GONE progress bar means the
            // listing has loaded.
            return page != null && page.findViewById(R.id.progressBar).getVisibility() == View.GONE;
        });
        return rows(currentList(activity));
    }

    private static View pageView(MainActivity activity) {
        String tag = "f" + activity.adapter.getItemId(activity.pager.getCurrentItem());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getView();
    }

    /** The titles of the tabs. */
    static List<String> tabs(MainActivity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(tabLayout.getTabAt(i).getText().toString());
        }
        return titles;
    }
}
