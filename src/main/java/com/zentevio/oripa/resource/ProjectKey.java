package com.zentevio.oripa.resource;

/**
 * Key constants for project and thumbnail related values.
 */
public enum ProjectKey {

    SRC_ADAPTER_POSITION,
    SRC_FILENAME_NO_EXT,
    SRC_FILENAME_WITH_EXT,
    SRC_PROJECT_DIR_PATH,
    SRC_THUMB_DIR_PATH,
    SRC_PROJECT_FILE_PATH,
    SRC_THUMB_FILE_PATH,
    SRC_IS_INTERNAL,
    RESULT_CODE,
    RESULT_FILENAME_NO_EXT;

    /**
     * Return to decorate key names as an unique key values.
     *
     * @return decorated key values
     */
    public String getKey() {
        // For example, SRC_IS_INTERNAL gives
        // "com.zentevio.oripa.ProjectKey.SRC_IS_INTERNAL". If a constant is given its own
        // body, the simple class name becomes empty.
        return "com.zentevio.oripa" + "." + getClass().getSimpleName() + "." + name();
    }
}
