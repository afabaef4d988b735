/*
 * Compound view that shows a title, a color swatch and the color's RGB text, and opens a color
 * chooser dialog on request. Every constructor runs init, which inflates the layout, sets the
 * title from the android:title attribute and shows the default color. doOnClick passes the view id
 * and both the default and current colors to ColorPickerDialogFragment, targeted at the given
 * fragment. setCurrentColor stores a color and repaints the swatch and summary text.
 */
package com.zentevio.oripa.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.oripa.R;
import com.zentevio.oripa.dialog.ColorPickerDialogFragment;
import com.zentevio.oripa.resource.ProjectValue;
import com.zentevio.oripa.util.ColorUtil;

public class ColorPicker extends FrameLayout {

    private int defaultColor = Color.BLACK;
    private int currentColor = Color.BLACK;

    public ColorPicker(@NonNull Context context) {
        super(context);
        init(context, null);
    }


    public ColorPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorPicker(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public ColorPicker(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorPicker);
        // Inflated without a parent, so the children can be looked up on rootView before addView
        // attaches them to this layout.
        final View rootView = inflate(getContext(), R.layout.view_color_picker, null);
        final TextView titleTextView = rootView.findViewById(android.R.id.title);
        titleTextView.setText(ta.getText(R.styleable.ColorPicker_android_title));
        ta.recycle();
        // Uses the rootView overload because findViewById on this would not find the children
        // until addView has run; at this point defaultColor is still black.
        setCurrentColor(rootView, defaultColor);
        addView(rootView);
    }

    public void doOnClick(Fragment targetFragment) {
        DialogFragment newFragment
                = ColorPickerDialogFragment.newInstance(getId(), defaultColor, currentColor);
        newFragment.setTargetFragment(targetFragment, -1);
        newFragment.show(targetFragment.requireFragmentManager(),
                ProjectValue.KEY_DIALOG);
    }

    /**
     * Only stores the value handed to the next dialog; the shown color stays unchanged.
     */
    public void setDefaultColor(int color) {
        defaultColor = color;
    }

    public void setCurrentColor(int color) {
        currentColor = color;
        final ImageView iconView = findViewById(android.R.id.icon);
        setIconColor(iconView, color);
        final TextView summaryTextView = findViewById(android.R.id.summary);
        setSummaryColor(summaryTextView, color);
    }

    private void setCurrentColor(View rootView, int color) {
        currentColor = color;
        final ImageView iconView = rootView.findViewById(android.R.id.icon);
        setIconColor(iconView, color);
        final TextView summaryTextView = rootView.findViewById(android.R.id.summary);
        setSummaryColor(summaryTextView, color);
    }

    private void setSummaryColor(TextView view, int color) {
        view.setText(ColorUtil.intToStringRgb(color));
    }

    private void setIconColor(ImageView view, int color) {
        // Below API 21 the solid_fill layer is wrapped by DrawableCompat so that setTint works,
        // and the wrapper must replace the original layer and the background must be reset before
        // the tint shows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LayerDrawable bg = (LayerDrawable) view.getBackground();
            Drawable d = DrawableCompat.wrap(bg.findDrawableByLayerId(R.id.solid_fill));
            DrawableCompat.setTint(d, color);
            bg.setDrawableByLayerId(R.id.solid_fill, d);
            view.setBackground(bg);
        } else {
            LayerDrawable bg = (LayerDrawable) view.getBackground();
            // From API 21 the layer's drawable supports setTint itself, so it is tinted in place.
            Drawable d = bg.findDrawableByLayerId(R.id.solid_fill);
            d.setTint(color);
        }
    }
}
