package com.zentevio.oripa.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;

import com.zentevio.oripa.R;
import com.zentevio.oripa.dialog.DialogResponder;
import com.zentevio.oripa.widget.ColorPicker;

/* Permits user to change colors and the flip option for the fold Overlap view.
 * Each change is stored in Shared Preferences, to be recalled when this
 * Fragment is launched again, and passed to the target fragment so it can
 * update its Overlap GL view.
 */
@SuppressWarnings("WeakerAccess")
public class FoldCpOverlapSettingsDialogFragment
        extends DialogFragment
        implements DialogResponder.OnPickColor {

    /**
     * Initialised from preferences in onCreateDialog and kept in step with the checkbox.
     */
    private boolean currentFlipEnabled;

    private SharedPreferences sharedPreferences;

    /**
     * All three maps are keyed by color picker view id and filled together in
     * setColorPickerValues. setColor needs an entry in each map for the id it gets.
     */
    private final SparseIntArray currentColors = new SparseIntArray();
    private final SparseArray<ColorPicker> colorPickers = new SparseArray<>();
    private final SparseArray<String> prefKeys = new SparseArray<>();

    // Preference keys for preference file key/value pairs
    public static final String PREF_KEY_FLIP =
            "FoldCpOverlapSettingsDialogFragment.prefKeyFlip";
    public static final String PREF_KEY_FRONT_COLOR =
            "FoldCpOverlapSettingsDialogFragment.prefKeyFrontColor";
    public static final String PREF_KEY_BACK_COLOR =
            "FoldCpOverlapSettingsDialogFragment.prefKeyBackColor";
    public static final String PREF_KEY_LINE_COLOR =
            "FoldCpOverlapSettingsDialogFragment.prefKeyLineColor";

    // Default values
    public static final boolean defaultPrefValueFlip = false;
    /**
     * Opaque ARGB colors. FoldCpFragment also uses them as fallbacks when exporting, so changing
     * them changes both the dialog and the export.
     */
    public static final int defaultPrefValueFrontColor = 0xffff91ae;
    public static final int defaultPrefValueBackColor = 0xff00b7d9;
    public static final int defaultPrefValueLineColor = 0xff505050;


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        currentFlipEnabled = sharedPreferences.getBoolean(PREF_KEY_FLIP, defaultPrefValueFlip);

        // Instantiate layout for dialog from xml
        View view = activity.getLayoutInflater().
                    inflate(R.layout.dialog_fold_cp_overlap, null);

        // Wire up "Mirror image" checkbox
        CheckBox checkBoxFlip = view.findViewById(R.id.checkbox_overlap_flip);
        checkBoxFlip.setChecked(currentFlipEnabled);
        final FoldCpOverlapSettingsDialogFragment thisFragment = this;
        // Save first, then notify. The target must implement DialogResponder.OnFoldCpSettings, or
        // the cast throws.
        checkBoxFlip.setOnClickListener(
                checkBox -> {
                    // Save into Shared Preferences, so if user reopens it will
                    //   still be in same "checked" state
                    thisFragment.currentFlipEnabled =
                            ((CheckBox)checkBox).isChecked();
                    thisFragment.sharedPreferences
                                .edit().putBoolean(PREF_KEY_FLIP,
                                thisFragment.currentFlipEnabled).apply();
                    // Tell the target fragment to redraw the Overlap view
                    DialogResponder.OnFoldCpSettings targetFragment =
                            (DialogResponder.OnFoldCpSettings) thisFragment.getTargetFragment();
                    targetFragment.onOverlapFlip();
                });

        // Set up the color pickers
        setColorPickerValues(view, R.id.color_picker_overlap_front,
                PREF_KEY_FRONT_COLOR,
                defaultPrefValueFrontColor);
        setColorPickerValues(view, R.id.color_picker_overlap_back,
                PREF_KEY_BACK_COLOR,
                defaultPrefValueBackColor);
        setColorPickerValues(view, R.id.color_picker_overlap_line,
                PREF_KEY_LINE_COLOR,
                defaultPrefValueLineColor);

        // Create the dialog
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.fold_dialog_settings_title)
                .setIcon(R.drawable.ic_settings_dark_24dp)
                .setView(view)
                .create();
    }

    // Wires up one color picker and records its id, preference key and color
    private void setColorPickerValues(View dialogView, int id, String prefKey, int prefDefault) {
        // The picker gets the default color as its reset value and the saved color as its current
        // value.
        int prefColor = sharedPreferences.getInt(prefKey, prefDefault);

        final ColorPicker colorPicker = dialogView.findViewById(id);
        colorPicker.setDefaultColor(prefDefault);
        colorPicker.setCurrentColor(prefColor);
        final FoldCpOverlapSettingsDialogFragment thisFragment = this;
        colorPicker.setOnClickListener(v -> {
            colorPicker.doOnClick(thisFragment);
        });

        colorPickers.put(id, colorPicker);
        prefKeys.put(id, prefKey);

        currentColors.put(id, prefColor);
    }

    // Callback for the selection of a new color.  Put the new color into
    //   its spot in currentColors, store it in Shared Preferences, and pass
    //   all three current colors to the target fragment.
    @Override
    public void setColor(int id, int value) {
        // id must be one of the three pickers registered in onCreateDialog. Otherwise
        // colorPickers.get returns null and prefKeys has no key to save under.
        currentColors.put(id, value);
        ColorPicker picker = colorPickers.get(id);
        picker.setCurrentColor(value);
        sharedPreferences
                    .edit().putInt(prefKeys.get(id), value)
                    .apply();
        DialogResponder.OnFoldCpSettings fragment = (DialogResponder.OnFoldCpSettings)getTargetFragment();
        // Argument order front, back, line matches onPickOverlapColor. All three are passed even
        // though only one changed.
        fragment.onPickOverlapColor(currentColors.get(R.id.color_picker_overlap_front),
                currentColors.get(R.id.color_picker_overlap_back),
                currentColors.get(R.id.color_picker_overlap_line));
    }

}
