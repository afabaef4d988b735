/*
 * Groups the callback interfaces through which dialog fragments return results to their target
 * fragment; the private constructor keeps the holder class from being instantiated.
 */
package com.zentevio.oripa.dialog;

import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;

import com.zentevio.oripa.resource.FileType;

import java.io.File;

public final class DialogResponder {
    private DialogResponder() {
    }

    public interface OnFoldCpSettings {
        void onPickOverlapColor(
                @IdRes int viewId, @ColorInt int colorDefault, @ColorInt int colorCurrent);

        void onCrossLineUpdated(@IdRes int viewId, @ColorInt int colorCurrent);

        void onSetFoldWireframeEnabled(boolean enabled);

        void onCrossLineAndWireframeUpdated(@IdRes int viewId, @ColorInt int colorCurrent,
                                            boolean enabled);

        void onOverlapFlip();
    }

    /**
     * Implemented by the fragment that targets ColorPickerDialogFragment; it gets the picker id
     * given to newInstance and the color chosen on OK.
     */
    public interface OnPickColor {
        void setColor(@IdRes int colorPickerId, @ColorInt int color);
    }

    /**
     * Called by EditTextNumberDialogFragment only for non-empty text, with the button id from its
     * arguments; the text is raw input and is not parsed.
     */
    public interface OnEditTextNumber {
        void onSetEditTextNumber(@IdRes int buttonId, @NonNull String textNumeral);
    }

    public interface OnSelectExternalFile {
        void onExternalFileSelected(@NonNull File file);
    }

    public interface OnSaveOption {
        void saveChangesToCurrent();
        void saveChangesToCopy();
        void discardChanges();
    }

    public interface OnProjectEdit {
        void onRenameSuccess(int adapterPosition, String newName);
        void onCopySuccess(String copiedName);
        void onDeleteSuccess(int adapterPosition, String deletedName);
        void onDeleteMultiple();
    }

    public interface OnSelectExportFileType {
        void onExportFileTypeSelected(FileType fileType);
    }

    public interface OnExportPng {
        void onExportPngSquareOptionsSelected(int which);
    }
}
