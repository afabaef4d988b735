/*
 * Finds the triangular-grid point nearest to a query point within a range. It visits only the
 * lattice rows and columns that the query's bounding box can touch inside the grid, and keeps the
 * closest point found.
 */
package com.zentevio.oripa.model.creasepattern.grid;

import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.NearestItem;
import com.zentevio.oripa.util.PointDouble;

/**
 * Grid point manager for the triangular grid.
 *
 */
class GridTrianglePoints extends AbstractGridPoints {

    GridTrianglePoints(int divNum) {
        super(divNum);
    }

    @Override
    NearestItem<OriPoint> findPoint(PointDouble queryPoint, double range, double gridSize) {
        // A query that fails GeomUtil's origin-hexagon test for this grid size and range returns
        // an empty result without any search.
        if (!GeomUtil.isPointInOriginHexagon(queryPoint, gridSize, range)) {
            return new NearestItem<>();
        }

        int div = getDivisionNumber();
        boolean even = (div % 2 == 0);

        // For an odd division count the indices are doubled so that every lattice point sits on an
        // integer row and column; for example, div 3 is searched as 6, with one extra row at the
        // bottom.
        if (!even) {
            div *= 2;
        }

        double ySpan = Math.sqrt(3) * gridSize / div;
        int yMax = div / 2;
        int yMin = -div / 2;

        if (!even) {
            yMin--;
        }

        // The row range covered by the query box is clipped to the grid's rows, so a range larger
        // than the grid does not walk past its edge.
        int yStart = (int) (Math.floor((queryPoint.y - range) / ySpan));
        int yEnd = (int) (Math.ceil((queryPoint.y + range) / ySpan));

        yStart = GeomUtil.constrain(yStart, yMin, yMax);
        yEnd = GeomUtil.constrain(yEnd, yMin, yMax);

        double xSpan = 2.0 * gridSize / div;

        int xStart = (int) (Math.floor((queryPoint.x - range) / xSpan));
        int xEnd = (int) (Math.ceil((queryPoint.x + range) / xSpan));

        NearestItem<PointDouble> nearest = new NearestItem<>();

        for (int yIndex = yStart; yIndex <= yEnd; yIndex++) {
            // Rows narrow away from the centre. With div 4, row 0 holds columns -2..2 at x =
            // col·xSpan, and row 1 holds columns -2..1 shifted half a column, which gives four
            // symmetric points.
            int xMax = (div - Math.abs(yIndex)) / 2;

            boolean straightLine = (yIndex % 2 == 0);
            int xMin = straightLine ? -xMax : -xMax - 1;

            int xStartLimited = GeomUtil.constrain(xStart, xMin, xMax);
            int xEndLimited = GeomUtil.constrain(xEnd, xMin, xMax);

            for (int xIndex = xStartLimited; xIndex <= xEndLimited; xIndex++) {

                PointDouble point;

                if (straightLine) {
                    // With doubled indices, only every other column on an even row is a real
                    // point, and the kept parity alternates between successive even rows.
                    if (!even) {
                        if (yIndex / 2 % 2 == 0) {
                            if (xIndex % 2 == 0) {
                                continue;
                            }
                        } else {
                            if (xIndex % 2 != 0) {
                                continue;
                            }
                        }
                    }
                    point = new PointDouble(xIndex * xSpan, yIndex * ySpan);

                } else {
                    point = new PointDouble((xIndex + 0.5) * xSpan, yIndex * ySpan);

                }

                double d = point.getMinDistance(queryPoint);

                if (d < nearest.distance) {
                    nearest = new NearestItem<>(point, d);
                }

            }
        }

        // Candidates come from whole cells, so the best one may still lie beyond range; a null
        // item means no cell was visited.
        if (nearest.distance > range || nearest.nearestItem == null)
            return new NearestItem<>();
        return new NearestItem<>(new OriPoint(nearest.nearestItem), nearest.distance);
    }

}
