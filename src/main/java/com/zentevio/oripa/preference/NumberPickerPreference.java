/*
 * Stores an integer chosen in a dialog holding a NumberPicker that is bounded by the minValue and
 * maxValue XML attributes, with buttons that halve or double the shown number. The picker is
 * looked up each time the dialog view is bound and seeded from mNumber. On a positive close, its
 * value goes to the change listener and, if accepted, is written through setNumber.
 */
package com.zentevio.oripa.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.zentevio.oripa.R;

public class NumberPickerPreference extends DialogPreference {
    private NumberPicker mNumberPicker;
    private int mNumber;
    /**
     * Both bounds fall back to -1 when their attribute is absent.
     */
    private int minValue;
    private int maxValue;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        setDialogLayoutResource(R.layout.dialog_number_picker);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
        try {
            minValue = a.getInteger(R.styleable.NumberPickerPreference_minValue, -1);
            maxValue = a.getInteger(R.styleable.NumberPickerPreference_maxValue, -1);
        } finally {
            a.recycle();
        }
    }

    /**
     * The initial load and the dialog both go through here, so the cached field matches the value
     * just persisted.
     */
    private void setNumber(int number) {
        mNumber = number;
        persistInt(number);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        mNumberPicker = view.findViewById(R.id.number_picker);
        mNumberPicker.setMinValue(minValue);
        mNumberPicker.setMaxValue(maxValue);
        mNumberPicker.setValue(mNumber);
        // Prevent wrap-around scrolling past maximum.
        mNumberPicker.setWrapSelectorWheel(false);

        // Set onClick listeners for auxiliary buttons.
        view.findViewById(R.id.button_halve_number)
                .setOnClickListener(v -> mNumberPicker.setValue(mNumberPicker.getValue() / 2));
        // With wrapping off, setValue clamps results to the range: with max 100, doubling 60 gives
        // 120 and the picker shows 100; halving uses integer division, so 7 becomes 3.
        view.findViewById(R.id.button_twice_number)
                .setOnClickListener(v -> mNumberPicker.setValue(mNumberPicker.getValue() * 2));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // Clearing focus commits a number still being typed in the picker's text field before
            // getValue reads it.
            mNumberPicker.clearFocus();
            int newNumber = mNumberPicker.getValue();
            // Change to new value if not vetoed by a change listener.
            if (callChangeListener(newNumber)) {
                setNumber(newNumber);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, -1);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore, mNumber still holds its field default of 0, so 0 is the fallback when
        // nothing was persisted.
        setNumber(restoreValue ? getPersistedInt(mNumber) : (int) defaultValue);
    }
}
