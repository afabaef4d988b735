package com.zentevio.oripa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.zentevio.oripa.R;

/**
 * Button that sets its compound drawables from custom attributes, loading them
 * through AppCompatResources below API 21 so that vector drawables can be used.
 */
public class CustomCompatButton extends AppCompatButton {

    /**
     * Skips initAttrs, so no compound drawables are set.
     */
    public CustomCompatButton(Context context) {
        super(context);
    }

    public CustomCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CustomCompatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    /**
     * Gets resources and sets compound drawables.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomCompatButton);
        try {
            final Drawable drawableLeft, drawableTop, drawableRight, drawableBottom;
            // From API 21, TypedArray.getDrawable can inflate vector drawables itself. Earlier
            // versions load them by resource id through AppCompatResources.
            if (Build.VERSION.SDK_INT >= 21) {
                // Indices map to 0 bottom, 1 left, 2 right, 3 top. They must match the order of
                // R.styleable.CustomCompatButton.
                drawableLeft = a.getDrawable(1);
                drawableTop = a.getDrawable(3);
                drawableRight = a.getDrawable(2);
                drawableBottom = a.getDrawable(0);
            } else {
                // -1 marks an unset attribute. It becomes a null drawable, which leaves that side
                // empty.
                int drawableResourceLeft = a.getResourceId(1, -1);
                int drawableResourceTop = a.getResourceId(3, -1);
                int drawableResourceRight = a.getResourceId(2, -1);
                int drawableResourceBottom = a.getResourceId(0, -1);
                drawableLeft = (drawableResourceLeft != -1) ? AppCompatResources.getDrawable(context, drawableResourceLeft) : null;
                drawableTop = (drawableResourceTop != -1) ? AppCompatResources.getDrawable(context, drawableResourceTop) : null;
                drawableRight = (drawableResourceRight != -1) ? AppCompatResources.getDrawable(context, drawableResourceRight) : null;
                drawableBottom = (drawableResourceBottom != -1) ? AppCompatResources.getDrawable(context, drawableResourceBottom) : null;
            }
            setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
        } finally {
            // In finally so the TypedArray is recycled even if loading a drawable throws.
            a.recycle();
        }
    }
}
