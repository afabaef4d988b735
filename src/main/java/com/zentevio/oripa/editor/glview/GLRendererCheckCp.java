/*
 * Draws the crease-pattern check view from arrays stored in the content fragment's arguments:
 * filled polygons, typed lines, vertex points and larger error points. The half size comes from
 * the retained project data's crease pattern. Shapes are built in the constructor, prepared in
 * onSurfaceCreated once a GL context is current, and drawn back to front so the error points end
 * up on top.
 */
package com.zentevio.oripa.editor.glview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.zentevio.oripa.editor.ProjectDataFragment;
import com.zentevio.oripa.glshape.GLLineCpMVFB;
import com.zentevio.oripa.glshape.GLPoint;
import com.zentevio.oripa.glshape.GLPolygonOneColor;
import com.zentevio.oripa.resource.Color;
import com.zentevio.oripa.resource.Constant;
import com.zentevio.oripa.resource.RenderKey;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRendererCheckCp extends AbstractGLRenderer
{
	private final GLLineCpMVFB glLineMVFB;
	private final GLPoint glPointMVFB;
	private final GLPoint glPointError;
	private final GLPolygonOneColor glPolygon;

	GLRendererCheckCp(Context context){
		// object size and Crease Pattern
		AppCompatActivity activity = (AppCompatActivity)context;
		ProjectDataFragment retainedFragment = ProjectDataFragment.findOrCreateRetainFragment(activity.getSupportFragmentManager());
		setObjectHalfSize((float) retainedFragment.getCP().creasePatternHalfSize);

		// The fragment at android.R.id.content must carry arguments holding every key read below.
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		Bundle bundle = fragment.getArguments();

		glPointError = new GLPoint(bundle.getFloatArray(RenderKey.key(RenderKey.CP_POINT_POSITION_ERROR)));
		// Error points are drawn at the emphasis size to stand out from ordinary vertices.
		glPointError.setPointSize(Constant.POINT_SIZE_EMPHASIS);
		glPointError.setColor(Color.COLOR_ERROR);

		glPointMVFB = new GLPoint(bundle.getFloatArray(RenderKey.key(RenderKey.CP_POINT_POSITION)));
		glPointMVFB.setColor(Color.COLOR_BOUNDARY);

		// Line positions are paired with one type byte per line, which picks each line's style.
		glLineMVFB = new GLLineCpMVFB(
				bundle.getFloatArray(RenderKey.key(RenderKey.CP_LINE_POSITION)),
				bundle.getByteArray(RenderKey.key(RenderKey.CP_LINE_TYPE)));

		// Polygon vertices come with a short index array that gives the draw order.
		glPolygon = new GLPolygonOneColor(bundle.getFloatArray(RenderKey.key(RenderKey.CP_POLYGON_POSITION)),
				bundle.getShortArray(RenderKey.key(RenderKey.CP_POLYGON_DRAW_ORDER)));
		glPolygon.setColor(Color.COLOR_CP_POLYGON_FILL);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Runs the base setup first, which sets the white clear colour.
		super.onSurfaceCreated(gl, config);

		glPointError.initialize();
		glPointMVFB.initialize();
		glLineMVFB.initialize();
		glPolygon.initialize();
	}

	@Override
	protected void draw(float[] mvpTransformMatrix)
	{
		// Fill first, then lines, then vertices, then error points, so each later layer covers the
		// earlier ones.
		glPolygon.draw(mvpTransformMatrix);
		glLineMVFB.draw(mvpTransformMatrix);
		glPointMVFB.draw(mvpTransformMatrix);
		glPointError.draw(mvpTransformMatrix);
	}
}
