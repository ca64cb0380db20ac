/*
 * Supplies the action groups for the buffer action view in search and carries out the chosen
 * action. The first group offers the buffer actions for the selected files, and the second offers
 * select-all for the search results.
 */
package by.fentaria.app.filemanager;

import by.fentaria.app.filemanager.objects.FileAction;
import by.fentaria.app.filemanager.views.BufferActionView;

class SearchBufferActionListener implements BufferActionView.BufferSource {
    final SearchActivity activity;

    SearchBufferActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public BufferActionView.BufferGroup[] getGroups() {
        return new BufferActionView.BufferGroup[]
                {new BufferActionView.BufferGroup(activity.getString(R.string.selected_files), FileAction.bufferMenu),
                        new BufferActionView.BufferGroup(activity.getString(R.string.search), new FileAction(R.string.select_all, FileAction.ActionType.SELECT_ALL))};
    }

    @Override
    public void onActionSelected(FileAction action) {
        // Select-all adds every search result to the buffer. Any other action runs on the files
        // currently in the buffer, with both extra arguments null.
        if (action.getAction() == FileAction.ActionType.SELECT_ALL) {
            App.getPool().addToBuffer(activity.foundFiles);
        } else {
            FileAction.performItemAction(activity, action, null, null, App.getPool().getBufferFiles().getValue());
        }
    }
}
