package com.zentevio.oripa.io.export;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.zentevio.oripa.resource.FileType;
import com.zentevio.oripa.widget.ShowNotifications;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Names and writes the project files under the app's files directory, and the exports in the
 * public Downloads folder. Names are made of letters, digits, '_' and '-', as the name input
 * filter allows, so a taken name gets "_1", "_2" and so on.
 */
public class Exporter {
    private final Context mContext;

    public Exporter(Context context) {
        this.mContext = context;
    }

    /**
     * The file of that name in a sub-directory of the files directory, taken or not.
     */
    public File getNewInternalFile(String subdirectory, String filename) {
        return new File(getInternalDirectory(subdirectory), filename);
    }

    /**
     * A file in a sub-directory of the files directory whose name is not taken yet.
     */
    public File getNewUniqueInternalFile(String subdirectory, String baseFilename) {
        return getNewUniqueFile(getInternalDirectory(subdirectory), baseFilename);
    }

    public File getNewCopyInternalFile(String subdirectory, String filename) {
        return getNewCopyFile(getInternalDirectory(subdirectory), filename);
    }

    /**
     * A free name for a copy of the file in the same directory: name_copy, then name_copy_1...
     */
    public File getNewCopyFile(File directory, String filename) {
        return getNewUniqueFile(directory, filename + "_copy");
    }

    /**
     * The requested name if it is free in the directory, else the first free name_N.
     */
    public File getNewUniqueFile(File directory, String filename) {
        File file = new File(directory, filename);
        for (int i = 1; file.exists(); i++) {
            file = new File(directory, filename + "_" + i);
        }
        return file;
    }

    public void writeToInternalStorage(File file, byte[] bytes) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeToInternalStorage(File file, Bitmap bitmap) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeToDownloads(Activity activity, FileType fileType, String filenameNoExt, byte[] bytes) {
        File file = getDownloadsFile(fileType, filenameNoExt);
        writeToInternalStorage(file, bytes);
        onDownloadWritten(activity, fileType, file);
    }

    public void writeToDownloads(Activity activity, FileType fileType, String filenameNoExt, Bitmap bitmap) {
        File file = getDownloadsFile(fileType, filenameNoExt);
        writeToInternalStorage(file, bitmap);
        onDownloadWritten(activity, fileType, file);
    }

    private File getInternalDirectory(String subdirectory) {
        return new File(mContext.getFilesDir(), subdirectory);
    }

    private File getDownloadsFile(FileType fileType, String filenameNoExt) {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(downloadsDir, filenameNoExt + "." + fileType.getExtension());
    }

    /**
     * Lists the file in the system's downloads and tells the user.
     */
    private void onDownloadWritten(Activity activity, FileType fileType, File file) {
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.addCompletedDownload(file.getName(), file.getName(), true,
                fileType.getMimeType(), file.getAbsolutePath(), file.length(), false);
        ShowNotifications.showSnackBarForDownloads(activity);
    }
}
