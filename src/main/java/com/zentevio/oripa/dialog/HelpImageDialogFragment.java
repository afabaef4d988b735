/*
 * Shows a help dialog with a title, a message and an image beneath the message, all given as
 * resource IDs, with only a Close button.
 */
package com.zentevio.oripa.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.zentevio.oripa.R;

public class HelpImageDialogFragment extends DialogFragment {
  private static final String KEY_TITLE = "HelpImageDialogFragment.title";
  private static final String KEY_MESSAGE = "HelpImageDialogFragment.message";
  private static final String KEY_IMAGE = "HelpImageDialogFragment.image";

  /**
   * The IDs are kept in the arguments Bundle, so a fragment recreated by the system rebuilds the
   * same content in onCreateDialog.
   */
  public static HelpImageDialogFragment newInstance(
      @StringRes int title, @StringRes int message, @DrawableRes int image) {
    HelpImageDialogFragment fragment = new HelpImageDialogFragment();
    Bundle args = new Bundle();
    args.putInt(KEY_TITLE, title);
    args.putInt(KEY_MESSAGE, message);
    args.putInt(KEY_IMAGE, image);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // An ID missing from the arguments reads as 0, so the fragment must be made through
    // newInstance.
    int title = getArguments().getInt(KEY_TITLE);
    int message = getArguments().getInt(KEY_MESSAGE);
    int image = getArguments().getInt(KEY_IMAGE);

    // The view is inflated with no parent because the AlertDialog becomes its container through
    // setView.
    View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_help_image, null);
    TextView helpText = view.findViewById(R.id.help_text);
    helpText.setText(message);
    // Show the image below the help text.
    helpText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, image);

    return new AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setIcon(R.drawable.ic_help_outline_dark_24dp)
        .setView(view)
        .setPositiveButton(R.string.close, (dialog, i) -> dialog.dismiss())
        .create();
  }
}
