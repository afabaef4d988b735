/*
 * Lets the user pick a square PNG size in fixed pixel steps and hands the chosen size to the
 * target fragment. The NumberPicker works on step indices rather than pixels: onCreateDialog
 * divides the Bundle's bounds and default by the step size and labels each index with its value
 * multiplied back, and doPositiveClick multiplies the picked index by the step again. The target
 * fragment must implement DialogResponder.OnExportPng.
 */
package com.zentevio.oripa.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;

import com.zentevio.oripa.R;

public class ExportPngSquareDialogFragment extends DialogFragment {
  private static final String KEY_IMG_DIMEN_MIN = "ExportPngSquareDialogFragment.imgDimenMin";
  private static final String KEY_IMG_DIMEN_MAX = "ExportPngSquareDialogFragment.imgDimenMax";
  private static final String KEY_IMG_DIMEN_STEP_SIZE = "ExportPngSquareDialogFragment.imgDimenStepSize";
  private static final String KEY_IMG_DIMEN_DEFAULT = "ExportPngSquareDialogFragment.imgDimenDefault";

  public static ExportPngSquareDialogFragment newInstance() {
    // These defaults give indices 5 to 40 with 25 preselected, that is 200 to 1600 pixels in
    // 40-pixel steps, starting at 1000.
    return newInstance(200, 1600, 40, 1000);
  }

  public static ExportPngSquareDialogFragment newInstance(
      int imgDimenMin, int imgDimenMax, int imgDimenStepSize, int imgDimenDefault) {
    ExportPngSquareDialogFragment fragment = new ExportPngSquareDialogFragment();
    Bundle args = new Bundle();
    args.putInt(KEY_IMG_DIMEN_MIN, imgDimenMin);
    args.putInt(KEY_IMG_DIMEN_MAX, imgDimenMax);
    args.putInt(KEY_IMG_DIMEN_STEP_SIZE, imgDimenStepSize);
    args.putInt(KEY_IMG_DIMEN_DEFAULT, imgDimenDefault);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    int imgDimenMin = args.getInt(KEY_IMG_DIMEN_MIN);
    int imgDimenMax = args.getInt(KEY_IMG_DIMEN_MAX);
    int imgDimenStepSize = args.getInt(KEY_IMG_DIMEN_STEP_SIZE);
    int imgDimenDefault = args.getInt(KEY_IMG_DIMEN_DEFAULT);

    View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_export_png_square, null);
    NumberPicker numberPicker = view.findViewById(R.id.number_picker);
    // Integer division rounds down, so bounds or a default that are not multiples of the step snap
    // to the step below, e.g. 1010 with step 40 becomes index 25, shown as 1000; a step of zero
    // throws ArithmeticException.
    numberPicker.setMinValue(imgDimenMin / imgDimenStepSize);
    numberPicker.setMaxValue(imgDimenMax / imgDimenStepSize);
    numberPicker.setValue(imgDimenDefault / imgDimenStepSize);

    // One label per index: with the defaults, 40 - 5 + 1 = 36 labels, from "200" to "1600".
    String[] displayedValues = new String[numberPicker.getMaxValue() - numberPicker.getMinValue() + 1];
    for (int i = 0; i < displayedValues.length; i++) {
      displayedValues[i] = String.valueOf((numberPicker.getMinValue() + i) * imgDimenStepSize);
    }
    numberPicker.setDisplayedValues(displayedValues);
    numberPicker.setWrapSelectorWheel(false);

    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.dialog_export_png_square_title)
        .setIcon(R.drawable.ic_image_dark_24dp)
        .setView(view)
        .setPositiveButton(android.R.string.ok, (dialog, i) -> {
          doPositiveClick();
          dialog.dismiss();
        })
        .setNegativeButton(android.R.string.cancel, (dialog, i) ->
            dialog.cancel())
        .create();
  }

  private void doPositiveClick() {
    NumberPicker numberPicker = getDialog().findViewById(R.id.number_picker);
    int imgDimenStepSize = getArguments().getInt(KEY_IMG_DIMEN_STEP_SIZE);
    // Converts the index back to pixels, e.g. index 25 times 40 gives 1000.
    int imgDimen = numberPicker.getValue() * imgDimenStepSize;
    DialogResponder.OnExportPng listener = (DialogResponder.OnExportPng) getTargetFragment();
    listener.onExportPngSquareOptionsSelected(imgDimen);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    ((AlertDialog) dialog).setView(null);
    // Both dismiss and cancel detach the custom view and clear the target fragment while keeping
    // its request code, before passing on to the base class.
    setTargetFragment(null, getTargetRequestCode());
    super.onDismiss(dialog);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    ((AlertDialog) dialog).setView(null);
    setTargetFragment(null, getTargetRequestCode());
    super.onCancel(dialog);
  }
}
