package com.zentevio.oripa.preview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zentevio.oripa.model.renderdata.GLDataCpPreview;
import com.zentevio.oripa.util.GLUtil;
import com.zentevio.oripa.util.MinMaxFloat;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Contains data for the preview renderer.
 * Must be added to any activity that uses GLRendererPreviewCP,
 * and must be set using setRenderData.
 */
public class PreviewDataFragment extends Fragment {
    /**
     * One tag is used both to add the fragment and to look it up, so each manager holds at most
     * one instance.
     */
    private static final String TAG = "PreviewDataFragment.tag";

    /**
     * A count of -1 and null buffers mean no data has been set yet. The activity tests the
     * position buffer for null.
     */
    private int vertexPositionCount = -1;
    private FloatBuffer vertexPositionBuffer = null;
    private ByteBuffer lineTypeBuffer = null;
    private MinMaxFloat minMax = null;

    /**
     * Removes this fragment from the fragment manager
     *
     * @param manager FragmentManager the retain fragment will be removed from
     */
    public static void removeFragment(FragmentManager manager) {
        PreviewDataFragment previewDataFragment = (PreviewDataFragment) manager.findFragmentByTag(TAG);
        if (previewDataFragment != null) {
            // commit() runs later, so the fragment may still be found by tag until the transaction
            // executes.
            manager.beginTransaction().remove(previewDataFragment).commit();
        }
    }

    /**
     * Gets an retain instance of this class
     *
     * @param manager FragmentManager to search
     * @return An instance of PreviewDataFragment
     */
    public static PreviewDataFragment findOrCreateRetainFragment(FragmentManager manager) {
        PreviewDataFragment previewDataFragment = (PreviewDataFragment) manager.findFragmentByTag(TAG);
        if (previewDataFragment == null) {
            previewDataFragment = new PreviewDataFragment();
            // commitNow makes the fragment findable at once. The renderer constructor can then
            // look it up again without adding a duplicate.
            manager.beginTransaction().add(previewDataFragment, TAG).commitNow();
        }
        return previewDataFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained so the buffers and minMax survive configuration changes without
        // reparsing.
        setRetainInstance(true);
    }

    /**
     * Sets the GLDataCpPreview that will be rendered by the renderer
     *
     * @param renderData GLDataCpPreview to be rendered
     */
    public void setRenderData(GLDataCpPreview renderData) {
        // This is the number of floats in linePosition, not the number of vertices.
        vertexPositionCount = renderData.linePosition.length;
        vertexPositionBuffer = GLUtil.getFloatBuffer(renderData.linePosition);
        lineTypeBuffer = GLUtil.getByteBuffer(renderData.lineType);
        minMax = renderData.minMax;
    }


    /**
     * Returns the number of values in the vertex position data.
     *
     * @return vertex position count (not vector count)
     */
    public int getVertexPositionCount() {
        return vertexPositionCount;
    }


    /**
     * Returns the position buffer of crease pattern lines.
     *
     * @return the vertex position buffer
     */
    public FloatBuffer getVertexPositionBuffer() {
        return vertexPositionBuffer;
    }


    /**
     * Returns the line types of the crease pattern
     *
     * @return the buffer that contains the crease pattern vertex line types
     */
    public ByteBuffer getLineTypeBuffer() {
        return lineTypeBuffer;
    }

    /**
     * Gets the minimum and maximum of the crease pattern coordinates.
     * @return the minimum and maximum of the coordinates in the crease pattern.
     */
    public MinMaxFloat getMinMax() {
        return minMax;
    }
}
