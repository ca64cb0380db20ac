/*
 * Counts the visible folders and files in the owner's current folder off the main thread and
 * formats them with info_folder_format, folders first. The result is handed back to the owner on
 * the main thread. AsyncTask skips onPostExecute for a cancelled task, so a replaced count does
 * not overwrite newer text.
 */
package by.fentaria.app.filemanager.views;

import android.os.AsyncTask;

import by.fentaria.app.filemanager.App;
import by.fentaria.app.filemanager.R;
import by.fentaria.app.filemanager.utils.FileUtils;

class FolderInfoTask extends AsyncTask<Void, Void, String> {
    final FolderInfoLoader owner;

    FolderInfoTask(FolderInfoLoader owner) {
        this.owner = owner;
    }

    @Override
    protected String doInBackground(Void... v) {
        // The folder is read from the owner when the task runs, not when it was created.
        int[] count = FileUtils.countDirsAndFiles(owner.file);
        return App.getAppContext().getString(R.string.info_folder_format, count[0], count[1]);
    }

    @Override
    protected void onPostExecute(String result) {
        owner.countText = result;
        owner.updateView();
    }
}
