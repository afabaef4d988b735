/*
 * Shows an HSV color picker made of a hue ring and a saturation/value square, each with a cursor,
 * plus buttons showing the default, current and new colors. onCreate reads the factory arguments
 * into the default, current and new color state. onCreateDialog builds the views and touch
 * handlers, which change newColor and newHueAngleDeg and redraw through setColorAndPosition or its
 * single setters. Cursors move by changing biases in a cloned ConstraintSet. The new-color button
 * opens a hex entry dialog, and OK hands the new color and the picker id to the target fragment.
 */
package com.zentevio.oripa.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zentevio.oripa.R;
import com.zentevio.oripa.util.ColorUtil;
import com.zentevio.oripa.util.GeomUtil;

public class ColorPickerDialogFragment extends DialogFragment {
    private static final String KEY_COLOR_PICKER_ID =
            "ColorPickerDialogFragment.colorPickerId";
    private static final String KEY_COLOR_DEFAULT =
            "ColorPickerDialogFragment.colorDefault";
    private static final String KEY_COLOR_CURRENT =
            "ColorPickerDialogFragment.colorCurrent";

    private ConstraintLayout constraintLayout;
    /**
     * Cloned from the layout once in onCreateDialog; every bias change edits this copy and
     * reapplies the whole set to constraintLayout.
     */
    private ConstraintSet constraintSet;
    private Button newColorButton;
    private View hueCursor;
    private View satValView;
    private View satValCursor;
    /**
     * Text colors read from the theme in onCreate; setButtonColor picks one of them by its
     * contrast against each button's color.
     */
    private int colorTextDarkTheme;
    private int colorTextLightTheme;
    private int defaultColor;
    private float defaultHueAngleDeg;
    private int currentColor;
    private float currentHueAngleDeg;
    /**
     * newColor is what OK returns. newHueAngleDeg is kept beside it because the saturation/value
     * handler rebuilds the color from this angle, so dragging to gray or black, where the color
     * itself has no usable hue, does not reset the ring.
     */
    private int newColor;
    private float newHueAngleDeg;
    /**
     * Inset in pixels on each side of the saturation/value square, removed from touch coordinates
     * and from its usable width.
     */
    private float satValPaddingPx;

    /**
     * colorPickerId is sent back unchanged with the picked color, so one target can tell which of
     * its pickers answered.
     */
    public static ColorPickerDialogFragment newInstance(
            @IdRes int colorPickerId, @ColorInt int colorDefault, @ColorInt int colorCurrent) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_COLOR_PICKER_ID, colorPickerId);
        args.putInt(KEY_COLOR_DEFAULT, colorDefault);
        args.putInt(KEY_COLOR_CURRENT, colorCurrent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity context = requireActivity();

        // Index 0 is the theme's primary text color and index 1 its inverse; both fall back to the
        // dark-background primary text color if the attribute is absent, and the array is recycled
        // once read.
        TypedArray themeAttributes = context.obtainStyledAttributes(new int[]{
                android.R.attr.textColorPrimary, android.R.attr.textColorPrimaryInverse
        });
        colorTextLightTheme = themeAttributes.getColor(0,
                ContextCompat.getColor(context, android.R.color.primary_text_dark));
        colorTextDarkTheme = themeAttributes.getColor(1,
                ContextCompat.getColor(context, android.R.color.primary_text_dark));
        themeAttributes.recycle();

        satValPaddingPx = getResources().getDimension(R.dimen.color_picker_half_thickness);

        Bundle args = getArguments();
        defaultColor = args.getInt(KEY_COLOR_DEFAULT);
        // Hue angles are derived once from the argument colors, so the default and current buttons
        // can restore the ring cursor along with the color.
        defaultHueAngleDeg = ColorUtil.getHueAngleDeg(defaultColor);
        currentColor = args.getInt(KEY_COLOR_CURRENT);
        // The new color starts equal to the current one, so pressing OK without changes returns
        // the current color.
        newColor = currentColor;
        currentHueAngleDeg = ColorUtil.getHueAngleDeg(currentColor);
        newHueAngleDeg = currentHueAngleDeg;
    }

    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ColorPickerDialogFragment fragment = this;
        View view = requireActivity().getLayoutInflater()
                .inflate(R.layout.dialog_color_picker, null);
        constraintLayout = view.findViewById(R.id.constraint_layout);
        Button defaultColorButton = view.findViewById(R.id.default_color);
        Button currentColorButton = view.findViewById(R.id.current_color);
        newColorButton = view.findViewById(R.id.new_color);
        View hueView = view.findViewById(R.id.color_hue);
        satValView = view.findViewById(R.id.color_saturation_value);
        hueCursor = view.findViewById(R.id.color_hue_cursor);
        satValCursor = view.findViewById(R.id.color_saturation_value_cursor);

        // Mutating each background gives these views their own drawable state, so the later tints
        // and colors do not change the shared resource drawables used by other views.
        defaultColorButton.getBackground().mutate();
        currentColorButton.getBackground().mutate();
        newColorButton.getBackground().mutate();
        hueView.getBackground().mutate();
        satValView.getBackground().mutate();
        hueCursor.getBackground().mutate();
        satValCursor.getBackground().mutate();

        // Cloned after inflation, so every bias change starts from the constraints defined in the
        // layout.
        constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);

        // The two fixed buttons are painted once here; the hue ring's gradient layer then gets its
        // rainbow colors from ColorUtil.
        setButtonColor(defaultColorButton, defaultColor);
        setButtonColor(currentColorButton, currentColor);
        ((GradientDrawable) ((LayerDrawable) hueView.getBackground())
                .findDrawableByLayerId(R.id.gradient_ring))
                .setColors(ColorUtil.getRainbow());

        // Paints the new-color button and places both cursors from the current color before any
        // touch.
        setColorAndPosition(currentColor, currentHueAngleDeg);

        // Both the color and its angle are reset, because the touch handlers read newColor and
        // newHueAngleDeg separately.
        defaultColorButton.setOnClickListener(v -> {
            newColor = defaultColor;
            newHueAngleDeg = defaultHueAngleDeg;
            setColorAndPosition(defaultColor, defaultHueAngleDeg);
        });

        currentColorButton.setOnClickListener(v -> {
            newColor = currentColor;
            newHueAngleDeg = currentHueAngleDeg;
            setColorAndPosition(currentColor, currentHueAngleDeg);
        });

        newColorButton.setOnClickListener(v -> showDialogEditColor());

        // The down event caches the view width and the saturation and value of newColor; later
        // move and up events change only the hue and keep those two fixed for the whole drag.
        hueView.setOnTouchListener(new View.OnTouchListener() {
            private float dimen;
            private float saturation;
            private float value;

            @Override
            public boolean onTouch(@NonNull View view, MotionEvent event) {
                // Calling performClick on the up event keeps click handling and accessibility
                // services informed, since this custom touch handling would otherwise bypass them.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // The width serves for both axes, so the ring is treated as square with
                        // its center at (dimen/2, dimen/2).
                        dimen = view.getWidth();
                        float[] hsv = new float[3];
                        Color.colorToHSV(newColor, hsv);
                        saturation = hsv[1];
                        value = hsv[2];
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE: {
                        // Convert view y-axis (down) to usual y-axis (up) by subtracting
                        float x = event.getX() - (dimen / 2);
                        float y = (dimen / 2) - event.getY();
                        // Change range of arctangent from -pi to pi to 0 to 2pi
                        newHueAngleDeg = (float) Math.toDegrees(Math.atan2(y, x));
                        // Example: a touch straight below the center has x 0 and y negative, so
                        // atan2 gives -90 degrees, which is stored as 270.
                        if (newHueAngleDeg < 0) {
                            newHueAngleDeg += 360f;
                        }
                        // Only the hue changes; saturation and value come from the down event, so
                        // the square's cursor keeps its place during the drag.
                        newColor = Color.HSVToColor(new float[]{newHueAngleDeg, saturation, value});
                        setButtonColor(newColorButton, newColor);
                        // The square's fill and both cursor colors are redrawn, but the square's
                        // cursor is not moved because saturation and value are unchanged.
                        setSatValColor(newHueAngleDeg);
                        setHueCursorColor(newHueAngleDeg);
                        setHueCursorPosition(newHueAngleDeg);
                        setSatValCursorColor(newColor);
                    }
                }
                // Returning true for every event, the down event included, is what keeps the move
                // and up events coming to this listener.
                return true;
            }
        });

        satValView.setOnTouchListener(new View.OnTouchListener() {
            private float dimen;

            @Override
            public boolean onTouch(@NonNull View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // The usable width excludes the padding on both sides and scales both
                        // axes: a width of 220 with padding 10 gives 200, so a touch at x 110 maps
                        // to saturation 0.5.
                        dimen = view.getWidth() - (satValPaddingPx * 2);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE: {
                        // Limit values to [0, 1] and use view y-axis (down)
                        float x = GeomUtil.constrain((event.getX() - satValPaddingPx) / dimen,
                                0f, 1f);
                        float y = GeomUtil.constrain((event.getY() - satValPaddingPx) / dimen,
                                0f, 1f);
                        // Value is 1 - y, so the top edge is full value and the bottom edge is
                        // black; the hue comes from newHueAngleDeg, not from newColor.
                        newColor = Color.HSVToColor(new float[]{newHueAngleDeg, x, 1 - y});
                        setButtonColor(newColorButton, newColor);
                        // The cursor uses the same clamped fractions, so it stays inside the
                        // square even when the finger leaves it.
                        setViewBias(R.id.color_saturation_value_cursor, x, y);
                        setSatValCursorColor(newColor);
                    }
                }
                return true;
            }
        });

        // OK sends newColor back to the target; cancel sends nothing, so the caller's color is
        // left as it was.
        return new AlertDialog.Builder(requireContext())
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    int colorPickerId = getArguments().getInt(KEY_COLOR_PICKER_ID);
                    // The caller must have set a target fragment that implements
                    // DialogResponder.OnPickColor, since this cast and the call after it depend on
                    // that.
                    DialogResponder.OnPickColor targetFragment =
                            (DialogResponder.OnPickColor) fragment.getTargetFragment();
                    targetFragment.setColor(colorPickerId, newColor);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.cancel())
                .create();
    }

    /**
     * Opens a second dialog filled with newColor as hex without a leading hash; on OK the text is
     * normalized and parsed, and if parsing fails the dialog just closes with the picker state
     * unchanged.
     */
    private void showDialogEditColor() {
        @SuppressLint("InflateParams")
        View view = requireActivity().getLayoutInflater()
                .inflate(R.layout.dialog_edittext_color, null);
        EditText editText = view.findViewById(R.id.edit_text);
        editText.setText(ColorUtil.intToStringRgbNoHash(newColor));
        final ColorPickerDialogFragment fragment = this;

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.dialog_set_color_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog_, id) -> {
                    try {
                        String colorHexString = editText.getText().toString();
                        // Six or more characters keep only the first six, so extra characters are
                        // dropped: "ff8800aa" becomes "#ff8800".
                        if (colorHexString.length() >= 6) {
                            colorHexString = "#" + colorHexString.substring(0, 6);
                        } else if (colorHexString.length() >= 3) {
                            // Three to five characters take the first three as shorthand and
                            // double each: "f80" becomes "#ff8800".
                            StringBuilder colorHexStringBuilder = new StringBuilder();
                            colorHexStringBuilder.append("#");
                            for (int i = 0; i < 3; i++) {
                                colorHexStringBuilder.append(colorHexString.charAt(i));
                                colorHexStringBuilder.append(colorHexString.charAt(i));
                            }
                            colorHexString = colorHexStringBuilder.toString();
                        }
                        // Text shorter than three characters gets no hash and is passed as it is,
                        // so parseColor treats it as a color name.
                        fragment.newColor = Color.parseColor(colorHexString);
                        // The angle is derived from the parsed color because typed input carries
                        // no separate hue.
                        fragment.newHueAngleDeg = ColorUtil.getHueAngleDeg(newColor);
                        // A full redraw, so unlike the hue drag this also moves the
                        // saturation/value cursor to the typed color.
                        setColorAndPosition(newColor, newHueAngleDeg);
                    } catch (IllegalArgumentException | IndexOutOfBoundsException ex) {
                        // Empty text fails on its first character rather than as a bad color.
                        dialog_.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog_, id) -> dialog_.cancel())
                .create();

        // Show the soft keyboard when the dialog opens
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Full redraw from a color and its hue angle, used when the color jumps rather than being
     * dragged; it is the only path that also moves the saturation/value cursor.
     */
    private void setColorAndPosition(@ColorInt int color, float hueAngleDeg) {
        setButtonColor(newColorButton, color);
        setSatValColor(hueAngleDeg);
        setHueCursorColor(hueAngleDeg);
        setHueCursorPosition(hueAngleDeg);
        setSatValCursorColor(color);
        setSatValCursorPosition(color);
    }

    /**
     * Tints the square's fill layer with the fully saturated color of this hue.
     */
    private void setSatValColor(float hueAngleDeg) {
        setBackgroundLayerColor(satValView, R.drawable.background_gradient_rect_hsv,
                ColorUtil.getSaturatedHue(hueAngleDeg));
    }

    private void setHueCursorColor(float hueAngleDeg) {
        setBackgroundLayerColor(hueCursor, R.drawable.background_ring_cursor,
                ColorUtil.getSaturatedHue(hueAngleDeg));
    }

    /**
     * Maps the angle onto the ring as biases from 0 to 1: hue 0 gives (1, 0.5), the right edge,
     * and hue 90 gives (0.5, 0), the top, matching the angles the ring's touch handler produces.
     */
    private void setHueCursorPosition(float hueAngleDeg) {
        // Convert usual y-axis (up) to view y-axis (down) by negating
        float biasX = (float) ((Math.cos(Math.toRadians(hueAngleDeg)) + 1) / 2);
        float biasY = (float) ((Math.sin(Math.toRadians(-hueAngleDeg)) + 1) / 2);
        setViewBias(R.id.color_hue_cursor, biasX, biasY);
    }

    private void setSatValCursorColor(int color) {
        setBackgroundLayerColor(satValCursor, R.drawable.background_ring_cursor, color);
    }

    /**
     * Saturation sets the horizontal bias and 1 - value the vertical one, the reverse of the
     * square's touch mapping.
     */
    private void setSatValCursorPosition(@ColorInt int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        setViewBias(R.id.color_saturation_value_cursor, hsv[1], 1 - hsv[2]);
    }

    /**
     * Each call edits the shared ConstraintSet and reapplies all of it to the layout, so biases
     * set earlier for the other cursor are kept.
     */
    private void setViewBias(@IdRes int viewId, float biasX, float biasY) {
        constraintSet.setHorizontalBias(viewId, biasX);
        constraintSet.setVerticalBias(viewId, biasY);
        constraintSet.applyTo(constraintLayout);
    }

    /**
     * Colors only the layer with id solid_fill inside the view's LayerDrawable background;
     * drawableId is used only below API 21, and from API 21 the existing mutated background is
     * tinted in place.
     */
    private void setBackgroundLayerColor(
            View view, @DrawableRes int drawableId, @ColorInt int color) {
        // Below API 21, tint a wrapped fill layer of a fresh drawable and set it as background
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LayerDrawable backgroundLayer =
                    (LayerDrawable) ContextCompat.getDrawable(requireContext(), drawableId);
            Drawable solidFill =
                    DrawableCompat.wrap(backgroundLayer.findDrawableByLayerId(R.id.solid_fill));
            DrawableCompat.setTint(solidFill, color);
            backgroundLayer.setDrawableByLayerId(R.id.solid_fill, solidFill);
            view.setBackground(backgroundLayer);
        } else {
            ((LayerDrawable) view.getBackground()).findDrawableByLayerId(R.id.solid_fill)
                    .setTint(color);
        }
    }

    private void setBackgroundColor(View view, @ColorInt int color) {
        view.setBackgroundColor(color);
    }

    /**
     * Shows the color as hex text on a background of that color. The theme's primary text color is
     * kept only if its contrast ratio against the background is at least 7; otherwise the inverse
     * color is used. With white primary text, a black button has a ratio of 21 and keeps white,
     * while a yellow button falls below 7 and switches.
     */
    private void setButtonColor(Button button, @ColorInt int color) {
        button.setText(ColorUtil.intToStringRgb(color));
        setBackgroundColor(button, color);
        if (ColorUtils.calculateContrast(colorTextLightTheme, color) < 7) {
            button.setTextColor(colorTextDarkTheme);
        } else {
            button.setTextColor(colorTextLightTheme);
        }
    }
}
