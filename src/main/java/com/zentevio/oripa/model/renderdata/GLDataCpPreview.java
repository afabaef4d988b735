/*
 * Produces preview line data for a file. getRenderData lets LoaderOpxcToGL fill boxed position and
 * type lists plus a MinMaxFloat, then copies the lists into arrays. getRenderDataBlank returns
 * empty arrays with minMax read from four zeros.
 */
package com.zentevio.oripa.model.renderdata;

import com.zentevio.oripa.io.load.LoaderOpxcToGL;
import com.zentevio.oripa.util.MinMaxFloat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GLDataCpPreview {

    public final float[] linePosition;
    public final byte[] lineType;
    public final MinMaxFloat minMax;

    private GLDataCpPreview(float[] linePosition, byte[] lineType,
            MinMaxFloat minMax) {
        this.linePosition = linePosition;
        this.lineType = lineType;
        this.minMax = minMax;
    }

    public static GLDataCpPreview getRenderDataBlank() {
        float[] linePosition = new float[0];
        byte[] lineType = new byte[0];
        MinMaxFloat minMax = MinMaxFloat.readArray(new float[4]);

        return new GLDataCpPreview(linePosition, lineType, minMax);
    }

    public static GLDataCpPreview getRenderData(File file) {
        List<Float> linesPre = new ArrayList<>();
        List<Byte> typePre = new ArrayList<>();
        MinMaxFloat minMaxNow = new MinMaxFloat();

        LoaderOpxcToGL.getCreasePattern(file, linesPre, typePre, minMaxNow);

        float[] linePosition = new float[linesPre.size()];
        byte[] lineType = new byte[typePre.size()];
        // The loop runs over typePre and copies two floats per type entry, so each type pairs with
        // one x, y point. linesPre must hold at least two floats per type, or get throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < typePre.size(); i++) {
            linePosition[i * 2] = linesPre.get(i * 2);
            linePosition[i * 2 + 1] = linesPre.get(i * 2 + 1);
            lineType[i] = typePre.get(i);
        }
        linesPre.clear();
        typePre.clear();

        return new GLDataCpPreview(linePosition, lineType, minMaxNow);
    }

}
