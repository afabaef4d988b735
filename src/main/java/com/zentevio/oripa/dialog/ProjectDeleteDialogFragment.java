/*
 * Confirms deleting one project and, on confirmation, removes its project file and thumbnail and
 * tells the activity which list position and file name were removed.
 */
package com.zentevio.oripa.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zentevio.oripa.R;
import com.zentevio.oripa.resource.ProjectKey;
import com.zentevio.oripa.widget.ShowNotifications;

import java.io.File;

public class ProjectDeleteDialogFragment extends AbstractProjectEditDialogFragment {
  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.dialog_file_delete_title)
        .setIcon(R.drawable.ic_delete_dark_24dp)
        .setPositiveButton(R.string.dialog_file_delete_positive_button, (dialog, i) -> {
          doPositiveClick();
          dialog.dismiss();
        })
        .setNegativeButton(android.R.string.cancel, (dialog, i) ->
            dialog.cancel())
        .create();
  }

  @Override
  void doPositiveClick() {
    // Get project/thumbnail file-instances.
    File srcProjectFile = new File(getArguments().getString(ProjectKey.SRC_PROJECT_FILE_PATH.getKey()));
    File srcThumbFile = new File(getArguments().getString(ProjectKey.SRC_THUMB_FILE_PATH.getKey()));

    // Delete both files, and display a snackbar on failure.
    if (srcProjectFile.delete() && srcThumbFile.delete()) {
      onSuccess();
    } else {
      ShowNotifications.showSnackBar(requireActivity(), R.string.message_file_delete_error_text);
    }
  }

  @Override
  void onSuccess() {
    DialogResponder.OnProjectEdit listener = (DialogResponder.OnProjectEdit) requireActivity();
    // The position and name are read from the arguments again; the project file is already gone,
    // but getName only parses the stored path.
    listener.onDeleteSuccess(
        getArguments().getInt(ProjectKey.SRC_ADAPTER_POSITION.getKey()),
        new File(getArguments().getString(ProjectKey.SRC_PROJECT_FILE_PATH.getKey())).getName());
  }
}
