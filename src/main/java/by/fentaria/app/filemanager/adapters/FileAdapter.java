/*
 * RecyclerView adapter for one folder's listing. The list holds real files plus the two
 * ListHeaders sentinel objects, which are recognised by identity and drawn with a separate header
 * layout. File rows show name, icon, size or folder info, and modified time, and they mark files
 * that are in the shared buffer. Clicks reach the FileActionsDelegate through the file tagged on
 * each clickable view. Each change to the observed buffer redraws every row.
 */
package by.fentaria.app.filemanager.adapters;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.LOLLIPOP;

import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import by.fentaria.app.filemanager.App;
import by.fentaria.app.filemanager.ListHeaders;
import by.fentaria.app.filemanager.R;
import by.fentaria.app.filemanager.utils.IconUtils;
import by.fentaria.app.filemanager.views.FolderInfoLoader;

import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    private final FileActionsDelegate actions;
    private List<File> files = new ArrayList<>();
    /**
     * Set by the buffer observer, and read by onBindViewHolder for every file row.
     */
    private List<File> bufferFiles;

    public FileAdapter(FileActionsDelegate actions, LifecycleOwner lifecycleOwner) {
        this.actions = actions;
        App.getPool().getBufferFiles().observe(lifecycleOwner, newFiles -> {
            bufferFiles = newFiles;
            notifyDataSetChanged();
        });
        // Ids are File hash codes, so a row keeps its id when setFiles supplies a new list with
        // the same paths.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return files.get(position).hashCode();
    }

    public void setFiles(List<File> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FileAdapter.FileViewHolder holder, int position) {
        File file = files.get(position);

        // Header sentinels are compared by reference. Their holders only have a name view, so
        // binding stops here.
        if (file == ListHeaders.FOLDERS_HEADER) {
            holder.name.setText(R.string.folders);
            return;
        } else if (file == ListHeaders.FILES_HEADER) {
            holder.name.setText(R.string.files);
            return;
        }

        holder.name.setText(file.getName());
        IconUtils.loadIcon(file, holder.icon);
        if (file.isDirectory()) {
            // Folders get their size text through FolderInfoLoader. A file row detaches it first
            // because a recycled holder may have shown a folder before.
            FolderInfoLoader.attach(holder.size, file);
        } else {
            FolderInfoLoader.detach(holder.size);
            holder.size.setText(Formatter.formatFileSize(App.getAppContext(), file.length()));
        }
        // formatSameDayTime shows only the time for a file modified today, and only the date
        // otherwise.
        holder.date.setText(DateUtils.formatSameDayTime(file.lastModified(), System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT));

        // The same file tag on the menu, the icon and the row lets FileActionsDelegate find the
        // file from whichever view was clicked.
        holder.menu.setTag(R.id.tag_file, file);
        holder.icon.setTag(R.id.tag_file, file);
        holder.itemView.setTag(R.id.tag_file, file);

        holder.card.setChecked(bufferFiles.contains(file));
        // On Lollipop and later the check mark is switched through its activated state, while
        // older versions just show or hide it.
        if (SDK_INT >= LOLLIPOP) {
            holder.check.setActivated(bufferFiles.contains(file));
        } else {
            holder.check.setVisibility(bufferFiles.contains(file) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int res;
        // View type 0 is a file row and 1 is a header, matching getItemViewType.
        if (viewType == 0) res = R.layout.item_list_file;
        else res = R.layout.item_list_file_header;

        Log.d("rom", "onCreateViewHolder: " + viewType + " res=" + res);
        View v = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
        return new FileViewHolder(v, actions, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        File file = files.get(position);
        // Only the two sentinel instances count as headers, so an equal File is still a file row.
        if (file == ListHeaders.FOLDERS_HEADER || file == ListHeaders.FILES_HEADER) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        TextView size;
        TextView date;
        ImageView menu;
        ImageView icon;
        ImageView check;
        MaterialCardView card;

        FileViewHolder(View view, FileActionsDelegate actions, int viewType) {

            super(view);

            name = view.findViewById(R.id.textView1);
            // Header holders stop after the name view, leaving every other field null.
            if (viewType == 1) { //separator
                return;
            }
            // The root of the file row layout is a MaterialCardView.
            card = (MaterialCardView) itemView;

            size = view.findViewById(R.id.textView2);
            date = view.findViewById(R.id.textView3);
            icon = view.findViewById(R.id.imageView1);
            check = view.findViewById(R.id.check);
            menu = view.findViewById(R.id.imageView2);
            icon.setOnClickListener(actions);
            menu.setOnClickListener(actions);
            view.setOnClickListener(actions);
            view.setOnLongClickListener(actions);

            // On Lollipop and later the check starts shrunk to zero and fully transparent. Older
            // versions rely on visibility set in onBindViewHolder.
            if (SDK_INT >= LOLLIPOP) {
                check.setScaleX(0);
                check.setScaleY(0);
                check.setAlpha(0F);
            }

            // The check view is stored under R.id.tag_check on both the icon and the row.
            icon.setTag(R.id.tag_check, check);
            view.setTag(R.id.tag_check, check);
        }
    }
}
