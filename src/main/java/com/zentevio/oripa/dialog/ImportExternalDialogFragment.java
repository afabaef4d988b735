/*
 * Lists the importable project files found directly in the public Downloads folder and passes the
 * chosen one to the hosting activity. onCreateDialog rescans the folder each time the dialog is
 * built and keeps the sorted names in fileArray. onStart and doSingleChoiceClick track the checked
 * index and gate the Import button, and doPositiveClick joins that name back onto the Downloads
 * path. The activity must implement DialogResponder.OnSelectExternalFile.
 */
package com.zentevio.oripa.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.zentevio.oripa.R;
import com.zentevio.oripa.io.FileUtil;
import com.zentevio.oripa.resource.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImportExternalDialogFragment extends DialogFragment {
  /**
   * Index into fileArray of the checked row, or -1 when no row is checked.
   */
  private int selected = -1;
  private String[] fileArray = new String[0];

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // Only names whose extension, as returned by FileUtil.getFileExt, equals one of these three
    // FileType extensions are listed.
    Set<String> importExtensions = new HashSet<>();
    importExtensions.add(FileType.OPX.getExtension());
    importExtensions.add(FileType.OPXC.getExtension());
    importExtensions.add(FileType.CP.getExtension());

    // Scan external storage downloads folder for import options.
    List<String> files = new ArrayList<>();
    File downloadsDir =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    if (downloadsDir != null) {
      // listFiles returns null when the path is not a readable directory; the list then stays
      // empty and the dialog shows no rows.
      File[] fileList = downloadsDir.listFiles();
      if (fileList != null) {
        for (File f : fileList) {
          if (importExtensions.contains(FileUtil.getFileExt(f.getName()))) {
            files.add(f.getName());
          }
        }
      }
    }
    // Case-insensitive order, so "b.cp" and "A.opx" are listed as "A.opx", "b.cp".
    Collections.sort(files, String::compareToIgnoreCase);
    fileArray = files.toArray(new String[0]);

    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.projects_dialog_import_title)
        .setIcon(R.drawable.ic_phone_android_dark_24dp)
        // NOTE: Setting an index enables the list to persist properly on orientation change.
        .setSingleChoiceItems(fileArray, selected, (dialog, whichItem) -> doSingleChoiceClick(dialog, whichItem))
        .setPositiveButton(R.string.projects_dialog_import_positive_button, (dialog, i) -> {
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

    // Restore the checked item and keep the "Import" button disabled until an item is selected.
    AlertDialog dialog = (AlertDialog) getDialog();
    selected = dialog.getListView().getCheckedItemPosition();
    if (selected == -1) {
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    } else {
      dialog.getListView().smoothScrollToPosition(selected);
    }
  }

  private void doSingleChoiceClick(DialogInterface dialog, int selected) {
    // Enable the "Import" button.
    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);

    // Update this dialog's selected field with the current selection.
    this.selected = selected;
  }

  private void doPositiveClick() {
    // Pass the selected file to the activity.
    File downloadsDir =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    DialogResponder.OnSelectExternalFile listener = (DialogResponder.OnSelectExternalFile) requireActivity();
    // selected indexes the fileArray built by this instance, and Import is enabled only once a row
    // is checked.
    listener.onExternalFileSelected(new File(downloadsDir, fileArray[selected]));
  }
}
