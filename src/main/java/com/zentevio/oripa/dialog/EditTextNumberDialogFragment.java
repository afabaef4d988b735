/*
 * Asks for a number in a single text field. The factory stores a button id, title, icon, hint and
 * initial text in the arguments, and onCreateDialog builds the dialog from them. OK passes
 * non-empty text with the button id to the target fragment, and cancel returns nothing. The soft
 * keyboard is requested once the activity is created.
 */
package com.zentevio.oripa.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zentevio.oripa.R;

public class EditTextNumberDialogFragment extends DialogFragment {
    private static final String KEY_BUTTON_ID =
            "EditTextNumberDialogFragment.buttonId";
    private static final String KEY_TITLE =
            "EditTextNumberDialogFragment.title";
    private static final String KEY_ICON =
            "EditTextNumberDialogFragment.icon";
    private static final String KEY_HINT =
            "EditTextNumberDialogFragment.hint";
    private static final String KEY_TEXT_INITIAL =
            "EditTextNumberDialogFragment.text";

    /**
     * buttonId is not shown in the dialog; it only travels to the callback so one target can tell
     * several number fields apart.
     */
    public static EditTextNumberDialogFragment newInstance(
            @IdRes int buttonId, @StringRes int title, @DrawableRes int icon,
            @StringRes int hint, CharSequence textInitial) {
        EditTextNumberDialogFragment fragment = new EditTextNumberDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_BUTTON_ID, buttonId);
        args.putInt(KEY_TITLE, title);
        args.putInt(KEY_ICON, icon);
        args.putInt(KEY_HINT, hint);
        args.putCharSequence(KEY_TEXT_INITIAL, textInitial);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditTextNumberDialogFragment fragment = this;
        int title = getArguments().getInt(KEY_TITLE);
        int icon = getArguments().getInt(KEY_ICON);
        int hint = getArguments().getInt(KEY_HINT);
        CharSequence textInitial = getArguments().getCharSequence(KEY_TEXT_INITIAL);
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_edittext, null);
        EditText editText = view.findViewById(R.id.edit_text);
        // The number, sign and decimal flags limit what the keyboard offers, but the result still
        // reaches the target as a string for it to parse.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setHint(hint);
        editText.setText(textInitial);

        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setIcon(icon)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The text is handed to doPositiveClick, which drops an empty entry before
                    // anything is sent.
                    fragment.doPositiveClick(editText.getText().toString());
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .create();
    }

    /**
     * By this callback the dialog from onCreateDialog exists, so its window can be set to show the
     * keyboard.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Show the soft keyboard when the dialog appears
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void doPositiveClick(String response) {
        // Empty text sends nothing, so the target keeps its old value; partial input such as "-"
        // or "." is not empty and is still passed on.
        if (!response.isEmpty()) {
            int buttonId = getArguments().getInt(KEY_BUTTON_ID);
            // The caller must have set a target fragment that implements
            // DialogResponder.OnEditTextNumber, since this cast and the call after it depend on
            // that.
            DialogResponder.OnEditTextNumber targetFragment =
                    (DialogResponder.OnEditTextNumber) getTargetFragment();
            targetFragment.onSetEditTextNumber(buttonId, response);
        }
    }
}
