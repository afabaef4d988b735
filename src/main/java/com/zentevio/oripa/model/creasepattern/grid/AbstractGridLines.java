/*
 * Base for the grid-line kinds. The constructor rejects a non-positive division count or half
 * side, stores both, then builds the render data once through the subclass's makeRenderData;
 * getRenderData hands back that prebuilt data.
 */
package com.zentevio.oripa.model.creasepattern.grid;

import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.renderdata.GLDataLinesWidth;
import com.zentevio.oripa.util.NearestItem;
import com.zentevio.oripa.util.PointDouble;

abstract class AbstractGridLines {
  private final int divisionNumber;
  private final double boxHalfSideLength;

  private final GLDataLinesWidth renderData;

  AbstractGridLines(final int divisionNumber, final double boxHalfSideLength) {

    if ((divisionNumber <= 0) || (boxHalfSideLength <= 0)) {
      throw new IllegalArgumentException("Parameters should be greater than 0");
    }

    this.divisionNumber = divisionNumber;
    this.boxHalfSideLength = boxHalfSideLength;
    // This runs after both fields are set because makeRenderData implementations read them through
    // the getters; subclass fields are not yet initialised at this point.
    this.renderData = makeRenderData();
  }

  int getDivisionNumber() {
    return divisionNumber;
  }

  double getBoxHalfSideLength() {
    return boxHalfSideLength;
  }

  abstract GLDataLinesWidth makeRenderData();

  /**
   * @param point mouse pointer.
   * @param tolerance the acceptable distance, the length between the point and the line.
   * @return found grid line.
   */
  abstract NearestItem<OriLine> findLine(PointDouble point, double tolerance);

  GLDataLinesWidth getRenderData() {
    return renderData;
  }
}
