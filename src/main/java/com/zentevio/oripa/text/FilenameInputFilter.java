package com.zentevio.oripa.text;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Filter for filename input to follow unified conditions.
 *
 * <p>Remove every unwanted character from input.
 */
public class FilenameInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {

        // The result can be no longer than the input range.
        StringBuilder builder = new StringBuilder(end - start);
        boolean allAllowed = true;
        char c;

        for (int i = start; i < end; i++) {
            // Characters are tested one char at a time, so both halves of a surrogate pair fail
            // isLetterOrDigit and are dropped.
            c = source.charAt(i);
            if (isCharAllowed(c)) {
                builder.append(c);
            } else {
                allAllowed = false;
            }
        }

        // Under the InputFilter contract, null keeps the input unchanged. Otherwise the input is
        // replaced by the allowed characters only, without spans.
        return allAllowed ? null : builder;
    }

    // Method for check if character to be allowed in input
    private boolean isCharAllowed(char c) {
        // Accepts letters and digits from any script, for example 'é'. Dots and spaces are
        // rejected, so no extension can be typed.
        return Character.isLetterOrDigit(c)
                || String.valueOf(c).equals("_")
                || String.valueOf(c).equals("-");
    }
}
