/*
 * A folded face holds its half edges in polygon order, the matrix mapping crease pattern points to
 * folded positions, its orientation and its index in the model's face list, which keys per-face
 * lookups during folding.
 */
package com.zentevio.oripa.model.foldedmodel;

import java.util.ArrayList;
import java.util.List;

public class OriFace
{
  public final List<OriHalfEdge> halfEdges = new ArrayList<>();
  public final float[] transformMatrix = new float[16];
  public boolean isCCWOrientation = false;
  public final int index;

  OriFace(int index)
  {
    this.index = index;
  }

  public String toString()
  {
    return String.valueOf(this.index);
  }
}
