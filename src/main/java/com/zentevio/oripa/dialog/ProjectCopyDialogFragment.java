/*
 * Confirms copying a project and, on confirmation, copies both the project file and its thumbnail,
 * then reports the copy's name to the activity. The source paths come from the arguments Bundle
 * under ProjectKey keys. doPositiveClick picks the destination, copies, and calls onSuccess only
 * when both copies exist afterwards, storing the new name in mNewFilename first. The activity must
 * implement DialogResponder.OnProjectEdit.
 */
package com.zentevio.oripa.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.zentevio.oripa.R;
import com.zentevio.oripa.io.export.Exporter;
import com.zentevio.oripa.resource.ProjectKey;
import com.zentevio.oripa.widget.ShowNotifications;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProjectCopyDialogFragment extends AbstractProjectEditDialogFragment {
  /**
   * Set by doPositiveClick just before onSuccess reads it.
   */
  private String mNewFilename;

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.dialog_file_copy_title)
        .setIcon(R.drawable.ic_content_copy_dark_24dp)
        .setPositiveButton(R.string.dialog_file_copy_positive_button, (dialog, i) -> {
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

    // Generate new filenames/file-instances for the destination.
    FragmentActivity activity = requireActivity();
    Exporter exporter = new Exporter(activity);
    // Exporter is asked for a copy file inside the project's own folder, based on the source name.
    File destProjectFile = exporter.getNewCopyFile(srcProjectFile.getParentFile(), srcProjectFile.getName());
    // The thumbnail copy takes the project copy's file name, placed in the thumbnail's folder, so
    // the two stay paired by name.
    File destThumbFile = new File(srcThumbFile.getParent(), destProjectFile.getName());

    // Perform copy operations.
    try {
      copyFile(srcProjectFile, destProjectFile);
      copyFile(srcThumbFile, destThumbFile);
    } catch (IOException e) {
      e.printStackTrace();
      // A partial copy must not pass the check below.
      //noinspection ResultOfMethodCallIgnored
      destProjectFile.delete();
      //noinspection ResultOfMethodCallIgnored
      destThumbFile.delete();
    }

    // Verify that copies exist, and display a snackbar on failure.
    if (destProjectFile.exists() && destThumbFile.exists()) {
      mNewFilename = destProjectFile.getName();
      onSuccess();
    } else {
      ShowNotifications.showSnackBar(activity, R.string.message_file_copy_error_text);
    }
  }

  @Override
  void onSuccess() {
    DialogResponder.OnProjectEdit listener = (DialogResponder.OnProjectEdit) requireActivity();
    listener.onCopySuccess(mNewFilename);
  }

  private void copyFile(File srcFile, File destFile) throws IOException {
    try (InputStream is = new FileInputStream(srcFile);
         OutputStream os = new FileOutputStream(destFile)) {
      // Streams in 1024-byte chunks until read returns -1 at end of file; try-with-resources
      // closes both streams even when a read or write throws, and the exception then reaches the
      // caller.
      byte[] buffer = new byte[1024];
      int length;
      while ((length = is.read(buffer)) > 0) {
        os.write(buffer, 0, length);
      }
    }
  }
}
