/*
 * Floating action button that opens a full-screen popup listing the items of a menu resource above
 * the button's spot. The menu is inflated into a PopupMenu that is never shown itself; it only
 * holds the items, their click listener and the ids that the list rows dispatch. The popup window
 * is built in onAttachedToWindow and clicks toggle it. Dismissal from a row, an empty-area tap,
 * detaching or hide runs onDismiss, which restores the accent tint and flash icon that openMenu
 * replaced.
 */
package com.zentevio.oripa.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentevio.oripa.R;

/**
 * FloatingActionButtons with pop up menu directly under it.
 */
public class FabMenu extends FloatingActionButton implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Caches the row's title and icon views; the icon view is itself a FloatingActionButton.
     */
    static class FabMenuViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mTitleView;
        final FloatingActionButton mIconView;

        FabMenuViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = view.findViewById(R.id.title);
            mIconView = view.findViewById(R.id.icon);
        }
    }

    class FabMenuAdapter extends RecyclerView.Adapter<FabMenuViewHolder> {

        @Override
        @NonNull
        public FabMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = ((Activity)parent.getContext()).getLayoutInflater().inflate(R.layout.fab_menu_single_item, parent, false);
            final FabMenuViewHolder holder = new FabMenuViewHolder(view);
            // The listener is set once per holder and reads getAdapterPosition at click time, so
            // it stays correct after the holder is rebound to another row.
            holder.mView.setOnClickListener((v) -> {
                // Looks the item up by position, performs its action by id with flags 0, then
                // closes the popup.
                FabMenu.this.popupMenu.getMenu().performIdentifierAction(FabMenu.this.popupMenu.getMenu().getItem(holder.getAdapterPosition()).getItemId(), 0);
                FabMenu.this.closeMenu();
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull FabMenuViewHolder holder, int position) {
            // Rows map one to one onto menu positions, in menu order.
            final MenuItem item = popupMenu.getMenu().getItem(position);
            holder.mTitleView.setText(item.getTitle());
            holder.mIconView.setImageDrawable(item.getIcon());
            holder.mIconView.setContentDescription(item.getTitle());
        }

        @Override
        public int getItemCount() {
            return popupMenu.getMenu().size();
        }
    }

    private PopupWindow popupWindow;
    private PopupMenu popupMenu;

    public FabMenu(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    public FabMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public FabMenu(final Context context) {
        super(context);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Lets vector drawables load from resources on pre-21 devices, which the menu icons
            // may need.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FabMenu);
        try {
            // The menu resource must be set, since -1 goes straight to inflate.
            final int menuId = a.getResourceId(R.styleable.FabMenu_menu, -1);
            // Anchored to this button, but used only as a menu container.
            popupMenu = new PopupMenu(context, this);
            popupMenu.inflate(menuId);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        popupWindow = getPopup();
        // The transparent background means only the rows show over the screen.
        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), android.R.color.transparent)));
        // The click listener is installed here, after popupWindow exists, because onClick reads
        // it.
        setOnClickListener(this);
        popupWindow.setOnDismissListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeMenu();
    }

    @Override
    public void hide() {
        // Closing first lets onDismiss restore the tint and icon before the button hides.
        closeMenu();
        super.hide();
    }

    private PopupWindow getPopup() {
        final Context context = getContext();
        final LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.BOTTOM | Gravity.END);
        // Tapping the empty part of the full-screen layout closes the menu.
        contentView.setOnClickListener((v) -> closeMenu());
        final RecyclerView mMenuRecyclerView = new RecyclerView(context);
        mMenuRecyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        mMenuRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mMenuRecyclerView.setAdapter(new FabMenuAdapter());
        mMenuRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        contentView.addView(mMenuRecyclerView);
        // Above API 23 an invisible button with the same layout params is added last; with
        // bottom-end gravity it keeps the list above where the real button sits.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            FloatingActionButton dummy = new FloatingActionButton(context);
            dummy.setLayoutParams(getLayoutParams());
            dummy.setAlpha(0f);
            contentView.addView(dummy);
        }
        // Full size and focusable, covering the whole screen.
        return new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    private void openMenu() {
        popupWindow.showAsDropDown(this);
        setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.grey_300));
        setImageResource(R.drawable.ic_close_dark_24dp);
    }

    private void closeMenu() {
        // The popup exists only once the button has been attached.
        if (popupWindow != null) popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Uses the popup's own showing state, so a popup dismissed by an outside touch opens again
        // on the next click.
        if (popupWindow.isShowing()) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
        popupMenu.setOnMenuItemClickListener(listener);
    }

    @Override
    public void onDismiss() {
        setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.colorAccent));
        setImageResource(R.drawable.ic_flash_on_light_24dp);
    }
}
