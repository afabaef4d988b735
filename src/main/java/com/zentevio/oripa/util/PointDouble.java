/*
 * Immutable 2D point with value equality; length goes through Math.hypot and distance through
 * GeomUtil.
 */
package com.zentevio.oripa.util;

/**
 * Immutable point (double) class.
 */
public class PointDouble {
    public final double x;
    public final double y;

    public PointDouble(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public PointDouble(PointDouble point) {
        this(point.x, point.y);
    }

    public final double length() {
        return length(x, y);
    }

    public static double length(double x, double y) {
        // Math.hypot avoids the overflow that squaring large coordinates would cause.
        return Math.hypot(x, y);
    }

    public final double getMinDistance(PointDouble point) {
        return GeomUtil.getDistance(this, point);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PointDouble))
            return false;
        PointDouble pd = (PointDouble)obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which matches the
        // bit-based hashCode below.
        return Double.compare(x, pd.x) == 0
                && Double.compare(y, pd.y) == 0;
    }

    @Override
    public int hashCode() {
        long xBits = Double.doubleToLongBits(x);
        long yBits = Double.doubleToLongBits(y);
        // Folds each coordinate's 64 bits to 32 the way Double.hashCode does, then combines the
        // two with the usual 31 multiplier.
        int result = (int)(xBits ^ (xBits >>> 32));
        return 31 * result + (int)(yBits ^ (yBits >>> 32));
    }

    @Override
    public String toString() {
        return "PointDouble(" + x + ", " + y + ")";
    }
}
