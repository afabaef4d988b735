/*
 * Asks the user to confirm deleting several projects at once and, on confirmation, leaves the
 * deletion itself to the activity through DialogResponder.OnProjectEdit.onDeleteMultiple.
 */
package com.zentevio.oripa.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.zentevio.oripa.R;

public class ProjectDeleteMultipleDialogFragment extends DialogFragment {
  private static final String KEY_DELETE_FILE_COUNT = "ProjectDeleteMultipleDialogFragment.deleteFileCount";

  public static ProjectDeleteMultipleDialogFragment newInstance(int deleteFileCount) {
    ProjectDeleteMultipleDialogFragment fragment = new ProjectDeleteMultipleDialogFragment();
    Bundle args = new Bundle();
    args.putInt(KEY_DELETE_FILE_COUNT, deleteFileCount);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    int deleteFileCount = getArguments().getInt(KEY_DELETE_FILE_COUNT);

    return new AlertDialog.Builder(requireContext())
        .setTitle(getResources().getQuantityString(
            R.plurals.dialog_file_delete_multiple_title, deleteFileCount, deleteFileCount))
        .setIcon(R.drawable.ic_delete_dark_24dp)
        .setPositiveButton(R.string.dialog_file_delete_multiple_positive_button, (dialog, i) -> {
          doPositiveClick();
          dialog.dismiss();
        })
        .setNegativeButton(android.R.string.cancel, (dialog, i) ->
            dialog.cancel())
        .create();
  }

  private void doPositiveClick() {
    DialogResponder.OnProjectEdit listener = (DialogResponder.OnProjectEdit) requireActivity();
    // No file list is passed; the activity decides what gets deleted.
    listener.onDeleteMultiple();
  }
}
