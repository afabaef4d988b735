package com.zentevio.oripa.editor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentevio.oripa.editor.glview.GLSurfaceViewCheckCp;

/**
 * Shows a pattern that does not fold flat, with its faulty vertices. Its arguments hold the render
 * data that GLRendererCheckCp reads.
 */
public class CheckCpFragment extends Fragment implements BackPressListener {
    private GLSurfaceViewCheckCp mGLView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mGLView = new GLSurfaceViewCheckCp(requireActivity());
        return mGLView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mGLView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mGLView.onPause();
    }

    @Override
    public void onBackPressed() {
        ((EditorActivity) requireActivity()).returnToPaintFragment();
    }
}
