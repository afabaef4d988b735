/*
 * A segment between two OriPoints with a crease type. By default the constructor orders the
 * endpoints so that start compares no greater than end, which makes a line equal to its reverse;
 * doNotSort keeps the given direction for directed copies. Equality and hashing use only the
 * endpoints, and setType keeps both endpoints' per-type counts in step.
 */
package com.zentevio.oripa.model.creasepattern;

import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.Segment;

public class OriLine extends Segment<OriPoint> {
    /**
     * The number of floats toFloatArray produces for each line.
     */
    public static final int STRIDE = 4;

    private byte lineType;
    public OriLine(final OriPoint start, final OriPoint end, final byte lineType) {
        this(start, end, lineType, false);
    }

    /**
     * For example, (5,0) and (0,0) become start (0,0) and end (5,0). When the endpoints have equal
     * keys, the given order is kept.
     */
    public OriLine(final OriPoint start, final OriPoint end, final byte lineType,
                   final boolean doNotSort) {
        super((doNotSort == false && start.compareTo(end) > 0) ? end : start,
                (doNotSort == true || start.compareTo(end) <= 0) ? end : start);
        this.lineType = lineType;
    }

    public float[] toFloatArray() {
        return new float[] { (float)start.x, (float)start.y, (float)end.x, (float)end.y };
    }

    /**
     * Copies both points, so the new endpoints have no attached lines; the existing order is kept
     * as is.
     */
    public OriLine copy( ) {
        return new OriLine(start.copy(), end.copy( ), lineType, true);
    }

    /**
     * Builds the other diagonal of the bounding box and sorts it, so (0,0)-(10,10) gives
     * (0,10)-(10,0).
     */
    public OriLine diagonalCopy() {
        return new OriLine(new OriPoint(start.x, end.y), new OriPoint(end.x, start.y), lineType);
    }

    /**
     * Compares p's integer keys against the box spanned by the endpoints' keys; it does not test
     * whether p lies on the segment.
     */
    public boolean containsInRange(final OriPoint p) {
        return GeomUtil.isInRangeInt(start.xKey, end.xKey, p.xKey)
                && GeomUtil.isInRangeInt(start.yKey, end.yKey, p.yKey);
    }

    public byte type() {
        return lineType;
    }

    /**
     * The endpoints are updated before the field, because changeLineType needs the old type to
     * decrement its count.
     */
    public void setType(final byte newType) {
        start.changeLineType(lineType, newType);
        end.changeLineType(lineType, newType);

        lineType = newType;
    }

    /**
     * The type is ignored, so a line is found in sets whatever its type; a directed copy with
     * swapped endpoints is not equal to the original.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OriLine))
            return false;
        OriLine other = (OriLine) obj;
        return start.equals(other.start) && end.equals(other.end);
    }

    @Override
    public int hashCode() {
        return start.hashCode() * 31 + end.hashCode();
    }

    @Override
    public String toString() {
        return "OriLine(" + start.toString() + ", " + end.toString() + ", "
                + LineType.getString(lineType) + ")";
    }
}
