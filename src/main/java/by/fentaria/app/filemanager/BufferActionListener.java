package by.fentaria.app.filemanager;

import by.fentaria.app.filemanager.objects.FileAction;
import by.fentaria.app.filemanager.views.BufferActionView;

class BufferActionListener implements BufferActionView.BufferSource {
    final MainActivity activity;

    BufferActionListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Two groups: buffer actions for the selected files, and transfers into the current folder.
     */
    @Override
    public BufferActionView.BufferGroup[] getGroups() {
        return new BufferActionView.BufferGroup[]
                {new BufferActionView.BufferGroup(activity.getString(R.string.selected_files), FileAction.bufferMenu),
                        new BufferActionView.BufferGroup(activity.getString(R.string.current_folder), FileAction.transferMenu)};
    }

    @Override
    public void onActionSelected(FileAction action) {
        int position = activity.pager.getCurrentItem();
        FileAction.performItemAction(activity, action, activity.getCurrentFile(),
                activity.adapter.getPageTitle(position).toString(), App.getPool().getBufferFiles().getValue());
    }
}
