package com.zentevio.oripa.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.zentevio.oripa.R;
import com.zentevio.oripa.dialog.DialogResponder;

// Show a checkable "wireframe only" option.
// If clicked, then store result in shared preferences for next time and
// also give callback to the target fragment (whoever called the Dialog),
// as same result needed there for the Xray GL View.
public class FoldCpXraySettingsDialogFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // The one-element array gives the lambda a mutable holder and also serves as the
        // checked-state array for the list. Every item writes the same preference key, so
        // R.array.fold_dialog_xray_settings is expected to hold a single item.
        final boolean[] checkedValue = {
                sharedPreferences.getBoolean(FoldCpFragment.PREF_KEY_XRAY_STYLE_WIRE,
                        false)
        };
        final FoldCpXraySettingsDialogFragment thisFragment = this;
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.fold_dialog_settings_title)
                .setIcon(R.drawable.ic_settings_dark_24dp)
                .setMultiChoiceItems(
                        R.array.fold_dialog_xray_settings,
                        checkedValue,
                        (dialogInterface, i, isChecked) -> {
                            checkedValue[i] = isChecked;
                            // Save into Shared Preferences, so if user reopens it will
                            //   still be in same "checked" state
                            sharedPreferences.edit()
                                    .putBoolean(FoldCpFragment.PREF_KEY_XRAY_STYLE_WIRE,
                                            isChecked).apply();
                            // Pass value back to the target fragment
                            DialogResponder.OnFoldCpSettings targetFragment
                                    = (DialogResponder.OnFoldCpSettings) thisFragment.getTargetFragment();
                            // The target must implement DialogResponder.OnFoldCpSettings, or the
                            // cast throws. FoldCpFragment applies the value only in the x-ray and
                            // cross-line views.
                            targetFragment.onSetFoldWireframeEnabled(isChecked);
                        })

                .create();
    }
}
