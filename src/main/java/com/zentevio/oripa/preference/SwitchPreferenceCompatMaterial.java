package com.zentevio.oripa.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zentevio.oripa.R;

/**
 * A {@link SwitchPreference} that utilizes the {@link SwitchCompat} widget for Material Design
 * switches below API 21.
 * <p>
 * Usage:
 * <com.zentevio.oripa.preference.SwitchPreferenceCompatMaterial
 * ...
 * app:iconOn="@drawable/..."
 * app:iconOff="@drawable/..." />
 */
public class SwitchPreferenceCompatMaterial extends SwitchPreference {
    /**
     * Drawable resource used to visualize the ON state
     */
    private int iconOn = -1;

    /**
     * Drawable resource used to visualize the OFF state
     */
    private int iconOff = -1;

    /**
     * Without attributes, iconOn and iconOff stay -1 and the icon never changes with the state.
     */
    public SwitchPreferenceCompatMaterial(Context context) {
        super(context);
    }

    public SwitchPreferenceCompatMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public SwitchPreferenceCompatMaterial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchPreferenceCompatMaterial(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    /**
     * Initialize values from the XML attributes of the view.
     *
     * @param context the application context.
     * @param attrs   the attributes to set through XML.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchPreferenceCompatMaterial);
        try {
            // -1 means the attribute is absent.
            iconOn = a.getResourceId(R.styleable.SwitchPreferenceCompatMaterial_iconOn, -1);
            iconOff = a.getResourceId(R.styleable.SwitchPreferenceCompatMaterial_iconOff, -1);
        } finally {
            a.recycle();
        }
    }

    /**
     * Only below API 21 is the SwitchCompat widget with id switch_compat_widget bound; the layout
     * used there must contain it.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Below API 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Fetch the SwitchCompat widget
            SwitchCompat switchWidget = view.findViewById(R.id.switch_compat_widget);

            // Set initial switch state from SharedPreferences setting
            switchWidget.setChecked(getPersistedBoolean(false));

            // Add a listener for subsequent state changes
            setOnPreferenceChangeListener((preference, newValue) -> {
                // This replaces any other OnPreferenceChangeListener set on this preference.
                boolean state = (boolean) newValue;

                // Set the widget state
                switchWidget.setChecked(state);

                // Set the icon
                if (state && iconOn > 0 || !state && iconOff > 0)
                    setIconEnabled(state);

                // Returning true accepts the change so it is persisted.
                return true;
            });
        }
    }

    /**
     * Sets the icon according to the given state.
     *
     * @param enable {@code true} to set the {@link Preference} icon to {@link #iconOn},
     *                  {@code false} to set the icon to {@link #iconOff}.
     */
    public void setIconEnabled(boolean enable) {
        // Callers must pass a state whose icon was set in XML, since -1 is not a resource id.
        if (enable)
            setIcon(iconOn);
        else
            setIcon(iconOff);
    }
}
