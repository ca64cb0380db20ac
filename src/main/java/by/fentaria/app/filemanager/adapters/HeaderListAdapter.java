/*
 * Wraps a ListAdapter and inserts header rows at fixed positions. setHeaders turns each header's
 * position in the wrapped list into a position in the combined list. Every adapter call then
 * either answers for a header or maps the position back with toWrappedPosition and delegates. An
 * AdapterDataObserver on the wrapped adapter keeps the enabled flag in step, and a disabled
 * adapter reports zero rows.
 */
package by.fentaria.app.filemanager.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import by.fentaria.app.filemanager.R;

import java.util.Arrays;

/**
 * An extension to the {@link ListAdapter} that can put headers to the fixed positions.
 */

public class HeaderListAdapter extends BaseAdapter {

    /**
     * Keyed by combined-list position. SparseArray keeps its keys ascending, which lets
     * toWrappedPosition stop at the first header past the position.
     */
    private final SparseArray<Header> headerMap = new SparseArray<>();
    final ListAdapter wrapped;
    private int headerLayout;
    private int headerTextId;
    /**
     * The data observer clears this when the wrapped adapter is empty or invalidated.
     */
    boolean enabled = true;
    private final LayoutInflater inflater;

    public HeaderListAdapter(Context context, ListAdapter wrapped) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.wrapped = wrapped;
        this.wrapped.registerDataSetObserver(new AdapterDataObserver(this));
    }

    public int toWrappedPosition(int position) {
        if (isHeader(position)) {
            return AdapterView.INVALID_POSITION;
        }

        // Subtracts one for each header at or before the position. For example, with headers at 0
        // and 4, position 5 maps to 5 - 2 = 3 and position 1 maps to 0.
        int headersCount = 0;
        for (int i = 0; i < headerMap.size(); i++) {
            Header h = headerMap.valueAt(i);
            if (h.position <= position) {
                headersCount--;
            } else {
                break;
            }
        }
        return position + headersCount;
    }

    @Override
    public int getCount() {
        // While disabled, the list shows nothing, headers included.
        return enabled ? wrapped.getCount() + headerMap.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (isHeader(position)) {
            return headerMap.get(position);
        }
        return wrapped.getItem(toWrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        if (isHeader(position)) {
            // Header ids count down from Integer.MAX_VALUE by each header's index in the map, so
            // the first header gets MAX_VALUE itself.
            int index = headerMap.indexOfKey(position);
            return Integer.MAX_VALUE - index; // hope for no conflicts
        }
        return wrapped.getItemId(toWrappedPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // All headers share one extra view type placed after every wrapped type.
            return getViewTypeCount() - 1;
        }
        return wrapped.getItemViewType(toWrappedPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isHeader(position)) {
            if (convertView == null) {
                // Recycled views come from the header view type, so a non-null convertView already
                // has the header layout.
                convertView = inflater.inflate(headerLayout, parent, false);
            }
            bindHeader(convertView, position, headerMap.get(position));
            return convertView;
        } else {
            return wrapped.getView(toWrappedPosition(position), convertView, parent);
        }
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are never enabled, and other rows defer to the wrapped adapter.
        return !isHeader(position) && wrapped.isEnabled(toWrappedPosition(position));
    }

    public void setHeaders(int layout, int textId, Header... headers) {
        headerMap.clear();
        headerLayout = layout;
        headerTextId = textId;
        // Sorting by raw position makes the shift grow in list order. For example, raw positions 0
        // and 3 become 0 and 4, because the first header pushes everything after it down by one.
        Arrays.sort(headers, (o1, o2) -> Integer.compare(o1.rawPosition, o2.rawPosition));

        int headerShift = 0;
        for (Header h : headers) {
            h.position = h.rawPosition + headerShift++;
            headerMap.append(h.position, h);
        }

        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        return headerMap.get(position) != null;
    }

    protected void bindHeader(View headerView, int position, Header header) {
        TextView textView;
        // A text id of 0 means the header layout itself is the TextView.
        if (headerTextId == 0) {
            textView = (TextView) headerView;
        } else {
            textView = headerView.findViewById(headerTextId);
        }
        textView.setText(headerMap.get(position).title);

        View divider = headerView.findViewById(R.id.group_divider);
        if (divider != null) {
            // The divider is hidden only for a header at the very top of the list.
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Always false because header rows are disabled.
        return false;
    }

    public static class Header {
        /**
         * rawPosition is the index in the wrapped list that the header goes before, and setHeaders
         * computes position from it.
         */
        final int rawPosition;
        int position;
        final CharSequence title;

        public Header(int pos, CharSequence title) {
            this.rawPosition = pos;
            this.title = title;
        }
    }
}
