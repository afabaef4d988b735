/*
 * A directed face edge carries its crease line type, its owning face and its twin on the
 * neighbouring face. Equality and hashing use only the start and end vertices, in order, so a
 * reversed copy finds the twin in a hash map regardless of line type.
 */
package com.zentevio.oripa.model.foldedmodel;

import com.zentevio.oripa.util.Segment;

public class OriHalfEdge extends Segment<OriVertex>
{
  public final byte lineType;
  public OriFace face;
  OriHalfEdge twin;

  public OriHalfEdge(OriVertex start, OriVertex end, byte lineType)
  {
    super(start, end);
    this.lineType = lineType;
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof OriHalfEdge)) {
      return false;
    }
    OriHalfEdge otherEdge = (OriHalfEdge)other;
    return this.start.equals(otherEdge.start) && this.end.equals(otherEdge.end);
  }

  public int hashCode()
  {
    return this.start.hashCode() * 31 + this.end.hashCode();
  }
}
