/*
 * Byte codes for the kinds of overlap drawing element: front face, back face, line, and inner and
 * outer shadow.
 */
package com.zentevio.oripa.model.foldedmodel;

public class FoldOverlapParams
{
  public static final byte TYPE_FACE_FRONT = 0;
  public static final byte TYPE_FACE_BACK = 1;
  public static final byte TYPE_LINE = 2;
  public static final byte TYPE_SHADOW_INNER = 3;
  public static final byte TYPE_SHADOW_OUTER = 4;
}
