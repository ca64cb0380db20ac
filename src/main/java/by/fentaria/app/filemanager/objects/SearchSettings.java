/*
 * Holds the name-search options read by FileSearch. They are stored by Java serialization in the
 * file "SearchSettings" in the app's files directory.
 */
package by.fentaria.app.filemanager.objects;

import by.fentaria.app.filemanager.App;
import by.fentaria.app.filemanager.utils.FileUtils;

import java.io.File;
import java.io.Serializable;

public class SearchSettings implements Serializable {
    public boolean ignoreCase = true;
    public boolean includeExtension = true;
    public boolean includeHidden = false;
    // 0 - any, 1 - files only, 2 - directories only
    public int fileType = 0;
    // 0 - contains, 1 - starts with, 2 - ends with
    public int matchMode = 0;

    public static SearchSettings load() {
        SearchSettings settings = FileUtils.readSerializable(SearchSettings.class, new File(App.getContext().getFilesDir(),
                "SearchSettings"));
        // When nothing can be read, the defaults apply: ignore case, compare full names, skip
        // hidden entries, any type, contains.
        if (settings == null)
            settings = new SearchSettings();
        return settings;
    }

    public void save() {
        FileUtils.writeSerializable(this, new File(App.getContext().getFilesDir(), "SearchSettings"));
    }

}
