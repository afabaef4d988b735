/*
 * Keeps the cross line's current angle, its position and the render data built for them in step.
 * getNew loads the model's CrossLine defaults, updateCrossLineRenderData rebuilds from values the
 * caller passes, and clear zeroes both values and drops the render data.
 */
package com.zentevio.oripa.model.foldedmodel;

import com.zentevio.oripa.model.renderdata.GLDataFmCrossLine;

public class CrossLineManager
{
  private GLDataFmCrossLine crossLineRenderData = null;
  private int currentCrossLineAngleDeg = 0;
  private int currentCrossLinePosition = 0;

  public void clear()
  {
    this.currentCrossLineAngleDeg = 0;
    this.currentCrossLinePosition = 0;
    // The render data stays null until getNew or updateCrossLineRenderData runs, so
    // getCrossLineRenderData can return null.
    this.crossLineRenderData = null;
  }

  public int getCurrentCrossLineAngleDeg()
  {
    return this.currentCrossLineAngleDeg;
  }

  public int getCurrentCrossLinePosition()
  {
    return this.currentCrossLinePosition;
  }

  public GLDataFmCrossLine getCrossLineRenderData()
  {
    return this.crossLineRenderData;
  }

  public void getNew(FoldedModel model)
  {
    this.currentCrossLineAngleDeg = model.crossLine.getAngleDegDefaultMagnitude();
    this.currentCrossLinePosition = model.crossLine.getPositionDefaultMagnitude();
    this.crossLineRenderData = GLDataFmCrossLine.getRenderData(model.mFaces, model.crossLine, model.crossLine.getAngleDegDefaultMagnitude(), model.crossLine.getPositionDefaultMagnitude());
  }

  public void updateCrossLineRenderData(FoldedModel model, int currentCrossLineAngleDeg, int currentCrossLinePosition)
  {
    // The render data is built before the stored angle and position change, so if building throws,
    // the stored values still describe the previous line.
    this.crossLineRenderData = GLDataFmCrossLine.getRenderData(model.mFaces, model.crossLine, currentCrossLineAngleDeg, currentCrossLinePosition);
    this.currentCrossLineAngleDeg = currentCrossLineAngleDeg;
    this.currentCrossLinePosition = currentCrossLinePosition;
  }
}
