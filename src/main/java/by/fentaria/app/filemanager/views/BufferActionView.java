/*
 * A toolbar text view that shows how many files are in the app's buffer and opens a drop-down of
 * grouped FileAction entries. bind must run after construction and before any click. It stores the
 * source and menu item, observes the buffer LiveData, builds a sectioned adapter from the source's
 * groups, and sizes the popup. A click shows the popup, and choosing an entry hands the FileAction
 * to the source and closes the popup.
 */
package by.fentaria.app.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;

import androidx.appcompat.content.res.AppCompatResources;
import by.fentaria.app.filemanager.App;
import by.fentaria.app.filemanager.R;
import by.fentaria.app.filemanager.adapters.HeaderListAdapter;
import by.fentaria.app.filemanager.objects.FileAction;
import by.fentaria.app.filemanager.utils.PopupUtils;
import by.fentaria.lib.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BufferActionView extends AppCompatTextView implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The popup and its rows use AppTheme, independent of the theme of the hosting context.
     */
    private ContextThemeWrapper popupContext;
    private ListPopupWindow popupWindow;
    private BufferSource bufferSource;
    private MenuItem menuItem;

    public BufferActionView(Context context) {
        this(context, null);
    }

    public BufferActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BufferActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void bind(@NonNull MenuItem menuItem, @NonNull BufferSource source, LifecycleOwner owner) {
        this.bufferSource = source;
        this.menuItem = menuItem;
        // The observation follows the owner's lifecycle. Each change sets the count text and hides
        // the menu item while the buffer is empty.
        App.getPool().getBufferFiles().observe(owner, files -> updateCount(files.size()));
        ListAdapter listAdapter = buildAdapter();
        popupWindow.setAdapter(listAdapter);
        popupWindow.setVerticalOffset(AppUtils.dipToPixelsInt(8.0F));
        int width = PopupUtils.measureContentWidth(listAdapter);
        // The popup width is the widest row (at least 150dp) plus 16dp.
        popupWindow.setContentWidth(width + AppUtils.dipToPixelsInt(16.0F));
    }

    @Override
    public void onClick(View v) {
        popupWindow.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is in the sectioned adapter's numbering, which includes headers, so the
        // item is looked up through parent rather than by index into the action list.
        bufferSource.onActionSelected((FileAction) parent.getItemAtPosition(position));
        popupWindow.dismiss();
    }

    @NonNull
    private ListAdapter buildAdapter() {
        // The groups' actions are joined in group order into one flat list, which the sectioned
        // adapter then splits under group names.
        final List<FileAction> fileActions = new ArrayList<>();
        // This records the flat-list index where each group begins. Groups of 2 and 3 actions give
        // [0, 2, 5], so headers go at 0 and 2.
        final List<Integer> groupStarts = new ArrayList<>();
        groupStarts.add(0);
        for (BufferGroup group : bufferSource.getGroups()) {
            Collections.addAll(fileActions, group.actions);
            groupStarts.add(fileActions.size());
        }

        // getGroups is called several times, so the source must return the same groups on each
        // call for the headers to line up.
        HeaderListAdapter.Header[] subheaderItems = new HeaderListAdapter.Header[bufferSource.getGroups().length];
        for (int i = 0; i < subheaderItems.length; i++) {
            subheaderItems[i] = new HeaderListAdapter.Header(groupStarts.get(i), bufferSource.getGroups()[i].name);
        }

        // Each row shows the action's toString in text1.
        ArrayAdapter<FileAction> listAdapter = new ArrayAdapter<>(popupContext, R.layout.item_list_popup, android.R.id.text1, fileActions);
        HeaderListAdapter adapter = new HeaderListAdapter(popupContext, listAdapter);
        adapter.setHeaders(R.layout.item_list_subheader, android.R.id.text1, subheaderItems);
        return adapter;
    }

    private void updateCount(int count) {
        setText(String.valueOf(count));
        if (menuItem != null)
            menuItem.setVisible(count > 0);
    }

    private void init() {
        // In the layout editor preview, no icons, listener or popup are created.
        if (isInEditMode()) {
            return;
        }

        // A checkbox icon is set on the left and a drop-down arrow on the right.
        setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.vector_checkbox_marked_outline),
                null, AppCompatResources.getDrawable(getContext(), R.drawable.vector_menu_down), null);

        setOnClickListener(this);
        popupContext = new ContextThemeWrapper(getContext(), R.style.AppTheme);
        popupWindow = new ListPopupWindow(popupContext);
        popupWindow.setAnchorView(this);
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(this);
    }


    /**
     * A named section of actions. Its fields are package-private and read by buildAdapter.
     */
    public static class BufferGroup {
        final String name;
        final FileAction[] actions;

        public BufferGroup(String name, FileAction... actions) {
            this.name = name;
            this.actions = actions;
        }
    }

    /**
     * Supplies the action groups and receives the action the user picked.
     */
    public interface BufferSource {
        BufferGroup[] getGroups();

        void onActionSelected(FileAction item);
    }
}
