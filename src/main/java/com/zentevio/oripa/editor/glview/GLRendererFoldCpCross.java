/*
 * Renders two panels side by side: the folded model in X-ray style and the crease pattern drawn in
 * two colours, each overlaid with a cross line and a touch circle. Shape data comes from a nested
 * bundle in the content fragment's arguments, and cross-line data comes from the retained
 * CrossLineManager. The wire style for the X-ray view is read from preferences when the surface is
 * created. The touch-circle methods leave at most one panel's circle visible, and cross-line
 * positions for either panel can be replaced later through the setters.
 */
package com.zentevio.oripa.editor.glview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.zentevio.oripa.editor.FoldCpFragment;
import com.zentevio.oripa.editor.ProjectDataFragment;
import com.zentevio.oripa.glshape.composite.GLCompositeCircle;
import com.zentevio.oripa.glshape.composite.GLCompositeCrossLine;
import com.zentevio.oripa.glshape.composite.GLCompositeFmTwoColorCp;
import com.zentevio.oripa.glshape.composite.GLCompositeFmXray;
import com.zentevio.oripa.model.foldedmodel.CrossLineManager;
import com.zentevio.oripa.model.renderdata.GLDataFmCrossLine;
import com.zentevio.oripa.resource.RenderKey;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRendererFoldCpCross extends AbstractDoubleGLRenderer
{
	private final SharedPreferences sharedPreferences;
	/**
	 * Shared project cross-line state, read each time the surface is created.
	 */
	private final CrossLineManager crossLineManager;
	private final GLCompositeFmXray xrayComposite;
	private final GLCompositeCrossLine crossLineFm;
	private final GLCompositeCrossLine crossLineCp;
	private final GLCompositeCircle mCircleFm;
	private final GLCompositeCircle mCircleCp;
	private final GLCompositeFmTwoColorCp cpComposite;

	GLRendererFoldCpCross(Context context){
		// object size and folded model
		AppCompatActivity activity = (AppCompatActivity)context;

		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		ProjectDataFragment retainedFragment = ProjectDataFragment.findOrCreateRetainFragment(fragmentManager);
		// The folded model's half size sets the camera scale for both panels.
		setObjectHalfSize((float) retainedFragment.getFM().foldedModelHalfSize);
		crossLineManager = retainedFragment.getCrossLineManager();

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Load model data
		Fragment contentFragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Uses the same nested bundle key as GLRendererFoldCpXray, so both renderers draw the same
		// X-ray data.
		Bundle bundle = contentFragment.getArguments().getBundle(RenderKey.key(RenderKey.BUNDLE_FOLD_XRAY_CROSS));

		xrayComposite = new GLCompositeFmXray(bundle);
		crossLineFm = new GLCompositeCrossLine();
		mCircleFm = new GLCompositeCircle();

		cpComposite = new GLCompositeFmTwoColorCp(bundle);
		crossLineCp = new GLCompositeCrossLine();
		mCircleCp = new GLCompositeCircle();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		super.onSurfaceCreated(gl, config);

		// Read on every surface creation, so a recreated surface shows the current cross line for
		// both panels.
		GLDataFmCrossLine crossLineBundle = crossLineManager.getCrossLineRenderData();

		// Xray Mode
		boolean xrayStyleWire = sharedPreferences.getBoolean(FoldCpFragment.PREF_KEY_XRAY_STYLE_WIRE, false);

		// Wire style defaults to off when the preference has never been set.
		xrayComposite.onSurfaceCreated(xrayStyleWire);
		crossLineFm.onSurfaceCreated(crossLineBundle.fmPosition);
		mCircleFm.onSurfaceCreated();

		cpComposite.onSurfaceCreated();
		crossLineCp.onSurfaceCreated(crossLineBundle.cpPosition);
		mCircleCp.onSurfaceCreated();
	}

	@Override
	void drawLeftBottomPanel(float[] mvpMatrix)
	{
		// Model first, then the cross line, then the circle, so the circle is drawn over the
		// others.
		xrayComposite.draw(mvpMatrix);
		crossLineFm.draw(mvpMatrix);
		mCircleFm.draw(mvpMatrix);
	}

	@Override
	void drawRightTopPanel(float[] mvpMatrix)
	{
		cpComposite.draw(mvpMatrix);
		crossLineCp.draw(mvpMatrix);
		mCircleCp.draw(mvpMatrix);
	}

	/**
	 * Showing the circle on the crease-pattern panel hides the folded-model one, so only one is
	 * visible.
	 */
	void showTouchCircleCp(float centralWorldX, float centralWorldY, float objectRadius){
		mCircleCp.show(centralWorldX, centralWorldY, objectRadius);
		mCircleFm.hide();
	}

	void showTouchCircleFm(float centralWorldX, float centralWorldY, float objectRadius){
		mCircleCp.hide();
		mCircleFm.show(centralWorldX, centralWorldY, objectRadius);
	}

	void hideTouchCircle(){
		mCircleCp.hide();
		mCircleFm.hide();
	}

	/**
	 * The active state always changes on both panels together.
	 */
	void showCrossLineActive(boolean isActive){
		crossLineCp.showCrossLineActive(isActive);
		crossLineFm.showCrossLineActive(isActive);
	}

	/**
	 * Only the folded-model panel has an X-ray composite, so only it is affected.
	 */
	void setWireframeMode(boolean isWireframe){
		xrayComposite.setWireframeMode(isWireframe);
	}

	/**
	 * Replaces only the crease-pattern panel's line; setCrossLineFM updates the other panel.
	 */
	void setCrossLineCP(float[] crossLinePositions)
	{
		crossLineCp.setCrossLinePosition(crossLinePositions);
	}

	void setCrossLineFM(float[] crossLinePositions)
	{
		crossLineFm.setCrossLinePosition(crossLinePositions);
	}

}
