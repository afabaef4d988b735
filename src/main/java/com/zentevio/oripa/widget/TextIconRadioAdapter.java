/*
 * Adapter whose rows show text, an icon and a radio button, taking text and icon ids as parallel
 * arrays; the radio is checked for the row that the owning ListView reports as checked.
 */
package com.zentevio.oripa.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentevio.oripa.R;

/**
 * An adapter of icon, text, and RadioButton.
 */

public class TextIconRadioAdapter extends ArrayAdapter<CharSequence> {

    private final int layoutRes;
    private final int[] mIcons;

    public TextIconRadioAdapter(@NonNull Context context, @LayoutRes int resId,
                                CharSequence[] textResources, int[] iconResources) {
        super(context, resId, textResources);
        layoutRes = resId;
        // The icon array is kept by reference, not copied, and must be at least as long as the
        // text array.
        mIcons = iconResources;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    private View createView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = ((Activity) getContext()).getLayoutInflater().inflate(layoutRes, parent, false);
        } else {
            view = convertView;
        }
        final TextView t = view.findViewById(android.R.id.title);
        t.setText(getItem(position));
        t.setCompoundDrawablesWithIntrinsicBounds(mIcons[position], 0, 0, 0);
        // The parent must be a ListView; its checked position decides the radio state.
        final ListView listView = (ListView) parent;
        final RadioButton radioButton = (RadioButton) view.findViewById(R.id.btn_radio);
        // Set on every bind so a reused view loses a stale check; with no checked item the
        // ListView reports -1, which matches no row.
        radioButton.setChecked(listView.getCheckedItemPosition() == position);
        return view;
    }
}
