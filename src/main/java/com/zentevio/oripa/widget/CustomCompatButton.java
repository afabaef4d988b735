/*
 * Button whose left, top, right and bottom compound drawables come from four custom attributes
 * that are read once, at construction. From API 21 they are read directly as drawables. Below
 * that, only resource ids are read, and each one is loaded through AppCompatResources. The
 * one-argument constructor reads no attributes, so such a button starts without these drawables.
 */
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
        // The TypedArray is recycled in the finally block, so a failure while loading a drawable
        // still releases it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomCompatButton);
        try {
            final Drawable drawableLeft, drawableTop, drawableRight, drawableBottom;
            // getDrawable returns null for an unset attribute, which is the same result the
            // resource-id branch gives.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableLeft = a.getDrawable(R.styleable.CustomCompatButton_drawableLeftCompat);
                drawableTop = a.getDrawable(R.styleable.CustomCompatButton_drawableTopCompat);
                drawableRight = a.getDrawable(R.styleable.CustomCompatButton_drawableRightCompat);
                drawableBottom = a.getDrawable(R.styleable.CustomCompatButton_drawableBottomCompat);
            } else {
                // -1 marks an unset attribute; each such side gets null, which
                // setCompoundDrawablesWithIntrinsicBounds treats as no drawable on that side.
                int drawableResourceLeft = a.getResourceId(R.styleable.CustomCompatButton_drawableLeftCompat, -1);
                int drawableResourceTop = a.getResourceId(R.styleable.CustomCompatButton_drawableTopCompat, -1);
                int drawableResourceRight = a.getResourceId(R.styleable.CustomCompatButton_drawableRightCompat, -1);
                int drawableResourceBottom = a.getResourceId(R.styleable.CustomCompatButton_drawableBottomCompat, -1);
                drawableLeft = (drawableResourceLeft != -1) ? AppCompatResources.getDrawable(context, drawableResourceLeft) : null;
                drawableTop = (drawableResourceTop != -1) ? AppCompatResources.getDrawable(context, drawableResourceTop) : null;
                drawableRight = (drawableResourceRight != -1) ? AppCompatResources.getDrawable(context, drawableResourceRight) : null;
                drawableBottom = (drawableResourceBottom != -1) ? AppCompatResources.getDrawable(context, drawableResourceBottom) : null;
            }
            // Intrinsic bounds size each drawable to its own width and height, so no setBounds
            // call is needed.
            setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
        } finally {
            a.recycle();
        }
    }
}
