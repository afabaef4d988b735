/*
 * Settings dialog for the fold view: two seek bars set the cross line's angle and position, one
 * checkbox the wireframe style and one the cross button's visibility. Every change is previewed at
 * once on the target fragment, which must implement DialogResponder.OnFoldCpSettings. OK stores
 * the wireframe choice in default shared preferences and sends the final values, while cancel
 * sends back the values the dialog opened with. The arguments bundle holds opening, default and
 * maximum values, and onDestroyView rewrites the opening ones to the defaults.
 */
package com.zentevio.oripa.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.zentevio.oripa.R;
import com.zentevio.oripa.dialog.DialogResponder;
import com.zentevio.oripa.model.foldedmodel.CrossLine;

public class FoldCpCrossLineSettingsDialogFragment extends DialogFragment {

  /**
   * INITIAL entries are what the dialog opens with and what cancel restores; DEFAULT and MAX
   * entries are copied from the CrossLine.
   */
  private static final String KEY_ANGLE_DEG_INITIAL = "FoldCpCrossLineSettingsDialogFragment.angleDegInitial";
  private static final String KEY_ANGLE_DEG_DEFAULT = "FoldCpCrossLineSettingsDialogFragment.angleDegDefault";
  private static final String KEY_ANGLE_DEG_MAX = "FoldCpCrossLineSettingsDialogFragment.angleDegMax";
  private static final String KEY_LINE_POSITION_INITIAL = "FoldCpCrossLineSettingsDialogFragment.linePositionInitial";
  private static final String KEY_LINE_POSITION_DEFAULT = "FoldCpCrossLineSettingsDialogFragment.linePositionDefault";
  private static final String KEY_LINE_POSITION_MAX = "FoldCpCrossLineSettingsDialogFragment.linePositionMax";
  private static final String KEY_CROSS_BUTTON_VISIBLE_INITIAL = "FoldCpCrossLineSettingsDialogFragment.crossButtonVisibleInitial";

  /**
   * The live selection, which the listeners change and onStart puts back into the widgets.
   */
  private int currentCrossLineAngleDeg;
  private int currentCrossLinePosition;
  private boolean currentWireframeEnabled;
  private boolean currentButtonVisible;
  private SharedPreferences sharedPreferences;

  /**
   * Only the defaults and maxima are read from crossLine; the object itself is not kept.
   */
  public static FoldCpCrossLineSettingsDialogFragment newInstance(
      int crossLineAngleDeg,
      int crossLinePosition,
      CrossLine crossLine,
      boolean buttonVisible) {

    FoldCpCrossLineSettingsDialogFragment fragment = new FoldCpCrossLineSettingsDialogFragment();

    Bundle args = new Bundle();
    args.putInt(KEY_ANGLE_DEG_INITIAL, crossLineAngleDeg);
    args.putInt(KEY_ANGLE_DEG_DEFAULT, crossLine.getAngleDegDefaultMagnitude());
    args.putInt(KEY_ANGLE_DEG_MAX, crossLine.getAngleDegMaxMagnitude());
    args.putInt(KEY_LINE_POSITION_INITIAL, crossLinePosition);
    args.putInt(KEY_LINE_POSITION_DEFAULT, crossLine.getPositionDefaultMagnitude());
    args.putInt(KEY_LINE_POSITION_MAX, crossLine.getPositionMaxMagnitude());
    args.putBoolean(KEY_CROSS_BUTTON_VISIBLE_INITIAL, buttonVisible);

    fragment.setArguments(args);
    return fragment;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Activity activity = requireActivity();
    Bundle args = getArguments();

    this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    this.currentCrossLineAngleDeg = args.getInt(KEY_ANGLE_DEG_INITIAL);
    this.currentCrossLinePosition = args.getInt(KEY_LINE_POSITION_INITIAL);
    // The wireframe setting opens from preferences rather than from the arguments.
    this.currentWireframeEnabled = sharedPreferences.getBoolean(FoldCpFragment.PREF_KEY_XRAY_STYLE_WIRE, false);
    this.currentButtonVisible = args.getBoolean(KEY_CROSS_BUTTON_VISIBLE_INITIAL);

    // Declare
    LayoutInflater inflater = activity.getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.dialog_fold_cp_cross, null);
    SeekBar angleBar = (SeekBar) dialogView.findViewById(R.id.seek_bar_angle);
    SeekBar positionBar = (SeekBar) dialogView.findViewById(R.id.seek_bar_position);
    CheckBox wireframeBox = (CheckBox) dialogView.findViewById(R.id.checkbox_wireframe);
    CheckBox crossButtonBox = (CheckBox) dialogView.findViewById(R.id.checkbox_cross_button);

    // Initialize
    angleBar.setMax(args.getInt(KEY_ANGLE_DEG_MAX));
    angleBar.setProgress(currentCrossLineAngleDeg);

    positionBar.setMax(args.getInt(KEY_LINE_POSITION_MAX));
    positionBar.setProgress(currentCrossLinePosition);

    wireframeBox.setChecked(currentWireframeEnabled);

    crossButtonBox.setChecked(currentButtonVisible);

    // Click listeners
    angleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set in code, as in onStart, arrives with fromUser false and sends no preview.
        if (fromUser) {
          currentCrossLineAngleDeg = progress;
          doProgressChanged();
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    positionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
          currentCrossLinePosition = progress;
          doProgressChanged();
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    wireframeBox.setOnClickListener(v -> {
      // The choice is previewed on the target right away but is written to preferences only on OK.
      this.currentWireframeEnabled = ((CheckBox) v).isChecked();
      ((DialogResponder.OnFoldCpSettings) getTargetFragment()).onSetFoldWireframeEnabled(currentWireframeEnabled);
    });

    crossButtonBox.setOnClickListener(v -> {
      this.currentButtonVisible = ((CheckBox) v).isChecked();
      // This changes the target fragment's view directly; cancel sets it back from the arguments.
      getTargetFragment().getView().findViewById(R.id.cross_button_container).setVisibility(currentButtonVisible ? View.VISIBLE : View.GONE);
    });

    // Create dialog
    return new AlertDialog.Builder(requireContext())
        .setTitle(R.string.fold_dialog_settings_title)
        .setIcon(R.drawable.ic_settings_dark_24dp)

        .setView(dialogView)

        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
          doPositiveClick();
          dialog.dismiss();
        })

        .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())

        .create();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Manually update values of widgets
    AlertDialog dialog = (AlertDialog) getDialog();

    SeekBar angleBar = dialog.findViewById(R.id.seek_bar_angle);
    angleBar.setProgress(currentCrossLineAngleDeg);

    SeekBar positionBar = dialog.findViewById(R.id.seek_bar_position);
    positionBar.setProgress(currentCrossLinePosition);

    CheckBox checkBox = dialog.findViewById(R.id.checkbox_wireframe);
    checkBox.setChecked(currentWireframeEnabled);

    checkBox = dialog.findViewById(R.id.checkbox_cross_button);
    checkBox.setChecked(currentButtonVisible);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    Bundle args = getArguments();
    ((DialogResponder.OnFoldCpSettings) getTargetFragment()).onCrossLineAndWireframeUpdated(
        args.getInt(KEY_ANGLE_DEG_INITIAL),
        args.getInt(KEY_LINE_POSITION_INITIAL),
        sharedPreferences.getBoolean(FoldCpFragment.PREF_KEY_XRAY_STYLE_WIRE, false)
    );

    getTargetFragment().getView().findViewById(R.id.cross_button_container).setVisibility(args.getBoolean(KEY_CROSS_BUTTON_VISIBLE_INITIAL) ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Bundle args = getArguments();
    args.putInt(KEY_ANGLE_DEG_INITIAL, args.getInt(KEY_ANGLE_DEG_DEFAULT));
    args.putInt(KEY_LINE_POSITION_INITIAL, args.getInt(KEY_LINE_POSITION_DEFAULT));
    args.putBoolean(KEY_CROSS_BUTTON_VISIBLE_INITIAL, true);
  }

  /**
   * Sends both values on every step of a drag, even though only one of them changed.
   */
  private void doProgressChanged() {
    ((DialogResponder.OnFoldCpSettings) getTargetFragment()).onCrossLineUpdated(currentCrossLineAngleDeg, currentCrossLinePosition);
  }

  /**
   * Only the wireframe flag is saved here; angle and position are passed to the target.
   */
  private void doPositiveClick() {
    sharedPreferences.edit().putBoolean(FoldCpFragment.PREF_KEY_XRAY_STYLE_WIRE, currentWireframeEnabled).apply();
    ((DialogResponder.OnFoldCpSettings) getTargetFragment()).onCrossLineAndWireframeUpdated(currentCrossLineAngleDeg, currentCrossLinePosition, currentWireframeEnabled);
  }
}
