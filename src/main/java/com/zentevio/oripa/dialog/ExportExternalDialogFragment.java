/*
 * Shows a single-choice list of file extensions and reports the chosen FileType to the target
 * fragment when Export is pressed. newInstance turns the FileType array into extension strings
 * kept in the arguments Bundle, and onCreateDialog builds the list from them. onStart and
 * doSingleChoiceClick keep the selected index and the Export button's enabled state in step, and
 * doPositiveClick maps the chosen string back to a FileType. The caller must set a target fragment
 * that implements DialogResponder.OnSelectExportFileType.
 */
package com.zentevio.oripa.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;

import com.zentevio.oripa.R;
import com.zentevio.oripa.resource.FileType;

public class ExportExternalDialogFragment extends DialogFragment {
  private static final String KEY_TITLE = "ExportExternalDialogFragment.title";
  private static final String KEY_FILE_TYPE_EXT_ARRAY = "ExportExternalDialogFragment.fileTypeExtArray";
  /**
   * Index into the extension array of the checked row; -1 means no row is checked, and it also
   * passes no preselection to the list.
   */
  private int selected = -1;

  public static ExportExternalDialogFragment newInstance(@StringRes int title, FileType[] fileTypes) {
    int size = fileTypes.length;

    String[] fileTypeExtArray = new String[size];
    for (int i = 0; i < size; i++) {
      fileTypeExtArray[i] = fileTypes[i].getExtension();
    }

    ExportExternalDialogFragment fragment = new ExportExternalDialogFragment();
    Bundle args = new Bundle();
    args.putInt(KEY_TITLE, title);
    args.putStringArray(KEY_FILE_TYPE_EXT_ARRAY, fileTypeExtArray);

    fragment.setArguments(args);
    return fragment;
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    int title = args.getInt(KEY_TITLE);
    String[] fileTypes = args.getStringArray(KEY_FILE_TYPE_EXT_ARRAY);

    return new AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setIcon(R.drawable.ic_file_download_dark_24dp)
        // NOTE: Setting an index enables the list to persist properly on orientation change.
        .setSingleChoiceItems(fileTypes, selected, (dialog, whichItem) -> doSingleChoiceClick(dialog, whichItem))
        .setPositiveButton(R.string.cp_dialog_export_positive_button, (dialog, i) -> {
          doPositiveClick();
          dialog.dismiss();
        })
        .setNegativeButton(android.R.string.cancel, (dialog, i) ->
            dialog.cancel())
        .create();
  }

  @Override
  public void onStart() {
    super.onStart();

    // Restore the checked item and keep the "Export" button disabled until an item is selected.
    AlertDialog dialog = (AlertDialog) getDialog();
    selected = dialog.getListView().getCheckedItemPosition();
    dialog.getListView().smoothScrollToPosition(selected);
    if (selected == -1) {
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }
  }

  private void doSingleChoiceClick(DialogInterface dialog, int selected) {
    // Enable the "Export" button.
    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);

    // Update this dialog's selected field with the current selection.
    this.selected = selected;
  }

  private void doPositiveClick() {
    String[] fileTypeExtArray = getArguments().getStringArray(KEY_FILE_TYPE_EXT_ARRAY);
    // Upper-casing the stored extension must give a FileType constant name, otherwise valueOf
    // throws IllegalArgumentException; selected is a valid index here because Export stays
    // disabled until a row is clicked.
    FileType fileType = FileType.valueOf(fileTypeExtArray[selected].toUpperCase());
    // Throws ClassCastException if the target fragment does not implement the listener, and a null
    // target fails on the next line.
    DialogResponder.OnSelectExportFileType listener = (DialogResponder.OnSelectExportFileType) getTargetFragment();
    listener.onExportFileTypeSelected(fileType);
  }
}
