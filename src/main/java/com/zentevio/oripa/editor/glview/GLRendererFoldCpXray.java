/*
 * Shows the folded model in X-ray style from the fold bundle in the content fragment's arguments,
 * scaled to the folded model's half size. The wire style is read from preferences each time the
 * surface is created, and setWireframeMode switches it while the surface is live.
 */
package com.zentevio.oripa.editor.glview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.zentevio.oripa.editor.FoldCpFragment;
import com.zentevio.oripa.editor.ProjectDataFragment;
import com.zentevio.oripa.glshape.composite.GLCompositeFmXray;
import com.zentevio.oripa.resource.RenderKey;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRendererFoldCpXray extends AbstractGLRenderer
{
	private final SharedPreferences sharedPreferences;
	private final GLCompositeFmXray xrayComposite;

	GLRendererFoldCpXray(Context context)
	{
		// object size and folded model
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// The context must be an AppCompatActivity, or this cast throws.
		AppCompatActivity activity = (AppCompatActivity)context;
		ProjectDataFragment retainedFragment = ProjectDataFragment.findOrCreateRetainFragment(activity.getSupportFragmentManager());
		setObjectHalfSize((float) retainedFragment.getFM().foldedModelHalfSize);

		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// This is the same nested bundle key that the two-panel cross renderer uses.
		Bundle bundle = fragment.getArguments().getBundle(RenderKey.key(RenderKey.BUNDLE_FOLD_XRAY_CROSS));

		xrayComposite = new GLCompositeFmXray(bundle);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		super.onSurfaceCreated(gl, config);

		// Xray Mode
		boolean xrayStyleWire = sharedPreferences.getBoolean(FoldCpFragment.PREF_KEY_XRAY_STYLE_WIRE, false);

		// Reading the preference here means a recreated surface uses the current setting, which
		// defaults to off.
		xrayComposite.onSurfaceCreated(xrayStyleWire);
	}

	@Override
	protected void draw(float[] mvpTransformMatrix)
	{
		xrayComposite.draw(mvpTransformMatrix);
	}

	/**
	 * Switches style on the live composite; a later surface recreation reads the preference again
	 * instead.
	 */
	void setWireframeMode(boolean isWireframe){
		xrayComposite.setWireframeMode(isWireframe);
	}
}
