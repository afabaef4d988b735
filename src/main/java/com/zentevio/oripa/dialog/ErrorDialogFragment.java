/*
 * Shows a standard alert with an error icon and a message from a string resource id stored in the
 * fragment's arguments, and one OK button that only dismisses it.
 */
package com.zentevio.oripa.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;

import com.zentevio.oripa.R;

public class ErrorDialogFragment extends DialogFragment {
    private static final String KEY_MESSAGE =
            "ErrorDialogFragment.message";

    /**
     * Only the resource id is stored, so the message text is looked up from the context when the
     * dialog is built.
     */
    public static ErrorDialogFragment newInstance(@StringRes int message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int message = getArguments().getInt(KEY_MESSAGE);

        return new AlertDialog.Builder(requireContext())
                .setTitle(android.R.string.dialog_alert_title)
                .setIcon(R.drawable.ic_error_outline_dark_24dp)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> dialog.dismiss())
                .create();
    }
}
