/*
 * Draws the folded model's faces and lines seen from the front or from the back, following a flip
 * preference that is read on every frame. The constructor loads the render data only when the
 * overlap preference is on, turns on alpha shading when the shadow preference is set, and applies
 * the saved front, back and line colours. The line-width scale is recomputed whenever the surface
 * changes, from the half size, the viewport height and the zoom set through setCurrentScaleFactor.
 */
package com.zentevio.oripa.editor.glview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.zentevio.oripa.R;
import com.zentevio.oripa.editor.FoldCpOverlapSettingsDialogFragment;
import com.zentevio.oripa.editor.ProjectDataFragment;
import com.zentevio.oripa.glshape.composite.GLCompositePolygonShadowFrontBack;
import com.zentevio.oripa.resource.Constant;
import com.zentevio.oripa.resource.RenderKey;
import com.zentevio.oripa.util.DisplayUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRendererFoldCpOverlap extends AbstractGLRenderer
{
	private final GLCompositePolygonShadowFrontBack mFaceLineShadow;
	private final SharedPreferences sharedPreferences;
	/**
	 * Holds the surface view's zoom, defaulting to 1; only onSurfaceChanged reads it.
	 */
	private double currentScaleFactor = 1;

	GLRendererFoldCpOverlap(Context context)
	{
		// object size and folded model
		AppCompatActivity activity = (AppCompatActivity)context;
		ProjectDataFragment retainedFragment = ProjectDataFragment.findOrCreateRetainFragment(activity.getSupportFragmentManager());
		setObjectHalfSize((float) retainedFragment.getFM().foldedModelHalfSize);
		Fragment contentFragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		Bundle bundle = contentFragment.getArguments().getBundle(RenderKey.key(RenderKey.BUNDLE_FOLD_OVERLAP));

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// The half line width is given in pixels, converted from dp.
		mFaceLineShadow = new GLCompositePolygonShadowFrontBack(DisplayUtil.getPixelFromDp(context.getApplicationContext(), Constant.LINE_HALF_WIDTH_FOLD_CP_OVERLAP_DP));

		// When the overlap preference is off, the bundle's data is never passed on.
		if(sharedPreferences.getBoolean(context.getString(R.string.paint_pref_fold_overlap_key), true)){
			mFaceLineShadow.replaceRenderData(bundle);
		}

		if(sharedPreferences.getBoolean(context.getString(R.string.paint_pref_fold_overlap_shadow_key), false)){
			mFaceLineShadow.enableAlpha();
		}

		// Falls back to the dialog's default colours when none are saved.
		int frontColor = sharedPreferences.getInt(FoldCpOverlapSettingsDialogFragment.PREF_KEY_FRONT_COLOR, FoldCpOverlapSettingsDialogFragment.defaultPrefValueFrontColor);
		int backColor = sharedPreferences.getInt(FoldCpOverlapSettingsDialogFragment.PREF_KEY_BACK_COLOR, FoldCpOverlapSettingsDialogFragment.defaultPrefValueBackColor);
		int lineColor = sharedPreferences.getInt(FoldCpOverlapSettingsDialogFragment.PREF_KEY_LINE_COLOR, FoldCpOverlapSettingsDialogFragment.defaultPrefValueLineColor);

		updateColors(frontColor, backColor, lineColor);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		super.onSurfaceCreated(gl, config);

		mFaceLineShadow.onSurfaceCreated();
	}

	@Override
	protected void draw(float[] mvpTransformMatrix)
	{
		// Read on each frame, so a flip change shows on the next render with no rebuild.
		if(sharedPreferences.getBoolean(FoldCpOverlapSettingsDialogFragment.PREF_KEY_FLIP, FoldCpOverlapSettingsDialogFragment.defaultPrefValueFlip)){
			mFaceLineShadow.drawBack(mvpTransformMatrix);
		}else{
			mFaceLineShadow.drawFront(mvpTransformMatrix);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		super.onSurfaceChanged(gl, width, height);

		// World units per pixel divided by zoom gives object units per pixel. Example: half size
		// 100, height 1000 and zoom 0.5 give 200 / 500 = 0.4.
		setLineWidthScaleFactor(getObjectHalfSize() * 2f / (height * (float) currentScaleFactor));
	}

	/**
	 * Callers can also set this directly after a zoom, without waiting for a surface change.
	 */
	void setLineWidthScaleFactor(float lineWidthScaleFactor){
		mFaceLineShadow.setLineWidthScaleFactor(lineWidthScaleFactor);
	}

	void setCurrentScaleFactor(double currentScaleFactor){
		this.currentScaleFactor = currentScaleFactor;
	}

	void updateColors(int frontColor, int backColor, int lineColor){
		mFaceLineShadow.updateColors(frontColor, backColor, lineColor);
	}
}
