/*
 * Exposes the device filesystem to the system document picker as a DocumentsProvider with a single
 * virtual root. queryRoots advertises that root under a fixed ID. When the picker opens it,
 * queryChildDocuments returns the storage list built by DocumentCursors. From then on every
 * document ID is an absolute path that the query and open methods turn back into a File. The root
 * ID string must be identical in queryRoots, queryDocument and queryChildDocuments, since each
 * returns or compares it literally. Files are only ever opened read-only.
 */
package by.fentaria.app.filemanager.chooser;

import android.annotation.TargetApi;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import app.log.Logger;

import by.fentaria.app.filemanager.R;
import by.fentaria.app.filemanager.utils.TrackerUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class FileManagerProvider extends DocumentsProvider {

    /**
     * Columns of the single root row; queryRoots adds values by name, so this order only fixes the
     * cursor's column order.
     */
    private static final String[] ROOT_PROJECTION = new String[]{
            Root.COLUMN_ROOT_ID,
            DocumentsContract.Root.COLUMN_MIME_TYPES,
            Root.COLUMN_FLAGS,
            Root.COLUMN_ICON,
            Root.COLUMN_TITLE,
            Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID,
            DocumentsContract.Root.COLUMN_AVAILABLE_BYTES
    };

    /**
     * Column set for queryDocument; it has no icon column, and includeFile writes only columns
     * that are present here.
     */
    private static final String[] DOCUMENT_PROJECTION = new String[]{
            Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_FLAGS,
            Document.COLUMN_SIZE
    };
    private final Logger logger = new Logger("FileManagerProvider");

    @Override
    public boolean onCreate() {
        logger.info("onCreate");
        // Returning true reports that the provider loaded; nothing is prepared ahead of the first
        // query.
        return true;
    }

    /**
     * Opens the file whose absolute path is documentId. mode is only logged; the descriptor is
     * opened read-only whatever mode asks for. ParcelFileDescriptor.open throws
     * FileNotFoundException when the path cannot be opened, and that exception passes to the
     * caller.
     */
    @Override
    public ParcelFileDescriptor openDocument(final String documentId, final String mode, final CancellationSignal signal) throws FileNotFoundException {
        logger.debug("openDocument documentId=", documentId, " mode=", mode);

        final File file = new File(documentId);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Serves the whole file as its own thumbnail: the descriptor starts at offset 0 with
     * UNKNOWN_LENGTH, meaning the full file, and sizeHint is not used. The picker reaches this for
     * rows that includeFile flagged with FLAG_SUPPORTS_THUMBNAIL.
     */
    @Override
    public AssetFileDescriptor openDocumentThumbnail(final String documentId, final Point sizeHint, final CancellationSignal signal) throws FileNotFoundException {
        final File file = new File(documentId);
        final ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file,
                ParcelFileDescriptor.MODE_READ_ONLY);
        return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    /**
     * projection and sortOrder are only logged; the cursor always carries DocumentCursors' own
     * columns, with rows in the order listFiles returned them.
     */
    @Override
    public Cursor queryChildDocuments(final String parentDocumentId, final String[] projection, final String sortOrder) {
        logger.verbose("queryChildDocuments projection=", Arrays.toString(projection), " parentDocumentId=", parentDocumentId, " sortOrder=", sortOrder);
        // The virtual root ID is the one ID that is not a path; its children are the storage
        // roots, not a directory listing.
        if ("by.fentaria.app.filemanager.chooser.FileManagerProvider.ROOT".equals(parentDocumentId)) {
            return DocumentCursors.getRootCursor(getContext());
        }
        return DocumentCursors.queryChildren(getContext(), parentDocumentId);
    }

    /**
     * Describes one document: the virtual root gets a synthetic directory row titled with the app
     * name, and any other ID is treated as a path and described by includeFile.
     */
    @Override
    public Cursor queryDocument(final String documentId, final String[] projection) {
        logger.verbose("queryDocument projection=", Arrays.toString(projection), "documentId=", documentId);
        final MatrixCursor result = new MatrixCursor(DOCUMENT_PROJECTION);

        if ("by.fentaria.app.filemanager.chooser.FileManagerProvider.ROOT".equals(documentId)) {
            final MatrixCursor.RowBuilder row = result.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, documentId);
            row.add(Document.COLUMN_DISPLAY_NAME, getContext().getString(R.string.app_name));
            row.add(Document.COLUMN_MIME_TYPE, "vnd.android.document/directory");
            // Null flags mean the virtual root advertises no document operations.
            row.add(Document.COLUMN_FLAGS, null);
            row.add(Document.COLUMN_LAST_MODIFIED, null);
            row.add(Document.COLUMN_SIZE, null);
            // Sends an analytics event each time the root document itself is queried.
            TrackerUtils.sendEvent("event", "query_root_document", "FileManagerProvider");
        } else {
            DocumentCursors.includeFile(new File(documentId), result);
        }
        return result;
    }

    /**
     * Advertises exactly one root whose document ID is the fixed string that queryDocument and
     * queryChildDocuments test for.
     */
    @Override
    public Cursor queryRoots(final String[] projection) {
        logger.verbose("queryRoots projection=", Arrays.toString(projection));
        final MatrixCursor result = new MatrixCursor(ROOT_PROJECTION);
        final MatrixCursor.RowBuilder row = result.newRow();
        row.add(Root.COLUMN_ROOT_ID, "by.fentaria.app.filemanager.chooser.FileManagerProvider.ROOT");
        row.add(Root.COLUMN_SUMMARY, null);
        // The flags are combined bits; FLAG_LOCAL_ONLY marks the content as stored on the device.
        row.add(Root.COLUMN_FLAGS, Root.FLAG_LOCAL_ONLY | Root.FLAG_SUPPORTS_RECENTS);
        row.add(Root.COLUMN_TITLE, getContext().getString(R.string.app_name));
        row.add(Root.COLUMN_DOCUMENT_ID, "by.fentaria.app.filemanager.chooser.FileManagerProvider.ROOT");
        // Null MIME types place no restriction on what the root holds, and null available bytes
        // leaves free space unreported.
        row.add(Root.COLUMN_MIME_TYPES, null);
        row.add(Root.COLUMN_AVAILABLE_BYTES, null);
        row.add(Root.COLUMN_ICON, R.mipmap.ic_launcher);
        return result;
    }
}
