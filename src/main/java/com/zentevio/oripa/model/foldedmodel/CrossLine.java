/*
 * Turns an angle in degrees and an integer position into the two end points of a straight segment
 * across the folded model. It also reports the ranges and defaults for those two inputs, all
 * derived from the half size given at construction.
 */
package com.zentevio.oripa.model.foldedmodel;

import android.opengl.Matrix;

import com.zentevio.oripa.util.GLUtil;
import com.zentevio.oripa.util.PointDouble;
import com.zentevio.oripa.util.Segment;

public class CrossLine
{
  private final int maxCrossLinePositionMultiple = 3;
  private final int maxCrossLineLengthMultiple = 3;
  private final int maxCrossLineAngleDeg = 360;
  private final double foldedModelHalfSize;

  CrossLine(double foldedModelHalfSize)
  {
    this.foldedModelHalfSize = foldedModelHalfSize;
  }

  public int getAngleDegDefaultMagnitude()
  {
    return 180;
  }

  public int getAngleDegMaxMagnitude()
  {
    return 360;
  }

  /**
   * Half of the maximum position, so the default line crosses the model center; with half size 200
   * this is 300 in the range 0 to 600.
   */
  public int getPositionDefaultMagnitude()
  {
    return (int)(this.foldedModelHalfSize * 3.0D / 2.0D);
  }

  public int getPositionMaxMagnitude()
  {
    return (int)this.foldedModelHalfSize * 3;
  }

  public int getPositionMinMagnitude()
  {
    return 0;
  }

  private float getCrossLineHalfLength()
  {
    return (float)(this.foldedModelHalfSize * 3.0D / 2.0D);
  }

  public Segment<PointDouble> getFmCrossLine(int angleDeg, int position)
  {
    float[] matrix = new float[16];
    Matrix.setIdentityM(matrix, 0);
    Matrix.rotateM(matrix, 0, angleDeg, 0.0F, 0.0F, 1.0F);
    // Position is measured from the lower end of the range, so shift it to be centered on the model
    Matrix.translateM(matrix, 0, 0.0F, (float)(position - getPositionMaxMagnitude() / 2.0D), 0.0F);
    // The translation applies in the rotated frame, so position moves the line at right angles to
    // its own direction. The ends sit at plus and minus 1.5 times the half size along the rotated
    // X axis.
    return new Segment<>(GLUtil.getTransformedPointDouble(matrix, -getCrossLineHalfLength(), 0.0F), GLUtil.getTransformedPointDouble(matrix, getCrossLineHalfLength(), 0.0F));
  }
}
