/*
 * ArrayAdapter for a plain list of files. It keeps the default TextView row and its text from
 * ArrayAdapter, which uses File.toString, and adds a left-side icon that IconUtils picks for each
 * file.
 */
package by.fentaria.app.filemanager.objects;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import by.fentaria.app.filemanager.utils.IconUtils;

import java.io.File;
import java.util.List;

final class FileAdapter extends ArrayAdapter<File> {
    FileAdapter(Context context, int textViewResourceId, List<File> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the row view returned by ArrayAdapter to be a TextView, which holds
        // when textViewResourceId is a layout whose root is a TextView.
        final TextView v = (TextView) super.getView(position, convertView, parent);
        v.setCompoundDrawablesWithIntrinsicBounds(IconUtils.getIcon(getContext(), getItem(position)), null, null, null);
        return v;
    }
}
