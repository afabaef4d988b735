package com.zentevio.oripa.model.creasepattern.grid;

import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.util.NearestItem;
import com.zentevio.oripa.util.PointDouble;

/**
 * Unlike the line classes, this class does not check the division number. GridManager only passes
 * values of 2 or more.
 */
abstract class AbstractGridPoints {
    private final int divisionNumber;

    AbstractGridPoints(final int divisionNumber) {
        this.divisionNumber = divisionNumber;
    }

    int getDivisionNumber() {
        return divisionNumber;
    }

    /**
     * @param mousePoint mouse pointer.
     * @param tolerance  the acceptable distance, the length between the point and the grid point.
     * @return the nearest grid point.
     */
    abstract NearestItem<OriPoint> findPoint(PointDouble mousePoint, double tolerance, double boxHalfSideLength);


}
