package com.zentevio.oripa.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zentevio.oripa.R;
import com.zentevio.oripa.io.export.Exporter;
import com.zentevio.oripa.resource.ProjectKey;
import com.zentevio.oripa.text.FilenameInputFilter;
import com.zentevio.oripa.widget.ShowNotifications;

import java.io.File;

/**
 * Renames a project and its thumbnail to a user-entered name. The field is prefilled with the
 * current name.
 */
public class ProjectRenameDialogFragment extends AbstractProjectEditDialogFragment {
  private String mNewFilename;
  private EditText mEditText; // Read by doPositiveClick().

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Retrieve the source file path.
    Bundle args = getArguments();
    String path = args.getString(ProjectKey.SRC_PROJECT_FILE_PATH.getKey());
    File srcFile = new File(path);

    // Get a view from the current/parent activity.
    View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_edittext, null);
    // Customize EditText properties.
    mEditText = view.findViewById(R.id.edit_text);
    mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
    mEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
    mEditText.setHint(R.string.dialog_file_rename_edit_text_hint);
    mEditText.setText(srcFile.getName());
    // FilenameInputFilter restricts what can be typed, and setFilters replaces any filters already
    // on the field.
    mEditText.setFilters(new InputFilter[]{
        new FilenameInputFilter()
    });

    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.dialog_file_rename_title)
        .setIcon(R.drawable.ic_rename_dark_v2_24px)
        .setView(view)
        .setPositiveButton(R.string.dialog_file_rename_positive_button, (dialog, i) -> {
          doPositiveClick();
          dialog.dismiss();
        })
        .setNegativeButton(android.R.string.cancel, (dialog, i) ->
            dialog.cancel())
        .create();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // getDialog() already exists at this point, so its window can be configured here.
    super.onActivityCreated(savedInstanceState);
    // Set the input mode so the IME shows on startup.
    getDialog().getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
  }

  @Override
  void doPositiveClick() {
    // Get project/thumbnail file-instances.
    File srcProjectFile = new File(getArguments().getString(ProjectKey.SRC_PROJECT_FILE_PATH.getKey()));
    File srcThumbFile = new File(getArguments().getString(ProjectKey.SRC_THUMB_FILE_PATH.getKey()));

    // Ignore an empty or unchanged name.
    Editable newFilename = mEditText.getText();
    // Nothing is renamed and no snackbar is shown, but the dialog still closes.
    if (newFilename.toString().isEmpty() || newFilename.toString().equals(srcProjectFile.getName())) {
      return;
    }

    // Generate new filenames/file-instances for the destination.
    FragmentActivity activity = requireActivity();
    Exporter exporter = new Exporter(activity);
    // getNewUniqueFile may alter the requested name, so the final name is taken from
    // destProjectFile.
    File destProjectFile = exporter.getNewUniqueFile(srcProjectFile.getParentFile(), newFilename.toString());
    // The thumbnail follows the project's final name. It is renamed only if the project rename
    // succeeded, and a thumbnail that does not move leaves the project renamed.
    File destThumbFile = new File(srcThumbFile.getParent(), destProjectFile.getName());

    // Perform move operations.
    if (srcProjectFile.renameTo(destProjectFile)) {
      //noinspection ResultOfMethodCallIgnored
      srcThumbFile.renameTo(destThumbFile);
      // Verify that move succeeded and display a snackbar.
      ShowNotifications.showSnackBar(activity, R.string.message_file_rename_success_text);
      // Must be set before onSuccess, which reports it.
      mNewFilename = destProjectFile.getName();
      onSuccess();
    } else {
      ShowNotifications.showSnackBar(activity, R.string.message_file_rename_error_text);
    }
  }

  @Override
  void onSuccess() {
    DialogResponder.OnProjectEdit listener = (DialogResponder.OnProjectEdit) requireActivity();
    // The host gets the adapter position and the new name to update that entry.
    listener.onRenameSuccess(
        getArguments().getInt(ProjectKey.SRC_ADAPTER_POSITION.getKey()), mNewFilename);
  }
}
