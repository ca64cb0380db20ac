/*
 * Builds and caches a list of storage roots with readable labels, as a process-wide singleton. On
 * KitKat and later the roots come from the app's external files directories, one per available
 * volume; on older versions they come from the primary external storage plus mount points read
 * from two system fstab files. Each root is labelled internal or SD card depending on whether it
 * is the primary storage and whether that storage is removable. refresh rebuilds the list, while
 * getActiveVolumes filters it by what is readable on disk at call time.
 */
package app.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public final class StorageManager {
    private static StorageManager instance = null;
    private final Context context;
    private List<StorageVolume> volumes;

    private StorageManager(Context context) {
        // Only the application context is kept, so the singleton holds on to no activity.
        this.context = context.getApplicationContext();
        refresh();
    }

    public static synchronized StorageManager getInstance(Context c) {
        if (StorageManager.instance == null) {
            StorageManager.instance = new StorageManager(c);
        }
        return StorageManager.instance;
    }

    private void scanVolumes() {


        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A fresh list on each scan means refresh drops volumes that have gone away.
        volumes = new ArrayList<>();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for(File file : ContextCompat.getExternalFilesDirs(context, null)) {
                // A null entry stands for a volume that is not available at the moment and is
                // skipped.
                if(file != null) {
                    String path = file.getAbsolutePath();
                    // The volume root is the path before "/Android/data/", so
                    // "/storage/emulated/0/Android/data/pkg/files" gives "/storage/emulated/0",
                    // which is then compared with the primary storage path to pick the label.
                    String rootPath = path.substring(0, path.indexOf("/Android/data/"));
                    volumes.add(new StorageVolume(rootPath, rootPath.equals(externalPath) ? getPrimaryLabel() : getSecondaryLabel()));
                }
            }
        }
        else {

            String extState = Environment.getExternalStorageState();
            // startsWith also matches the read-only state, whose value starts with "mounted".
            if (extState.startsWith(Environment.MEDIA_MOUNTED)) {
                volumes.add(new StorageVolume(externalPath, getPrimaryLabel()));
            }
            readFstab("/system/etc/vold.fstab");
            readFstab("/system/etc/internal_sd.fstab");
        }
    }

    private int getInternalStorageNameResId() {
        // getIdentifier returns 0 when the platform has no such string, and the app's own id from
        // StorageIds is used instead; the SD card lookup below works the same way.
        int id = context.getResources().getIdentifier("storage_internal", "string", "android");
        return id != 0 ? id : StorageIds.in_storage;
    }

    private int getExternalStorageNameResId() {
        int id = context.getResources().getIdentifier("storage_sd_card", "string", "android");
        return id != 0 ? id : StorageIds.ex_storage;
    }

    public String getPrimaryLabel() {
        // Removable primary storage is labelled as the SD card, otherwise as internal;
        // getSecondaryLabel returns the opposite.
        return Environment.isExternalStorageRemovable() ? getExternalLabel() : getInternalLabel();
    }

    public String getInternalLabel() {
        return context.getString(getInternalStorageNameResId());
    }

    public String getSecondaryLabel() {
        return Environment.isExternalStorageRemovable() ? getInternalLabel() : getExternalLabel();
    }

    public String getExternalLabel() {
        return context.getString(getExternalStorageNameResId());
    }


    public void refresh() {
        scanVolumes();
    }

    private void readFstab(String fstabPath) {
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        try (Scanner fs = new Scanner(new File(fstabPath))) {
            while (fs.hasNext()) {
                String line = fs.nextLine();
                String[] fields = line.split(" ");
                // Only dev_mount lines with at least three space-separated fields are used; the
                // third field is the mount point, cut at any colon, so "/mnt/ext:opts" becomes
                // "/mnt/ext".
                if (line.startsWith("dev_mount") && fields.length > 2) {
                    String path = fields[2];
                    if (path.contains(":"))
                        path = path.substring(0, path.indexOf(":"));
                    // The primary storage path is left to scanVolumes, which adds it only when
                    // mounted.
                    if (path.equals(externalPath)) continue;


                    StorageVolume volume = new StorageVolume(path, getSecondaryLabel());

                    // contains goes through StorageVolume.equals, so a mount point already listed,
                    // for example from the other fstab file, is not added again.
                    if (!volumes.contains(volume)) {
                        volumes.add(volume);
                    }
                }
            }
        } catch (Exception e) {
            // A missing or unreadable fstab file only prints the exception and leaves the list as
            // it was.
            e.printStackTrace();
        }
    }

    public List<StorageVolume> getActiveVolumes() {
        List<StorageVolume> list = new ArrayList<StorageVolume>();
        for (StorageVolume volume : volumes) {
            if (volume.isAvailable()) {
                list.add(volume);
            }
        }
        return list;
    }

    public static class StorageVolume {
        private final String path;
        private final String description;

        public StorageVolume(String path, String description) {
            this.path = path;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public String getPath() {
            return path;
        }

        public boolean isAvailable() {
            File file = new File(path);
            return file.exists() && file.isDirectory() && file.canRead();
        }

        @Override
        public boolean equals(Object obj) {
            // Equality rests on the path's hash code alone; the description plays no part.
            return obj instanceof StorageVolume && obj.hashCode() == hashCode();
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }

        @Override
        public String toString() {
            return path + " isActive: " + isAvailable();

        }
    }
}
