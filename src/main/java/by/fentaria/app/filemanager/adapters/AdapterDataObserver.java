/*
 * Relays data changes from the wrapped list adapter to its HeaderListAdapter. The header list
 * reports no rows while the wrapped adapter is empty or invalidated, so headers never show without
 * items.
 */
package by.fentaria.app.filemanager.adapters;

import android.database.DataSetObserver;

class AdapterDataObserver extends DataSetObserver {
    final HeaderListAdapter adapter;

    AdapterDataObserver(HeaderListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.enabled = !adapter.wrapped.isEmpty();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        adapter.enabled = false;
        adapter.notifyDataSetInvalidated();
    }
}
