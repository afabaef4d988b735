package com.zentevio.oripa.util;

/**
 * Segment between two points. Subclasses keep the point type, so line.start reads as that type.
 */
public class Segment<T extends PointDouble> {
    public final T start;
    public final T end;

    public Segment(T start, T end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Shortest distance from p to any point of the segment, ends included.
     */
    public double getMinDistance(PointDouble p) {
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        double lengthSquared = dx * dx + dy * dy;
        if (lengthSquared == 0) {
            return p.getMinDistance(start);
        }
        // The projection of p is clamped to the segment, so the nearest end is used past either end.
        double t = GeomUtil.constrain(((p.x - start.x) * dx + (p.y - start.y) * dy) / lengthSquared, 0, 1);
        return GeomUtil.getDistance(p.x, p.y, start.x + t * dx, start.y + t * dy);
    }
}
