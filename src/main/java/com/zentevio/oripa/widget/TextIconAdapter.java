/*
 * Adapter that shows each string of a text array resource with the matching icon from a parallel
 * array resource. It uses one layout for both the closed and drop-down views, and the shorter
 * constructor uses list_item_icon_text.
 */
package com.zentevio.oripa.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ArrayRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentevio.oripa.R;

/**
 * An adapter of text and icon.
 */
public class TextIconAdapter extends ArrayAdapter<String> {

    private final int layoutRes;
    private final int[] mIcons;

    public TextIconAdapter(@NonNull Context context, @ArrayRes int textArrayResId, @ArrayRes int iconArrayResId) {
        this(context, R.layout.list_item_icon_text, textArrayResId, iconArrayResId);
    }

    public TextIconAdapter(@NonNull Context context, @LayoutRes int resId, @ArrayRes int textArrayResId, @ArrayRes int iconArrayResId) {
        super(context, resId, context.getResources().getStringArray(textArrayResId));
        layoutRes = resId;
        // Icons are resolved to resource ids once and the TypedArray is recycled; a missing entry
        // becomes 0, which later means no left drawable.
        TypedArray ta = context.getResources().obtainTypedArray(iconArrayResId);
        mIcons = new int[ta.length()];
        for (int i = 0; i < mIcons.length; ++i) {
            mIcons[i] = ta.getResourceId(i, 0);
        }
        ta.recycle();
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

    /**
     * The context must be an Activity for the inflater cast, and the icon array must be at least
     * as long as the text array, because position indexes both.
     */
    private View createView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no view is offered for reuse; a recycled view just has its text
            // and icon replaced.
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(layoutRes, parent, false);
        }
        final TextView view = (TextView) convertView.findViewById(android.R.id.title);
        view.setText(getItem(position));
        view.setCompoundDrawablesWithIntrinsicBounds(mIcons[position], 0, 0, 0);
        return convertView;
    }
}
