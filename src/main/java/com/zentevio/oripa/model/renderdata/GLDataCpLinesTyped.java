/*
 * Flattens crease-pattern lines into a GL line buffer: four floats per kept line (start x, y, end
 * x, y) and a matching type array with one byte per endpoint. Lines pass a filter on drawFace and
 * drawRidge, are buffered in boxed lists, then are unboxed into the final arrays.
 */
package com.zentevio.oripa.model.renderdata;

import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.resource.LineType;

import java.util.ArrayList;
import java.util.List;

public class GLDataCpLinesTyped {

    public final float[] lineArray;
    public final byte[] typeArray;

    private GLDataCpLinesTyped(float[] lineArray, byte[] typeArray) {
        this.lineArray = lineArray;
        this.typeArray = typeArray;
    }

    public static GLDataCpLinesTyped getRenderData(Iterable<OriLine> linesAll, boolean drawFace, boolean drawRidge) {
        List<Float> linesPre = new ArrayList<>();
        List<Byte> typePre = new ArrayList<>();

        for (OriLine eachLine : linesAll) {
            // With drawFace false, mountain, valley and boundary lines are dropped; with drawRidge
            // false, flat lines are dropped; any other type always passes.
            if ((!drawFace && (eachLine.type() == LineType.MOUNTAIN || eachLine.type() == LineType.VALLEY || eachLine.type() == LineType.BOUNDARY))
                    || (!drawRidge && (eachLine.type() == LineType.FLAT))) {
                continue;
            }
            linesPre.add((float) eachLine.start.x);
            linesPre.add((float) eachLine.start.y);
            linesPre.add((float) eachLine.end.x);
            linesPre.add((float) eachLine.end.y);
            // The type is added twice, once per endpoint, so three kept lines give 12 floats and 6
            // types.
            typePre.add(eachLine.type());
            typePre.add(eachLine.type());
        }

        float[] lineArray = new float[linesPre.size()];
        for (int i = 0; i < linesPre.size(); i++) {
            lineArray[i] = linesPre.get(i);
        }

        byte[] typeArray = new byte[typePre.size()];
        for (int i = 0; i < typePre.size(); i++) {
            typeArray[i] = typePre.get(i);
        }

        linesPre.clear();
        typePre.clear();

        return new GLDataCpLinesTyped(lineArray, typeArray);
    }

}
