/*
 * RecyclerView adapter for the buffer dialog. It mirrors the shared buffer list and shows each
 * file with its icon and a remove button. A remove click takes that file out of the buffer, and
 * the shown list only changes through the buffer observer.
 */
package by.fentaria.app.filemanager.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import by.fentaria.app.filemanager.App;
import by.fentaria.app.filemanager.R;
import by.fentaria.app.filemanager.utils.IconUtils;

import java.io.File;
import java.util.List;

public class BufferAdapter extends RecyclerView.Adapter<BufferAdapter.BufferViewHolder> implements View.OnClickListener {

    private List<File> files;

    public BufferAdapter(final DialogFragment dialog) {
        // Stable ids come from each File's hashCode, which java.io.File derives from its path.
        setHasStableIds(true);

        // Observes the buffer for as long as the dialog lives, and the whole list is replaced on
        // each update. An empty buffer dismisses the dialog instead of redrawing.
        App.getPool().getBufferFiles().observe(dialog, newFiles -> {
            files = newFiles;
            if (files.isEmpty()) dialog.dismiss();
            else notifyDataSetChanged();
        });
    }

    @Override
    public void onClick(View v) {
        // onBindViewHolder tags the button with its file, so the click needs no position lookup.
        File file = (File) v.getTag();
        App.getPool().removeFromBuffer(file);
    }

    @Override
    public BufferViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_buffer, parent, false);
        return new BufferViewHolder(itemView, this);
    }

    @Override
    public long getItemId(int position) {
        File file = files.get(position);
        // Equal paths give equal ids, so a file keeps its id when the whole list is replaced.
        return file.hashCode();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(BufferViewHolder holder, int position) {
        File file = files.get(position);
        holder.text.setText(file.toString());
        holder.removeButton.setTag(file);
        // The file icon goes in the text view's left drawable slot, at its intrinsic size.
        holder.text.setCompoundDrawablesWithIntrinsicBounds(IconUtils.getIcon(holder.itemView.getContext(), file), null, null, null);
    }

    static class BufferViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageButton removeButton;

        /**
         * One listener, the adapter itself, serves every remove button.
         */
        BufferViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
            removeButton = itemView.findViewById(R.id.imageButton1);
            removeButton.setOnClickListener(listener);
        }
    }
}
