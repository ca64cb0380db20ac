/*
 * Static helpers for a file browser: listing a folder in the user's chosen order, mapping files to
 * MIME types and shareable URIs, opening them in other apps, saving objects with Java
 * serialization, and picking non-clashing names. listSortedFiles goes through listVisibleFiles and
 * getSortComparator, and both read the default SharedPreferences ("show_hiden", "sort_by") on
 * every call. A listing therefore follows the current settings, and the sorted result gets
 * ListHeaders markers spliced in. openFile resolves a MIME type through getMimeType and falls back
 * to getFileUri when launching with a plain file URI fails.
 */
package by.fentaria.app.filemanager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import by.fentaria.app.filemanager.App;
import by.fentaria.app.filemanager.ListHeaders;
import by.fentaria.app.filemanager.R;
import by.fentaria.lib.util.AppUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.log.Logger;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.comparator.DirectoryFileComparator;
import org.apache.commons.io.comparator.ExtensionFileComparator;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.io.comparator.SizeFileComparator;

public class FileUtils {
    /**
     * Used when hidden files are switched off: it drops hidden entries and any the process cannot
     * read.
     */
    public static final FileFilter visibleFilter = file -> !file.isHidden() && file.canRead();

    @NonNull
    public static String getMimeType(@NonNull String path) {
        String ext = FilenameUtils.getExtension(path);
        if (ext == null) {
            return "";
        }
        // The extension is lowercased first, so "photo.JPG" and "photo.jpg" map to the same type.
        // An unknown extension gives "" instead of null, so callers can call startsWith on the
        // result directly.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        return mimeType == null ? "" : mimeType;
    }

    @NonNull
    public static List<File> getAncestors(@NonNull File path) {
        // Builds the chain from the root down. For a directory /a/b the result is [/, /a, /a/b].
        // For a file /a/b.txt the file itself is left out, giving [/, /a]. Each parent is inserted
        // at index 0, which is what puts the root first.
        List<File> list = new ArrayList<>();
        if (path.isDirectory()) {
            list.add(path);
        }
        File parent;
        while ((parent = path.getParentFile()) != null) {
            list.add(0, parent);
            path = parent;
        }
        return list;
    }

    @NonNull
    public static String getMimeType(@NonNull File path) {
        return getMimeType(path.getName());
    }

    @NonNull
    public static Uri getFileUri(@NonNull File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        } else {
            Context context = App.getAppContext();
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
    }

    @NonNull
    public static List<File> listSortedFiles(@NonNull File directory) {
        File[] files = FileUtils.listVisibleFiles(directory);

        // listFiles returns null for a path that is not a readable directory; that case yields an
        // empty list.
        if (files == null) {
            return Collections.emptyList();
        }
        Comparator<File> comparator = getSortComparator();

        // If sorting throws, the list comes back in listing order with no headers, because header
        // placement relies on folders coming first.
        boolean hasException = false;
        List<File> arr = new ArrayList<>(Arrays.asList(files));
        try {
            Collections.sort(arr, comparator);

        } catch (Exception e) {
            e.printStackTrace();
            hasException = true;
        }

        // Every comparator built by getSortComparator puts folders first. When the first entry is
        // a folder, FOLDERS_HEADER goes at index 0, and the scan starts at index 2 (header at 0,
        // first folder at 1) to place FILES_HEADER before the first file. For example, [dirA,
        // dirB, f1] becomes [FOLDERS, dirA, dirB, FILES, f1]. A listing with only folders gets no
        // files header.
        if (!arr.isEmpty() && !hasException) {
            if (arr.get(0).isDirectory()) {
                arr.add(0, ListHeaders.FOLDERS_HEADER);
                for (int i = 2; i < arr.size(); i++) {
                    if (!arr.get(i).isDirectory()) {
                        arr.add(i, ListHeaders.FILES_HEADER);
                        break;
                    }
                }
            } else {
                arr.add(0, ListHeaders.FILES_HEADER);
            }
        }
        return arr;
    }

    @Nullable
    public static File[] listVisibleFiles(@NonNull File file) {
        Context context = App.getContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // When the setting is on, nothing is filtered, so hidden and unreadable entries are listed
        // too.
        return sp.getBoolean("show_hiden", false) ? file.listFiles() : file.listFiles(visibleFilter);
    }

    public static boolean isPreviewable(@NonNull File file) {
        if (file.isDirectory()) {
            return false;
        }
        String mimeType = getMimeType(file);
        // This is a prefix match, so "image/png" and "text/plain" qualify, while an unknown type
        // ("") does not.
        return mimeType.startsWith("image") || mimeType.startsWith("text");
    }

    public static boolean openFile(Context context, File file) {
        return openFile(context, file, getMimeType(file));
    }

    @Nullable
    private static Comparator<File> getSortComparator() {
        Context context = App.getContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String sort = sp.getString("sort_by", "none");
        switch (sort) {
            case "none":
                return DirectoryFileComparator.DIRECTORY_COMPARATOR;
            case "name":
                return new CompositeFileComparator(DirectoryFileComparator.DIRECTORY_COMPARATOR, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
            case "type":
                return new CompositeFileComparator(DirectoryFileComparator.DIRECTORY_COMPARATOR, ExtensionFileComparator.EXTENSION_INSENSITIVE_COMPARATOR);
            case "last_modified":
                return new CompositeFileComparator(DirectoryFileComparator.DIRECTORY_COMPARATOR, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
            case "size":
                return new CompositeFileComparator(DirectoryFileComparator.DIRECTORY_COMPARATOR, SizeFileComparator.SIZE_COMPARATOR);
        }
        return null;
    }

    public static boolean openFile(Context context, File file, String mimeType) {
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*";
        }
        openIntent.setDataAndType(Uri.fromFile(file), mimeType);
        // The chooser is only started if some app can handle the intent; otherwise a "not found"
        // message is shown and false is returned.
        if (AppUtils.canResolveIntent(openIntent, context)) {
            try {
                context.startActivity(Intent.createChooser(openIntent, null));
            } catch (Exception e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    openIntent.setDataAndType(getFileUri(file), mimeType);
                    openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(openIntent, null));
                }
            }
            return true;
        }

        AppUtils.showMessage(context, R.string.not_found_app, Toast.LENGTH_SHORT);
        return false;
    }

    public static boolean isStorageFixed() {
        return !Environment.isExternalStorageRemovable();
    }

    @NonNull
    public static int[] countDirsAndFiles(@NonNull File file) {
        // It uses the same visibility rule as the listing, so the counts match what is shown. The
        // result is {folders, files}, and {0, 0} when the folder cannot be listed.
        File[] list = listVisibleFiles(file);
        int folders = 0;
        int files = 0;
        if (list != null) {
            for (File f : list) {
                if (f.isDirectory()) {
                    folders++;
                } else {
                    files++;
                }
            }
        }
        return new int[]{folders, files};
    }

    @Nullable
    public static <E extends Serializable> E readSerializable(Class<E> cls, File file) {
        // A missing file, a corrupt stream or an unknown class is logged and yields null. The cast
        // is unchecked, so a type mismatch only surfaces where the caller uses the result.
        try (FileInputStream in = new FileInputStream(file); ObjectInputStream ois = new ObjectInputStream(in)) {
            return (E) ois.readObject();
        } catch (Exception ex) {
            Logger.StaticLogger.error(ex, false);
        }
        return null;
    }

    public static void writeSerializable(Serializable o, File file) {
        // Any existing file is overwritten. IOExceptions are logged, not thrown, so callers cannot
        // tell whether the write succeeded.
        try (FileOutputStream out = new FileOutputStream(file); ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(o);
        } catch (IOException ex) {
            Logger.StaticLogger.error(ex, false);
        }
    }

    @NonNull
    public static String getUniqueName(@NonNull String fileName, @NonNull List<String> nameList) {
        Logger.StaticLogger.verbose("getNewUniqueName");
        int i = 0;
        String name = FilenameUtils.getBaseName(fileName);
        String ext = FilenameUtils.getExtension(fileName);

        // '%' in the name is escaped so it is not read as a format specifier
        String localFormat = (name == null ? null : name.replace("%", "%%")) + "(%d)"
                + (TextUtils.isEmpty(ext) ? "" : "." + ext.replace("%", "%%"));

        // Each candidate is built from the original base name, so numbers do not stack. For
        // example, with "a.txt" and "a(1).txt" taken, the tries are "a(1).txt" and then
        // "a(2).txt". A name with no extension such as "notes" gives "notes(1)".
        while (nameList.contains(fileName)) {
            fileName = String.format(localFormat, ++i);
            Logger.StaticLogger.verbose("newName=", fileName, " i=" + i);
        }
        return fileName;
    }
}
