/*
 * Builds the Storage Access Framework cursors that FileManagerProvider returns. There are two
 * kinds: the list of storage roots shown under the virtual root document, and one row per file for
 * a folder listing or a single-document lookup. Every cursor here uses the same seven-column
 * projection, and each row fills its columns by name. Document IDs are absolute filesystem paths,
 * so queryChildren and includeFile can turn an ID straight back into a File.
 */
package by.fentaria.app.filemanager.chooser;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract.Document;

import app.storage.StorageManager;

import by.fentaria.app.filemanager.R;
import by.fentaria.app.filemanager.utils.FileUtils;

import java.io.File;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
class DocumentCursors {
    /**
     * Column set shared by every cursor built here; RowBuilder.add matches values to columns by
     * name, so this array only fixes the column order a reader sees.
     */
    private static final String[] DEFAULT_PROJECTION = {
            Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE,
            Document.COLUMN_ICON,
            Document.COLUMN_FLAGS,
            Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_SIZE,
    };

    /**
     * Returns the rows shown under the provider's virtual root, in this order: the first
     * filesystem root, then primary external storage if it is mounted, then every other active
     * volume.
     */
    static Cursor getRootCursor(final Context context) {
        final MatrixCursor result = new MatrixCursor(DEFAULT_PROJECTION);

        MatrixCursor.RowBuilder row = result.newRow();
        // The first entry of File.listRoots() becomes the ID, so opening this row browses the
        // filesystem from that root through queryChildren.
        row.add(Document.COLUMN_DOCUMENT_ID, File.listRoots()[0].getAbsolutePath());
        row.add(Document.COLUMN_DISPLAY_NAME, context.getString(R.string.root_directory));
        row.add(Document.COLUMN_MIME_TYPE, "vnd.android.document/directory");
        row.add(Document.COLUMN_ICON, R.drawable.vector_android);
        // Null flags mean this row advertises no extra capabilities.
        row.add(Document.COLUMN_FLAGS, null);
        row.add(Document.COLUMN_LAST_MODIFIED, null);
        row.add(Document.COLUMN_SIZE, null);

        addStorageRoots(context, result);
        addExternalVolumes(context, result);

        return result;
    }

    private static void addStorageRoots(Context context, MatrixCursor result) {
        // startsWith also accepts MEDIA_MOUNTED_READ_ONLY, because that state string begins with
        // the mounted one; any other state adds no row at all.
        if (!Environment.getExternalStorageState().startsWith(Environment.MEDIA_MOUNTED)) {
            return;
        }
        final MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, Environment.getExternalStorageDirectory().getAbsolutePath());
        row.add(Document.COLUMN_DISPLAY_NAME, StorageManager.getInstance(context).getPrimaryLabel());
        row.add(Document.COLUMN_MIME_TYPE, "vnd.android.document/directory");
        // A tablet icon is used when FileUtils.isStorageFixed() is true, otherwise an SD-card
        // icon.
        row.add(Document.COLUMN_ICON, FileUtils.isStorageFixed() ? R.drawable.vector_tablet_android : R.drawable.vector_sd);
        row.add(Document.COLUMN_FLAGS, Document.FLAG_DIR_PREFERS_LAST_MODIFIED);
        row.add(Document.COLUMN_LAST_MODIFIED, null);
        row.add(Document.COLUMN_SIZE, null);
    }

    /**
     * Adds a row for each volume StorageManager reports as active, except the primary storage that
     * addStorageRoots has already handled.
     */
    private static void addExternalVolumes(final Context context, final MatrixCursor result) {
        final File firstVolume = Environment.getExternalStorageDirectory();
        final List<StorageManager.StorageVolume> volumes = StorageManager.getInstance(context).getActiveVolumes();

        for (StorageManager.StorageVolume volume : volumes) {
            final File file = new File(volume.getPath());
            // File.equals compares path strings, so the skip works only when StorageManager
            // reports the primary volume with the same path as Environment.
            if (firstVolume.equals(file)) {
                continue;
            }
            final MatrixCursor.RowBuilder row = result.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, file.getAbsolutePath());
            row.add(Document.COLUMN_DISPLAY_NAME, volume.getDescription());
            row.add(Document.COLUMN_MIME_TYPE, "vnd.android.document/directory");
            // A description containing "usb" in any letter case, such as "USB drive", gets the USB
            // icon; every other description gets the SD-card icon.
            row.add(Document.COLUMN_ICON, volume.getDescription().toLowerCase().contains("usb")?R.drawable.vector_usb:R.drawable.vector_sd);
            row.add(Document.COLUMN_FLAGS, Document.FLAG_DIR_PREFERS_LAST_MODIFIED);
            row.add(Document.COLUMN_LAST_MODIFIED, null);
            row.add(Document.COLUMN_SIZE, null);
        }
    }

    /**
     * Lists the folder named by parentDocumentId, keeping only entries accepted by
     * FileUtils.visibleFilter. listFiles returns null when the path is not a readable directory,
     * and that case yields an empty cursor instead of an error.
     */
    static Cursor queryChildren(final Context context, final String parentDocumentId) {
        final MatrixCursor result = new MatrixCursor(DEFAULT_PROJECTION);
        final File parent = new File(parentDocumentId);
        final File[] files = parent.listFiles(FileUtils.visibleFilter);
        if (files != null) {
            for (File file : files){
                includeFile(file, result);
            }
        }

        return result;
    }

    /**
     * Appends one row describing file to result; both folder listings and
     * FileManagerProvider.queryDocument use it. Directories get the directory MIME type and a null
     * size; regular files get the type from FileUtils.getMimeType and their length in bytes.
     */
    static void includeFile(final File file, final MatrixCursor result) {
        final String type = FileUtils.getMimeType(file);
        final MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, file.getAbsolutePath());
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, file.isDirectory()?"vnd.android.document/directory":type);

        // The flag is chosen from the detected type, so image files get FLAG_SUPPORTS_THUMBNAIL,
        // which lets the picker call openDocumentThumbnail for them.
        if (type.startsWith("image/")) {
            row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_THUMBNAIL);
        } else {
            row.add(Document.COLUMN_FLAGS, Document.FLAG_DIR_PREFERS_LAST_MODIFIED);
        }
        // lastModified is in milliseconds since the epoch, the unit this column expects; a file
        // that no longer exists gives 0.
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        row.add(Document.COLUMN_SIZE, file.isDirectory() ? null: file.length());
    }
}
