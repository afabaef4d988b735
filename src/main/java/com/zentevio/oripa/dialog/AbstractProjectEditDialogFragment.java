/*
 * Base for dialogs that act on one project: subclasses supply the success callback and the
 * positive-click action, and the static factory records which project and list row the dialog
 * works on.
 */
package com.zentevio.oripa.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zentevio.oripa.resource.ProjectKey;

import java.io.File;

public abstract class AbstractProjectEditDialogFragment extends DialogFragment {
    abstract void onSuccess();
    abstract void doPositiveClick();

    /**
     * Fills and returns the passed subclass instance, replacing any arguments it already had, and
     * stores both files as absolute path strings.
     */
    public static AbstractProjectEditDialogFragment newInstance(
            AbstractProjectEditDialogFragment fragment, File srcProjectFile,
            File srcThumbFile, int adapterPosition) {
        Bundle args = new Bundle();
        args.putInt(ProjectKey.SRC_ADAPTER_POSITION.getKey(), adapterPosition);
        args.putString(ProjectKey.SRC_PROJECT_FILE_PATH.getKey(), srcProjectFile.getAbsolutePath());
        args.putString(ProjectKey.SRC_THUMB_FILE_PATH.getKey(), srcThumbFile.getAbsolutePath());
        fragment.setArguments(args);
        return fragment;
    }
}
