/*
 * A point whose coordinates are also rounded to integer keys in thousandths; these keys drive
 * equality, hashing and ordering, so points that round alike are treated as one. Each point keeps
 * its attached lines and a count per line type, updated through addLine, removeLine and
 * changeLineType. isFlatFoldable uses these counts for Maekawa's test and the line angles for
 * Kawasaki's.
 */
package com.zentevio.oripa.model.creasepattern;

import android.support.annotation.NonNull;

import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.PointDouble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OriPoint extends PointDouble implements Comparable<OriPoint>{
    //for using int sorting instead of double
    private static final int NUM_PRECISION = 1000;
    public static final int STRIDE = 2;

    /**
     * For example, 1.23456 becomes 1235, and -0.0004 becomes 0.
     */
    public static int getKey(final double x) {
        return (int)Math.round(x * NUM_PRECISION);
    }

    public final int xKey, yKey;
    private final List<OriLine> lines = new ArrayList<>();
    /**
     * Indexed directly by the type byte, so a type outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final short[] lineTypeCount = new short[4];

    public OriPoint(final double x, final double y) {
        super(x, y);
        xKey = getKey(x);
        yKey = getKey(y);
    }

    public OriPoint(final PointDouble p) {
        this(p.x, p.y);
    }

    public int getOccurrenceCount() {
        return lines.size();
    }

    public int getLineTypeCount(final byte type) {
        return lineTypeCount[type];
    }

    /**
     * @param line
     * which line that is added to this point.
     */
    public void addLine(final OriLine line) {
        lines.add(line);
        lineTypeCount[line.type()]++;
    }

    /**
     * lines.remove uses OriLine.equals, so any equal line object is removed.
     */
    public void removeLine(final OriLine line) {
        lines.remove(line);
        lineTypeCount[line.type()]--;
    }

    public void changeLineType(final byte oldType, final byte newType) {
        if (oldType == newType) {
            return;
        }

        lineTypeCount[oldType]--;
        lineTypeCount[newType]++;
    }

    public float[] toFloatArray() {
        return new float[] { (float)x, (float)y };
    }

    /**
     * For example, three mountains and one valley pass; two of each fail.
     */
    private boolean checkMaekawa() {
        return Math.abs(getLineTypeCount(LineType.MOUNTAIN)
                - getLineTypeCount(LineType.VALLEY)) == 2;
    }

    /**
     * Kawasaki: every other sector angle must sum to pi, within GeomUtil.EPS rad.
     */
    private boolean checkKawasaki(final List<OriLine> lines) {
        double sum = 0;

        if (lines == null) {
            List<Double> angles = new ArrayList<>();
            for (OriLine line : this.lines) {
                if (line.type() == LineType.MOUNTAIN
                        || line.type() == LineType.VALLEY) {
                    double angle = GeomUtil.getAngleRadians(this, line.start
                            .equals(this) ? line.end : line.start);
                    angles.add(angle);
                }
            }
            Collections.sort(angles);

            for (int i = 1; i < angles.size(); i += 2) {
                double p1 = angles.get(i);
                double p2 = angles.get(i - 1);
                double delta = (p1 - p2) % (2 * Math.PI);
                if (delta < 0)
                    delta += 2 * Math.PI;
                sum += delta;
            }
            double delta = Math.PI - sum;
            if (Math.abs(delta) <= GeomUtil.EPS) {
                return true;
            } else {
                return false;
            }
        } else {
            // angles are paired up in list order; null marks the start of a new pair
            Double previousAngle = null;
            for (OriLine line : lines) {
                if (line.type() == LineType.MOUNTAIN
                        || line.type() == LineType.VALLEY) {
                    double angle = GeomUtil.getAngleRadians(this, line.start
                            .equals(this) ? line.end : line.start);
                    if (previousAngle == null) {
                        previousAngle = angle;
                    } else {
                        double delta = angle - previousAngle;
                        if (delta < 0)
                            delta += 2 * Math.PI;
                        sum += delta;
                        previousAngle = null;
                    }
                }
            }
            double delta = Math.PI - sum;
            if (Math.abs(delta) <= GeomUtil.EPS) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * check how much the set of lineTypeCount is flat foldable.
     *
     * @return true if it is flat foldable, false if it can't be flat folded.
     */
    public boolean isFlatFoldable(final List<OriLine> lines) {
        // A point with any boundary line passes only if it has exactly two and is not checked
        // further. For example, a corner with two boundary lines passes even if a mountain also
        // ends there.
        final int ridges = getLineTypeCount(LineType.MOUNTAIN);
        final int valleys = getLineTypeCount(LineType.VALLEY);
        final int auxs = getLineTypeCount(LineType.BOUNDARY);

        if (auxs > 0) {
            if (auxs == 2) {
                return true;
            } else {
                return false;
            }
        }

        // Points that touch only other line types have nothing to test.
        if ((ridges + valleys) == 0) {
            return true;
        }

        // Maekawa's test reads the counts of all attached lines, not just the passed list.
        if (checkMaekawa() && checkKawasaki(lines)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the internal array itself, so writes by callers change this point's counts.
     */
    short[] getAllLineTypeCount() {
        return lineTypeCount;
    }

    List<OriLine> getAllLinesOfType(final byte type) {
        final List<OriLine> result = new ArrayList<>();

        for (final OriLine line : lines) {
            if (line.type() == type) {
                result.add(line);
            }
        }

        return result;
    }

    public OriPoint copy( ) {
        return new OriPoint(this);
    }

    /**
     * Two points 0.0001 apart round to the same keys and are equal; hashCode uses the same keys,
     * so hashing stays consistent with equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OriPoint))
            return false;
        final OriPoint other = (OriPoint) obj;
        return (xKey == other.xKey) && (yKey == other.yKey);
    }

    @Override
    public int hashCode() {

        return xKey * 31 + yKey;
    }

    @Override
    public String toString() {
        return "OriPoint([" + xKey + ", " + yKey + "]: [" + x + ", " + y + "])";
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(@NonNull final OriPoint p) {
        // Orders by x key, then by y key; this order is what OriLine's constructor uses to choose
        // start.
        if (xKey == p.xKey) {
            return Integer.signum(yKey - p.yKey);
        } else {
            return  Integer.signum(xKey - p.xKey);
        }
    }

}
