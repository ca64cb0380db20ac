/*
 * ViewPager2 adapter with one FileListFragment page per folder in the shared folder stack. Page 0
 * is titled with the state label and the other pages with their folder names. Page ids are the
 * folders' hash codes, and containsItem checks against the same ids so fragments of folders still
 * on the stack are kept. The adapter only sees a changed stack after refresh is called.
 */
package by.fentaria.app.filemanager.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import by.fentaria.app.filemanager.App;
import by.fentaria.app.filemanager.filelist.FileListFragment;

import java.io.File;
import java.util.List;

public class FileListAdapter extends FragmentStateAdapter {
    private List<File> files;

    public FileListAdapter(FragmentActivity activity) {
        super(activity);
        files = App.getPool().getStackFiles().getValue();
    }

    @Override
    public long getItemId(int position) {
        return files == null ? RecyclerView.NO_ID : files.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public Fragment createFragment(int position) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle(2);
        args.putInt("arg_position", position);
        // Each page receives its position and its folder as fragment arguments.
        args.putSerializable("arg_file", files.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    public CharSequence getPageTitle(int position) {
        if (position == 0) return App.getPool().getState().label;
        return files.get(position).getName();
    }

    @Override
    public boolean containsItem(long itemId) {
        if (files == null) return false;
        for (File file : files) {
            // Compares against the same hashCode-based ids that getItemId hands out.
            if (file.hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }

    public void refresh(ViewPager2 pager) {
        files = App.getPool().getStackFiles().getValue();
        // The current page is pulled back to the last page before notifying. For example, if the
        // stack shrinks from 4 folders to 2 while page 3 is shown, page 1 becomes current.
        if (pager.getCurrentItem() >= getItemCount())
            pager.setCurrentItem(getItemCount() - 1, false);
        notifyDataSetChanged();
    }
}
