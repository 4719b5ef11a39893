/*
 * Helpers for note backups. The constants name the backup folder, file prefix and extension. A
 * filename filter lists only backup files and visible directories. A copy routine moves an
 * app-private file into the backup folder on external storage and reports whether it succeeded.
 */
package com.mitaria.util.filebrowser;

import android.app.Activity;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	public static final String EXTRA_SELECTED_FILENAME = "EXTRA_SELECTED_FILENAME";
	public static final String PREVIOUS_DIR = "..";
	public static final String SD_BACKUP_DIR = "/Easypad_Backup/";
	public static final String AUT_BACKUP_PREFIX = "backup_";
	public static final String BACKUP_FILE_EXT = ".epb";
	
	/**
	 * A name passes when it fits the backup_ prefix plus .epb pattern or is a directory, and
	 * hidden entries are dropped either way: backup_1.epb passes, notes.txt passes only if it is a
	 * directory.
	 */
	public static final FilenameFilter FILTER = new FilenameFilter() {
		public boolean accept(final File dir, final String filename) {
			File sel = new File(dir, filename);
			boolean showFile = filename.matches(AUT_BACKUP_PREFIX + "(.)*" + BACKUP_FILE_EXT);
            showFile = showFile || sel.isDirectory();
            showFile = showFile && !sel.isHidden();

            return showFile;
		};
	};

    /**
     * Copies a file from app-private storage into the backup directory on external storage,
     * replacing any file with the same name. Returns false when the copy failed.
     */
    public static boolean writeInSdCard(Activity act, String fileName) {
    	boolean written = false;
    	InputStream in = null;
        BufferedOutputStream os = null;
        try {

            in = act.openFileInput(fileName);

            File backupDir = new File(Environment.getExternalStorageDirectory() + SD_BACKUP_DIR);
            // Creates the folder and any missing parents on first use.
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }

            final File extFile = new File(backupDir.getAbsolutePath() + "/"
                    + fileName);
            os = new BufferedOutputStream(new FileOutputStream(extFile));

            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            // This is set only after the whole copy finishes; any exception before this point
            // leaves the result false.
            written = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Closing flushes the buffered output, so a failed close means the file may be
                    // incomplete and the copy is reported as failed.
                    written = false;
                }
        }
        return written;
    }
}
