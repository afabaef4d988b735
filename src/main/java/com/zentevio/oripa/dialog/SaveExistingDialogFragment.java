/*
 * Asks how to handle unsaved changes: save them to the current file or to a copy, discard them, or
 * cancel. The checked row, tracked in selected, decides which OnSaveOption call the save button
 * makes. The discard button calls discardChanges, and the neutral button only cancels.
 */
package com.zentevio.oripa.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.zentevio.oripa.R;

public class SaveExistingDialogFragment extends DialogFragment {
  /**
   * Starts at 0, so the first option is checked by default and the save button always has a
   * choice.
   */
  private int selected = 0;

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.paint_dialog_exit_title)
        .setIcon(R.drawable.ic_save_dark_24dp)
        // NOTE: Setting an index enables the list to persist properly on orientation change.
        .setSingleChoiceItems(R.array.paint_dialog_exit_existing_file_options, selected,
            (dialog, whichItem) -> selected = whichItem)
        .setPositiveButton(R.string.paint_dialog_exit_positive_button, (dialog, i) -> {
          doPositiveClick();
          dialog.dismiss();
        })
        .setNegativeButton(R.string.paint_dialog_exit_negative_button, (dialog, i) -> {
          doNegativeClick();
          dialog.dismiss();
        })
        .setNeutralButton(android.R.string.cancel, (dialog, i) ->
            dialog.cancel())
        .create();
  }

  @Override
  public void onStart() {
    super.onStart();
    AlertDialog dialog = (AlertDialog) getDialog();
    selected = dialog.getListView().getCheckedItemPosition();
    dialog.getListView().smoothScrollToPosition(selected);
  }

  private void doPositiveClick() {
    FragmentActivity activity = requireActivity();
    // Indices follow the order of the options string array: 0 saves to the current file, 1 saves
    // to a copy, and any other index does nothing.
    switch (selected) {
      case 0:
        ((DialogResponder.OnSaveOption) activity).saveChangesToCurrent();
        break;
      case 1:
        ((DialogResponder.OnSaveOption) activity).saveChangesToCopy();
        break;
    }
  }

  private void doNegativeClick() {
    DialogResponder.OnSaveOption listener = (DialogResponder.OnSaveOption) requireActivity();
    listener.discardChanges();
  }
}
