/*
 * Static helpers that show long snackbars anchored on the view with id fab in the given activity;
 * the download variant adds an action that opens the system downloads screen.
 */
package com.zentevio.oripa.widget;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.zentevio.oripa.R;

/**
 * The class treats with showing a notification just for global usage.
 */
public class ShowNotifications {
    /**
     * Shared by every download snackbar; it starts the activity from the clicked view's context,
     * so it holds no activity reference.
     */
    private static View.OnClickListener listener = (view) -> {
        final Context context = view.getContext();
        final Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        context.startActivity(intent);
    };

    public static void showSnackBar(Activity activity, @StringRes int messageResource) {
        // The activity's layout must contain a view with id fab to anchor the snackbar.
        final View parentView = activity.findViewById(R.id.fab);
        Snackbar.make(parentView, messageResource, Snackbar.LENGTH_LONG)
                .show();
    }


    public static void showSnackBarForDownloads(Activity activity) {
        final View view = activity.findViewById(R.id.fab);
        Snackbar.make(view, R.string.message_download_success_text,
                Snackbar.LENGTH_LONG).setAction(R.string.message_download_success_action, listener).show();
    }
}
