/*
 * Wraps a point with a fixed index and an optional valueAfterFold position that stays null until
 * assigned. equals and hashCode compare only OriPoint.getKey of x and y, so two vertices with
 * equal keys are equal whatever their index or valueAfterFold.
 */
package com.zentevio.oripa.model.foldedmodel;

import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.util.PointDouble;

public class OriVertex extends PointDouble {
    public static final int STRIDE = 2;
    public PointDouble valueAfterFold = null;
    public final int index;

    public OriVertex(PointDouble point, int index) {
        super(point);
        this.index = index;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OriVertex))
            return false;

        OriVertex another = (OriVertex) obj;
        if (OriPoint.getKey(x) == OriPoint.getKey(another.x) && OriPoint.getKey(y) == OriPoint.getKey(another.y)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return OriPoint.getKey(x) * 31 + OriPoint.getKey(y);
    }
}
