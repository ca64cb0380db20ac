/*
 * Popup helpers: a string-titled PopupMenu that reports clicks by index through an AdapterView
 * listener, and a width measurement for popups that hold a ListAdapter. measureContentWidth
 * inflates every adapter row to find the widest one.
 */
package by.fentaria.app.filemanager.utils;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;

import by.fentaria.lib.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupUtils {
    public static <T> void showPopupMenu(@NonNull T[] items, @NonNull View view, @NonNull AdapterView.OnItemClickListener listener) {
        PopupMenu menu = new PopupMenu(view.getContext(), view);
        Menu m = menu.getMenu();
        List<MenuItem> arr = new ArrayList<>();
        // Each item's toString becomes a title, and the created MenuItems are kept in the same
        // order so a click can be mapped back to its array index.
        for (T item : items) {
            arr.add(m.add(item.toString()));
        }
        menu.setOnMenuItemClickListener(menuItem -> {
            int pos = arr.indexOf(menuItem);
            // The listener receives null for both parent and view; position and id both carry the
            // array index.
            listener.onItemClick(null, null, pos, pos);
            return true;
        });

        menu.show();
    }

    public static int measureContentWidth(@NonNull ListAdapter listAdapter) {
        final int measureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // The width starts at 150dp, so the result is never narrower than that, even for an empty
        // adapter.
        int maxWidth = AppUtils.dipToPixelsInt(150.0F);
        try {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // A fresh row is inflated for each position with no convertView or parent. Calling
                // layout gives it bounds, so getWidth equals the measured width.
                View itemView = listAdapter.getView(i, null, null);
                itemView.measure(measureSpec, measureSpec);

                itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());

                maxWidth = Math.max(maxWidth, itemView.getWidth());
            }
        } catch (Exception e) {
            // Measuring stops at the first failing item; the widest width so far is returned.
        }
        return maxWidth;
    }
}
