package by.fentaria.app.filemanager;

import java.io.File;

/**
 * Sentinel entries that a folder listing holds before its folders and before its files. They are
 * told apart from real files by identity only.
 */
public final class ListHeaders {
    public static final File FOLDERS_HEADER = new File("folders_header");
    public static final File FILES_HEADER = new File("files_header");
}
