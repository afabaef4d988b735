package com.zentevio.oripa.preference;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.preference.DialogPreference;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zentevio.oripa.R;
import com.zentevio.oripa.util.ColorUtil;
import com.zentevio.oripa.util.GeomUtil;

/**
 * A {@link DialogPreference} for picking colors using a hue ring and a saturation-value box.
 */
public class ColorPickerPreference extends DialogPreference {
    /**
     * Cloned from constraintLayout at bind time; setViewBias edits this copy and reapplies it to
     * move the cursors.
     */
    private ConstraintLayout constraintLayout;
    private ConstraintSet constraintSet;

    /**
     * Inset at each side of the saturation-value box, subtracted when mapping a touch to the 0..1
     * range.
     */
    private float satValPaddingPx;
    /**
     * Hue is stored apart from the color, because a color with zero saturation carries no hue of
     * its own. Without it, the box and the ring cursor would jump back to hue 0 for grays and
     * black.
     */
    private float currentHueAngleDeg;
    private float newHueAngleDeg;
    private float defaultHueAngleDeg;

    private int currentColor;
    private int newColor;
    private int defaultColor;
    private int colorTextLightTheme;
    private int colorTextDarkTheme;

    private Button newColorButton;
    private View satValView;
    private View hueCursor;
    private View satValCursor;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorPickerPreference(Context context) {
        super(context);
        init(context);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Shared by every constructor: sets the dialog layout, reads two text colors used for button
     * contrast, and reads the box inset.
     */
    private void init(Context context) {
        setDialogLayoutResource(R.layout.dialog_color_picker);

        // Index 0 is the primary text color and index 1 its inverse, matching the getColor indices
        // below.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorPrimaryInverse});
        colorTextLightTheme = typedArray.getColor(0, ContextCompat.getColor(context, android.R.color.primary_text_dark));
        colorTextDarkTheme = typedArray.getColor(1, ContextCompat.getColor(context, android.R.color.primary_text_dark));
        typedArray.recycle();

        Resources res = context.getResources();
        satValPaddingPx = res.getDimension(R.dimen.color_picker_half_thickness);
    }

    @Override
    protected void onPrepareDialogBuilder(@NonNull AlertDialog.Builder builder) {
        // A null title leaves the color picker dialog without a title area.
        builder.setTitle(null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        constraintLayout = view.findViewById(R.id.constraint_layout);
        Button defaultColorButton = view.findViewById(R.id.default_color);
        Button currentColorButton = view.findViewById(R.id.current_color);
        newColorButton = view.findViewById(R.id.new_color);
        View hueHolder = view.findViewById(R.id.color_hue);
        satValView = view.findViewById(R.id.color_saturation_value);
        hueCursor = view.findViewById(R.id.color_hue_cursor);
        satValCursor = view.findViewById(R.id.color_saturation_value_cursor);

        // Mutating gives each view its own drawable state, so tinting one background on API 21+
        // does not change other views that load the same resource.
        defaultColorButton.getBackground().mutate();
        currentColorButton.getBackground().mutate();
        newColorButton.getBackground().mutate();
        hueHolder.getBackground().mutate();
        satValView.getBackground().mutate();
        hueCursor.getBackground().mutate();
        satValCursor.getBackground().mutate();

        // Must follow findViewById of constraintLayout; the cloned constraints are the base for
        // every later bias change.
        constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);

        setButtonColor(defaultColorButton, defaultColor);
        setButtonColor(currentColorButton, currentColor);

        ((GradientDrawable) ((LayerDrawable) hueHolder.getBackground())
                .findDrawableByLayerId(R.id.gradient_ring))
                .setColors(ColorUtil.getRainbow());

        // Current color and hue are shown first; newColor equals currentColor here because
        // setSavedColors keeps them equal between dialogs.
        setColorAndPosition(currentColor, currentHueAngleDeg);

        // Both the color and its hue are reset, so a gray default still keeps the hue it was saved
        // with.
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

        // Dragging the ring changes only hue; saturation and value are taken once on ACTION_DOWN
        // from newColor and kept for the whole gesture.
        hueHolder.setOnTouchListener(new View.OnTouchListener() {
            float viewSize;
            float saturation;
            float value;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // performClick on release keeps click accessibility events, since this listener
                // consumes every event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The width is used for both axes, so the ring view is taken to be square.
                        viewSize = v.getWidth();

                        float[] hsv = new float[3];
                        Color.colorToHSV(newColor, hsv);
                        saturation = hsv[1];
                        value = hsv[2];
                        break;

                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        float x = event.getX() - viewSize / 2;
                        float y = viewSize / 2 - event.getY();    // Needs to point up
                        // Angle is 0 at the right and grows counterclockwise; a touch straight
                        // above center gives 90, one straight below gives -90, which becomes 270.
                        newHueAngleDeg = (float) Math.toDegrees(Math.atan2(y, x));
                        if (newHueAngleDeg < 0)
                            newHueAngleDeg += 360;

                        newColor = Color.HSVToColor(new float[]{newHueAngleDeg, saturation, value});
                        setButtonColor(newColorButton, newColor);
                        setSatValColor(newHueAngleDeg);
                        setHueCursorColor(newHueAngleDeg);
                        setHueCursorPosition(newHueAngleDeg);
                        setSatValCursorColor(newColor);
                        break;
                }

                // Returning true claims the gesture so MOVE and UP events keep arriving.
                return true;
            }
        });

        satValView.setOnTouchListener(new View.OnTouchListener() {
            float viewSize;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The box spans the width minus the inset on both sides; e.g. a width of
                        // 300 with an inset of 20 gives 260.
                        viewSize = v.getWidth() - satValPaddingPx * 2;
                        break;

                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        // Touches outside the box are clamped, so saturation and value stay in
                        // 0..1.
                        float x = GeomUtil.constrain((event.getX() - satValPaddingPx) / viewSize, 0, 1);
                        float y = GeomUtil.constrain((event.getY() - satValPaddingPx) / viewSize, 0, 1);
                        // Top edge is full value and bottom is zero, hence 1 - y; the hue comes
                        // from newHueAngleDeg, not from the color.
                        newColor = Color.HSVToColor(new float[]{newHueAngleDeg, x, 1 - y});
                        setButtonColor(newColorButton, newColor);
                        setViewBias(R.id.color_saturation_value_cursor, x, y);
                        setSatValCursorColor(newColor);
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Hex entry dialog; getContext() must be an Activity for the cast and inflater.
     */
    private void showDialogEditColor() {
        Activity activity = (Activity) getContext();
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_edittext_color, null);
        EditText editText = dialogView.findViewById(R.id.edit_text);
        // The field shows the color without a leading '#'.
        editText.setText(ColorUtil.intToStringRgbNoHash(newColor));

        AlertDialog dialogEdit = new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_set_color_title)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        String hex = editText.getText().toString();
                        // Six or more characters keep only the first six, e.g. "ff8800aa" becomes
                        // "#ff8800".
                        if (hex.length() >= 6) {
                            hex = "#" + hex.substring(0, 6);
                        } else if (hex.length() >= 3) {
                            StringBuilder hexBuilder = new StringBuilder("#");
                            for (int i = 0; i < 3; i++) {
                                char hexChar = hex.charAt(i);
                                hexBuilder.append(hexChar);
                                hexBuilder.append(hexChar);
                            }
                            hex = hexBuilder.toString();
                        }
                        newColor = Color.parseColor(hex);
                        newHueAngleDeg = ColorUtil.getHueAngleDeg(newColor);
                        setColorAndPosition(newColor, newHueAngleDeg);
                    } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                        // Empty text fails on its first character rather than as a bad color.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .create();
        // Opens the soft keyboard together with the dialog.
        dialogEdit.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialogEdit.show();
    }

    /**
     * Sets the color button, SatVal background, Hue Cursor and SatVal Cursor with the specified color and position.
     *
     * @param color       The color the color button should have and the SatVal Cursor should represent.
     * @param hueAngleDeg The position of the Hue Cursor and color of the SatVal background in degrees.
     */
    private void setColorAndPosition(int color, float hueAngleDeg) {
        // The hue is passed separately so grays keep the hue chosen for them.
        setButtonColor(newColorButton, color);
        setSatValColor(hueAngleDeg);
        setHueCursorColor(hueAngleDeg);
        setHueCursorPosition(hueAngleDeg);
        setSatValCursorColor(color);
        setSatValCursorPosition(color);
    }

    /**
     * Sets the saturation-value box's background color to {@code hueAngle} with full saturation.
     *
     * @param hueAngle the hue angle of the hue cursor in degrees.
     */
    private void setSatValColor(float hueAngle) {
        setBackgroundLayerColor(satValView, R.drawable.background_gradient_rect_hsv, ColorUtil.getSaturatedHue(hueAngle));
    }

    /**
     * Sets the hue cursor's color to {@code hueAngle} with full saturation.
     *
     * @param hueAngle the hue angle of the hue cursor in degrees.
     */
    private void setHueCursorColor(float hueAngle) {
        setBackgroundLayerColor(hueCursor, R.drawable.background_ring_cursor, ColorUtil.getSaturatedHue(hueAngle));
    }

    /**
     * Position the hue cursor across the color hue ring.
     *
     * @param hueAngleDeg the hue angle in degrees for which the cursor will be positioned.
     */
    private void setHueCursorPosition(float hueAngleDeg) {
        // Move the cursor to represent the hue angle. The angle is negated for Y since the vertical bias runs top to bottom.
        float hueCursorX = (float) ((Math.cos(Math.toRadians(hueAngleDeg)) + 1) / 2);
        // For 90 degrees this gives x = 0.5 and y = 0, the top center of the ring.
        float hueCursorY = (float) ((Math.sin(Math.toRadians(-hueAngleDeg)) + 1) / 2);

        setViewBias(R.id.color_hue_cursor, hueCursorX, hueCursorY);
    }

    /**
     * Sets the saturation-value cursor's color to {@code color}.
     *
     * @param color the color which the cursor will represent.
     */
    private void setSatValCursorColor(int color) {
        setBackgroundLayerColor(satValCursor, R.drawable.background_ring_cursor, color);
    }

    /**
     * Position the saturation-value cursor according to the color's saturation and value on the respective axes.
     *
     * @param color the color representing the saturation-value position.
     */
    private void setSatValCursorPosition(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float satValCursorX = hsv[1];
        // Value is inverted so full brightness sits at the top; e.g. pure orange (s = 1, v = 1)
        // puts the cursor at top right.
        float satValCursorY = 1 - hsv[2];

        setViewBias(R.id.color_saturation_value_cursor, satValCursorX, satValCursorY);
    }

    /**
     * Set the bias of a view in its container, enabling arbitrary positioning of the view along an axis.
     * Essentially, this lets the view's center position to range between the constraint positions at each end.
     * Normally used in conjunction with view's constraints.
     *
     * @param id               The view's id.
     * @param horizontalProgress The horizontal position (left to right) in range [0, 1].
     * @param verticalProgress   The vertical position (top to bottom) in range [0, 1].
     */
    private void setViewBias(@IdRes int id, float horizontalProgress, float verticalProgress) {
        // Bias 0 places the view at its start constraint and 1 at its end constraint.
        constraintSet.setHorizontalBias(id, horizontalProgress);
        constraintSet.setVerticalBias(id, verticalProgress);
        // Reapplies the whole cloned set, so every earlier bias change stays in effect.
        constraintSet.applyTo(constraintLayout);
    }

    /**
     * Sets the top, solid color layer of a {@code LayerDrawable} resource.
     *
     * @param imageView        The view to set the background layer on.
     * @param drawableResId    The resource id of the {@code LayerDrawable}.
     * @param color            The color to set the top layer of {@code LayerDrawable} with {@code drawableResId}.
     */
    private void setBackgroundLayerColor(View imageView, @DrawableRes int drawableResId, int color) {
        // Drawable.setTint exists only from API 21, so older versions wrap the layer with
        // DrawableCompat. They also replace the background with a fresh copy of drawableResId each
        // call, which must carry a solid_fill layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), drawableResId);
            Drawable layerDrawableWrapped = DrawableCompat.wrap(layerDrawable.findDrawableByLayerId(R.id.solid_fill));
            DrawableCompat.setTint(layerDrawableWrapped, color);
            layerDrawable.setDrawableByLayerId(R.id.solid_fill, layerDrawableWrapped);
            imageView.setBackground(layerDrawable);
        } else {
            ((LayerDrawable) imageView.getBackground()).findDrawableByLayerId(R.id.solid_fill).setTint(color);
        }
    }

    /**
     * Set the background color of a view.
     *
     * @param view  The view to set the background on.
     * @param color The color to set.
     */
    private void setBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    /**
     * Sets the color of a {@link Button} and change its text color for high contrast if needed.
     *
     * @param button The button to set the color on.
     * @param color  The color to set.
     */
    private void setButtonColor(Button button, int color) {
        button.setText(ColorUtil.intToStringRgb(color));
        setBackgroundColor(button, color);
        // Check contrast with the primary text color
        if (ColorUtils.calculateContrast(colorTextLightTheme, color) < 7) {
            button.setTextColor(colorTextDarkTheme);
        } else {
            button.setTextColor(colorTextLightTheme);
        }
    }


    /**
     * Sets the color of the icon associated with this {@code ColorPickerPreference}.
     *
     * @param color The color to set.
     */
    private void setIconColor(int color) {
        // Below API 21 the tinted wrapper must be set back as the icon; on newer versions the
        // existing icon is tinted in place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable icon = DrawableCompat.wrap(getIcon());
            DrawableCompat.setTint(icon, color);
            setIcon(icon);
        } else {
            getIcon().setTint(color);
        }
    }

    /**
     * Store the color value passed as a parameter to the new and current color variables.
     *
     * @param color The color to save.
     */
    private void setSavedColors(int color) {
        // new* fields start equal to current*, so the dialog opens on the saved color and hue.
        currentColor = color;
        newColor = currentColor;
        currentHueAngleDeg = ColorUtil.getHueAngleDeg(currentColor);
        newHueAngleDeg = currentHueAngleDeg;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Stored as a color string rather than an int, so parseColor reads it back.
            String intString = ColorUtil.intToStringRgb(newColor);
            persistString(intString);
            setSummary(intString);
            setIconColor(newColor);
        }

        // Runs even when the dialog is cancelled, so unsaved picks are dropped and the next open
        // starts from the stored color. "#000000" applies when nothing is stored.
        setSavedColors(Color.parseColor(getPersistedString("#000000")));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        String stringDefault = a.getString(index);
        // A missing default string yields black; the default hue is computed once here for the
        // default button.
        defaultColor = stringDefault != null ? Color.parseColor(stringDefault) : Color.BLACK;
        defaultHueAngleDeg = ColorUtil.getHueAngleDeg(defaultColor);
        return stringDefault;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // The value must be a string parseColor accepts.
        String hex = restoreValue ? getPersistedString("#000000") : (String) defaultValue;

        // The value is written back even when restoring, so the stored string and the summary
        // always match.
        persistString(hex);
        setSummary(hex);
        setSavedColors(Color.parseColor(hex));
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Set the icon color.
        setIconColor(currentColor);
    }
}
