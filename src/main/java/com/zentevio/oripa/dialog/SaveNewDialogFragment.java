/*
 * Asks whether to save changes before leaving the editor, offering save, discard or cancel. Save
 * and discard each call back into the host activity, which must implement
 * DialogResponder.OnSaveOption or the cast throws ClassCastException; cancel only closes the
 * dialog and leaves the editor open.
 */
package com.zentevio.oripa.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.zentevio.oripa.R;

public class SaveNewDialogFragment extends DialogFragment {

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.paint_dialog_exit_title)
        .setIcon(R.drawable.ic_save_dark_24dp)

        .setPositiveButton(R.string.paint_dialog_exit_positive_button, (dialog, which) -> {
          // The activity's callback runs before the dismiss, so the save or discard has already
          // started by the time the dialog goes away.
          doPositiveClick();
          dialog.dismiss();
        })

        .setNegativeButton(R.string.paint_dialog_exit_negative_button, (dialog, which) -> {
          doNegativeClick();
          dialog.dismiss();
        })

        .setNeutralButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())

        .create();
  }

  private void doPositiveClick() {
    ((DialogResponder.OnSaveOption) requireActivity()).saveChangesToCurrent();
  }

  private void doNegativeClick() {
    ((DialogResponder.OnSaveOption) requireActivity()).discardChanges();
  }
}
