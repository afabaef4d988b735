/*
 * Shows an about dialog with a close button that only dismisses it; the version line fills a
 * formatted string resource with a fixed version value.
 */
package com.zentevio.oripa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

public class AboutDialogFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with no parent because the alert dialog supplies its own
        // container, so the lint warning is suppressed.
        @SuppressLint("InflateParams")
        View view = requireActivity().getLayoutInflater()
                .inflate(R.layout.dialog_about, null);
        ((TextView) view.findViewById(R.id.app_version))
                .setText(getString(R.string.about_text_version, "0.2.3.3"));

        return new AlertDialog.Builder(requireContext())
                .setView(view)
                .setPositiveButton(R.string.close, (dialog, id) -> dialog.dismiss())
                .create();
    }
}
