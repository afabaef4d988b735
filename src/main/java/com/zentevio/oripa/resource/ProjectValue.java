package com.zentevio.oripa.resource;

import android.content.Context;

import java.io.File;

/**
 * Value constants for project related values.
 */
public final class ProjectValue {

    public static final String PROJECT_SUBDIRECTORY = "project_data";
    public static final String THUMBNAIL_SUBDIRECTORY = "project_thumbs";
    public static final String KEY_DIALOG = "DialogFragment.dialog";
    /**
     * Request code used when starting the preview screen for a result.
     */
    public static final int REQUEST_CODE_PREVIEW = 1;
    /**
     * -1 is the same value as Activity.RESULT_OK.
     */
    public static final int RESULT_CODE_NO_CHANGE = -1;
    public static final int RESULT_CODE_RENAME = 3;
    public static final int RESULT_CODE_COPY = 4;
    public static final int RESULT_CODE_DELETE = 5;
    /**
     * The temp file sits directly in the files directory, not inside either project subdirectory.
     */
    private static final String TEMP_SAVE_FILENAME = "temp_save_file";

    private ProjectValue() {
    }

    /**
     * Gets temporary save file used internally.
     *
     * @param context program context
     * @return temporary saved file
     */
    public static File getTempSaveFile(Context context) {
        // Only builds the path; the file is neither created nor checked here.
        return new File(context.getFilesDir(), TEMP_SAVE_FILENAME);
    }

    /**
     * Gets the internal directory holding project files.
     *
     * @param context program context
     * @return project directory
     */
    public static File getProjectDirectory(Context context) {
        // Like the thumbnail directory, this path is not created here and may not exist yet.
        return new File(context.getFilesDir(), PROJECT_SUBDIRECTORY);
    }

    /**
     * Gets the internal directory holding project thumbnails.
     *
     * @param context program context
     * @return thumbnail directory
     */
    public static File getThumbDirectory(Context context) {
        return new File(context.getFilesDir(), THUMBNAIL_SUBDIRECTORY);
    }
}
