package com.zentevio.oripa.model.creasepattern.grid;

import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.model.renderdata.GLDataLinesWidth;
import com.zentevio.oripa.resource.GridType;
import com.zentevio.oripa.util.NearestItem;
import com.zentevio.oripa.util.PointDouble;

/**
 * Grid lines and points managing class.
 *
 */
public class GridManager {
  private AbstractGridPoints gridPoints;
  private AbstractGridLines gridLines;
  /**
   * update can never store -1 or GridType.UNDEFINED, so the first call always counts as a change and
   * builds both grid objects.
   */
  private int divisionNum = -1;
  private byte gridType = GridType.UNDEFINED;
  private final double boxHalfSideLength;

  public GridManager(final double boxHalfSideLength) {

    this.boxHalfSideLength = boxHalfSideLength;
    // A non-positive boxHalfSideLength makes the line constructor throw from here.
    update(4, GridType.SQUARE);
  }

  public boolean update(final int divisionNum, final byte gridType) {
    // GridType.UNDEFINED stays reserved as the "no grid yet" marker, so it may never be stored.
    if ((divisionNum < 2)||(gridType==GridType.UNDEFINED)) {
      throw new IllegalArgumentException();
    }

    // When neither setting changed, the existing objects are kept and their render data is not
    // rebuilt.
    if (!shouldUpdate(divisionNum, gridType)) {
      return false;
    }

    this.divisionNum = divisionNum;
    this.gridType = gridType;

    // anything but the triangle grid is the square grid
    if (gridType == GridType.TRIANGLE) {
      gridPoints = new GridTrianglePoints(divisionNum);
      gridLines = new GridTriangleLines(divisionNum, boxHalfSideLength);
    } else {
      gridPoints = new GridSquarePoints(divisionNum);
      gridLines = new GridSquareLines(divisionNum, boxHalfSideLength);
    }

    return true;
  }

  private boolean shouldUpdate(final int divisionNum, final byte gridType) {
    return (this.divisionNum != divisionNum) || (this.gridType != gridType);
  }

  /**
   * @param mousePoint
   *            mouse pointer.
   * @return the nearest grid point.
   */
  public NearestItem<OriPoint> findPoint(final PointDouble mousePoint, final double tolerance) {
    return gridPoints.findPoint(mousePoint, tolerance, boxHalfSideLength);
  }

  public NearestItem<OriLine> findLine(final PointDouble point, final double tolerance) {
    return gridLines.findLine(point, tolerance);
  }

  public GLDataLinesWidth getRenderData() {
    return gridLines.getRenderData();
  }
}
