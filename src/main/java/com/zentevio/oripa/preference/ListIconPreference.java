/*
 * Shows a single-choice list dialog with an icon on each row. The constructors that take
 * attributes read the array named by the entryIcons attribute into drawable ids, and the dialog
 * builder passes entries and icons together to a TextIconRadioAdapter. Tapping a row stores its
 * value and closes the dialog at once, so no positive button is kept.
 */
package com.zentevio.oripa.preference;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.zentevio.oripa.R;
import com.zentevio.oripa.widget.TextIconRadioAdapter;

/**
 * A {@link ListPreference} with icons shown in the dialog.
 *
 * Usage:
 *
 * <ListIconPreference
 * android:entryValues="@array/values"
 * app:entryIcons="@array/icons" />
 */
public class ListIconPreference extends ListPreference {
    /**
     * Drawable ids in the same order as the entries; only initAttrs fills this.
     */
    private int[] entryIcons;

    public ListIconPreference(Context context) {
        super(context);
    }

    public ListIconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    /**
     * Initialize values from the XML attributes of the view.
     *
     * @param context application context.
     * @param attrs   attributes to set through XML.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListIconPreference);
        try {
            // Fetch the nested array of icon resources
            int entryIconsId = a.getResourceId(R.styleable.ListIconPreference_entryIcons, -1);
            // The attribute names an array of drawables, so a second typed array is opened to read
            // each item's resource id.
            TypedArray iconsTypedArray = context.getResources().obtainTypedArray(entryIconsId);
            entryIcons = new int[iconsTypedArray.length()];
            for (int i = 0; i < entryIcons.length; i++) {
                // An item that is not a resource reference yields 0.
                entryIcons[i] = iconsTypedArray.getResourceId(i, 0);
            }
            iconsTypedArray.recycle();
        } finally {
            // Recycling in finally releases the styled attributes even if reading the icon array
            // throws.
            a.recycle();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListIconPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListIconPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        TextIconRadioAdapter adapter = new TextIconRadioAdapter(getContext(), R.layout.list_item_icon_text_radio, getEntries(), entryIcons);
        // The stored entry sets the initially checked row, so the dialog opens with the saved
        // choice marked.
        builder.setSingleChoiceItems(adapter, adapter.getPosition(getEntry()),
                (dialog, which) -> {
                    // Get value and set summary from the new selection
                    setValue(getEntryValues()[which].toString());
                    // getEntry is derived from the value just set, so the tapped row's label
                    // becomes the summary as long as entries and entry values share one order.
                    setSummary(getEntry());

                    dialog.dismiss();
                })
                // Remove positive button
                .setPositiveButton(null, null);
    }
}
