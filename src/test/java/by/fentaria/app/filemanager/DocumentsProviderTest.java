/*
 * Checks FileManagerProvider the way a documents picker reaches it: registered under its authority
 * and queried through the application's ContentResolver. Before each test a folder is built on
 * mounted external storage with a subfolder, a hidden empty file, a 5-byte text file and a 3-byte
 * image. StorageManager is then refreshed so the provider sees this test's volumes, and the
 * provider is created. query() flattens cursor rows into pipe-joined strings so a whole listing
 * compares in one assertion, and document() builds URIs whose document ids are absolute paths.
 */
package by.fentaria.app.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import app.storage.StorageManager;

import by.fentaria.app.filemanager.chooser.FileManagerProvider;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The documents provider as the system file picker reaches it: through a content resolver with the
 * manifest's authority.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DocumentsProviderTest {
    /**
     * Must equal the authority given to the provider below, since DocumentsContract builds every
     * URI from it.
     */
    private static final String AUTHORITY = "by.fentaria.app.filemanager.documents";
    /**
     * The document id of the provider's single root.
     */
    private static final String ROOT = "by.fentaria.app.filemanager.chooser.FileManagerProvider.ROOT";
    private ContentResolver resolver;
    private File base;

    @Before
    public void createProvider() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        base = new File(Environment.getExternalStorageDirectory(), "docs" + System.nanoTime());
        new File(base, "Music").mkdirs();
        // .hidden is created empty and is expected to stay out of the listing.
        new File(base, ".hidden").createNewFile();
        // notes.txt holds 5 bytes and photo.png 3, the sizes the listings check.
        Files.write(new File(base, "notes.txt").toPath(), "hello".getBytes());
        Files.write(new File(base, "photo.png").toPath(), new byte[]{1, 2, 3});
        Application app = RuntimeEnvironment.getApplication();
        // The volume list is process-wide; scan this test's storage.
        StorageManager.getInstance(app).refresh();
        // The provider info mirrors a documents provider declaration: exported, granting URI
        // permissions and guarded by MANAGE_DOCUMENTS.
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // create(info) attaches the provider, so the resolver routes this authority to it.
        Robolectric.buildContentProvider(FileManagerProvider.class).create(info);
        resolver = app.getContentResolver();
    }

    /** Each row's values in the given columns, joined by "|". */
    private List<String> query(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        // With no projection, selection or sort the provider returns its default columns; any
        // column read below must be among them, or getColumnIndexOrThrow throws.
        try (Cursor cursor = resolver.query(uri, null, (Bundle) null, null)) {
            while (cursor.moveToNext()) {
                List<String> values = new ArrayList<>();
                for (String column : columns) {
                    // Values are read as strings, so a null column appears as "null" in the joined
                    // row, as the folder's size does.
                    values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
                }
                rows.add(String.join("|", values));
            }
        }
        return rows;
    }

    private Uri document(String name) {
        // Document ids are absolute file paths.
        return DocumentsContract.buildDocumentUri(AUTHORITY, new File(base, name).getPath());
    }

    @Test
    public void pickerListsRootStoragesAndFolders() {
        // The flags column reads as the decimal value of FLAG_LOCAL_ONLY OR FLAG_SUPPORTS_RECENTS.
        assertEquals(Arrays.asList(ROOT + "|File Manager|" + (Root.FLAG_LOCAL_ONLY | Root.FLAG_SUPPORTS_RECENTS)),
                query(DocumentsContract.buildRootsUri(AUTHORITY), Root.COLUMN_DOCUMENT_ID, Root.COLUMN_TITLE, Root.COLUMN_FLAGS));

        // The root's children are the storage volumes: the file system root first, then internal
        // storage, then one more.
        List<String> top = query(DocumentsContract.buildChildDocumentsUri(AUTHORITY, ROOT), "document_id", "_display_name");
        assertEquals(Arrays.asList("/|Root directory", Environment.getExternalStorageDirectory() + "|Internal shared storage"),
                top.subList(0, 2));
        assertEquals(3, top.size());
        // Robolectric's one further volume: the root of the app's external files directory.
        assertTrue(top.get(2).endsWith("|SD card") && new File(top.get(2).split("\\|")[0]).isDirectory());

        List<String> folder = query(DocumentsContract.buildChildDocumentsUri(AUTHORITY, base.getPath()),
                "_display_name", "mime_type", "_size", "flags");
        // Sorting by display name keeps the order independent of the file system.
        Collections.sort(folder);
        // The folder and the text file carry only FLAG_DIR_PREFERS_LAST_MODIFIED, the png carries
        // FLAG_SUPPORTS_THUMBNAIL instead, and the folder's size reads null.
        int plain = Document.FLAG_DIR_PREFERS_LAST_MODIFIED;
        assertEquals(Arrays.asList("Music|vnd.android.document/directory|null|" + plain, "notes.txt|text/plain|5|" + plain,
                "photo.png|image/png|3|" + Document.FLAG_SUPPORTS_THUMBNAIL), folder);
        // A document URI returns just that one document.
        assertEquals(Arrays.asList("notes.txt|text/plain|5"), query(document("notes.txt"), "_display_name", "mime_type", "_size"));
    }

    @Test
    public void documentsOpenReadOnly() throws Exception {
        // Read through streams: closing a ParcelFileDescriptor needs reflection that Java 17 denies here.
        FileDescriptor file = resolver.openFileDescriptor(document("notes.txt"), "rw").getFileDescriptor();
        // The file was asked for as "rw", yet reading works and writing throws, so the provider
        // hands out read-only access.
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] text = new byte[5];
            in.read(text);
            assertEquals("hello", new String(text));
            assertThrows(IOException.class, () -> new FileOutputStream(file).write(1));
        }
        // Asks for a 32 by 32 thumbnail.
        Bundle size = new Bundle();
        size.putParcelable(ContentResolver.EXTRA_SIZE, new Point(32, 32));
        AssetFileDescriptor thumbnail = resolver.openTypedAssetFileDescriptor(document("photo.png"), "image/*", size);
        try (FileInputStream in = new FileInputStream(thumbnail.getFileDescriptor())) {
            // All 3 bytes of photo.png are available, so the image file itself comes back as its
            // thumbnail.
            assertEquals(3, in.available());
        }
    }
}
