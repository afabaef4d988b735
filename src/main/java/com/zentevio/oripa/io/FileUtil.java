package com.zentevio.oripa.io;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.webkit.MimeTypeMap;

/**
 * File name, storage and MIME helpers shared by the loaders, exporters and dialogs.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Drops the last extension; a name without one is returned unchanged.
     */
    public static String getFilenameNoExt(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot > 0 ? filename.substring(0, dot) : filename;
    }

    /**
     * Lower-case extension without the dot, or an empty string when there is none.
     */
    public static String getFileExt(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot > 0 ? filename.substring(dot + 1).toLowerCase() : "";
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasWriteExternalStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return the system's MIME type for the extension, or null when none is known
     */
    public static String getMimeType(String ext) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
