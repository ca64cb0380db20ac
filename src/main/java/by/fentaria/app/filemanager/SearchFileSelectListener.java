/*
 * Replaces the default folder opening for search results: the folder is added to the stack after
 * the search base path, and the search activity closes.
 */
package by.fentaria.app.filemanager;

import androidx.fragment.app.FragmentActivity;

import by.fentaria.app.filemanager.adapters.FileActionsDelegate;

import java.io.File;

class SearchFileSelectListener extends FileActionsDelegate {
    final SearchActivity activity;

    SearchFileSelectListener(SearchActivity activity, FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        this.activity = activity;
    }

    @Override
    public void openFolder(File folder) {
        App.getPool().addPathToEndStackFiles(activity.basePath, folder);
        activity.finish();
    }
}
