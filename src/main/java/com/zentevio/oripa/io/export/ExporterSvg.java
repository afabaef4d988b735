/*
 * Renders crease patterns and folded models as fixed 1000 by 1000 SVG documents. Every public
 * method opens the document with startDoc, writes a CSS style element, emits line or polygon
 * elements, closes with endDoc, flushes, and returns the text as bytes; an IOException is printed
 * and the partial text returned. scaleX and scaleY map model coordinates into the canvas from the
 * model's half size. Each element's class attribute selects a style rule, so colors and widths
 * live in the CSS rather than on each element.
 */
package com.zentevio.oripa.io.export;

import android.util.Xml;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.foldedmodel.FoldedModel;
import com.zentevio.oripa.model.foldedmodel.OriFace;
import com.zentevio.oripa.model.foldedmodel.OriHalfEdge;
import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.util.ColorUtil;
import com.zentevio.oripa.util.PointDouble;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class ExporterSvg {
	private static final String TAG_SVG = "svg";
	private static final String TAG_STYLE = "style";
	private static final String TAG_LINE = "line";
	private static final String TAG_POLYGON = "polygon";
	private static final String ATTRIBUTE_CLASS = "class";
	private static final String ATTRIBUTE_TYPE = "type";
	private static final String ATTRIBUTE_X1 = "x1";
	private static final String ATTRIBUTE_Y1 = "y1";
	private static final String ATTRIBUTE_X2 = "x2";
	private static final String ATTRIBUTE_Y2 = "y2";
	private static final String ATTRIBUTE_POINTS = "points";
	private static final String TYPE_TEXT_CSS = "text/css";
	private static final int SVG_DIMEN = 1000;
	private static final String CLASS_BOUNDARY = "bo";
	private static final String CLASS_CREASE = "cr";
	private static final String CLASS_FRONT = "fr";
	private static final String CLASS_BACK = "ba";
	/**
	 * Format template filled in by getFoldedModelOverlap in this order: stroke color, front fill,
	 * back fill.
	 */
	private static final String STYLE_FOLD_OVERLAP_POLYGON =
			"polygon {stroke:%s;stroke-width:2px;}" +
					" ." + CLASS_FRONT + " {fill:%s;}" +
					" ." + CLASS_BACK + " {fill:%s;}";

	/**
	 * The selectors are the LineType abbreviations, the same strings getCreasePattern writes as
	 * each line's class. So mountain lines draw red, valley blue, flat aqua, and boundary black at
	 * width 4.
	 */
	private static final String STYLE_CP = String.format(
			".%s {stroke:red;stroke-width:2}" +
					" .%s {stroke:blue;stroke-width:2}" +
					" .%s {stroke:aqua;stroke-width:1}" +
					" .%s {stroke:black;stroke-width:4}",
			LineType.getAbbreviation(LineType.MOUNTAIN),
			LineType.getAbbreviation(LineType.VALLEY),
			LineType.getAbbreviation(LineType.FLAT),
			LineType.getAbbreviation(LineType.BOUNDARY));
	/**
	 * Used when face outlines are off: faces become nearly transparent black polygons, so areas
	 * darken where layers stack, with faded boundary and crease lines on top.
	 */
	private static final String STYLE_FOLD_XRAY =
			"polygon {fill:black;opacity:0.05;}" +
					" line {stroke:black;}" +
					" ." + CLASS_BOUNDARY + " {stroke-width:4;opacity:0.2;}" +
					" ." + CLASS_CREASE + " {stroke-width:1;opacity:0.15;}";
	/**
	 * Used when face outlines are on: only lines are drawn, boundaries black and thick, creases
	 * gray and thin.
	 */
	private static final String STYLE_FOLD_WIRE =
			"." + CLASS_BOUNDARY + " {stroke:black;stroke-width:4;}" +
					" ." + CLASS_CREASE + " {stroke:gray;stroke-width:1;}";
	private static final String ATTRIBUTE_SVG_DIMEN = Integer
			.toString(SVG_DIMEN);

	/**
	 * Writes the XML declaration, the SVG 1.1 doctype and the opening svg tag; only endDoc closes
	 * it, so callers must pair the two around their content. Width, height and viewBox all use
	 * SVG_DIMEN, so one user unit is one pixel.
	 */
	private static void startDoc(XmlSerializer serializer) throws IOException {
		serializer.startDocument("UTF-8", false);
		serializer.setFeature(
				"http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.docdecl(" svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \""
				+ "http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd"
				+ "\"");
		// <svg version="1.1" xmlns="http://www.w3.org/2000/svg"
		// xmlns:xlink="http://www.w3.org/1999/xlink" width="1000px"
		// height="1000px" viewBox="0 0 1000 1000">
		serializer.startTag(null, TAG_SVG);
		serializer.attribute(null, "version", "1.1");
		serializer.attribute(null, "xmlns", "http://www.w3.org/2000/svg");
		serializer.attribute(null, "xmlns:xlink", "http://www.w3.org/1999/xlink");
		serializer.attribute(null, "width", ATTRIBUTE_SVG_DIMEN + "px");
		serializer.attribute(null, "height", ATTRIBUTE_SVG_DIMEN + "px");
		serializer.attribute(null, "viewBox", "0 0 " + ATTRIBUTE_SVG_DIMEN + " "
				+ ATTRIBUTE_SVG_DIMEN);
	}

	private static void endDoc(XmlSerializer serializer) throws IOException {
		serializer.endTag(null, TAG_SVG);
		serializer.endDocument();
	}

	/**
	 * Produces an svg element with no content, built from the same header and footer as the other
	 * outputs.
	 */
	public static byte[] getBlank() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			startDoc(serializer);
			endDoc(serializer);
			serializer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString().getBytes();
	}

	public static byte[] getCreasePattern(CreasePattern creasePattern) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			startDoc(serializer);

			serializer.startTag(null, TAG_STYLE);
			serializer.attribute(null, ATTRIBUTE_TYPE, TYPE_TEXT_CSS);
			serializer.text(STYLE_CP);
			serializer.endTag(null, TAG_STYLE);

			// Writes one line element per crease, with endpoints scaled by the pattern's half size
			// and a class matching its type.
			for (OriLine line : creasePattern.lineMVFB) {
				serializer.startTag(null, TAG_LINE);
				serializer.attribute(null, ATTRIBUTE_CLASS,
						LineType.getAbbreviation(line.type()));
				serializer.attribute(
						null,
						ATTRIBUTE_X1,
						Double.toString(scaleX(creasePattern.creasePatternHalfSize,
								line.start.x)));
				serializer.attribute(
						null,
						ATTRIBUTE_Y1,
						Double.toString(scaleY(creasePattern.creasePatternHalfSize,
								line.start.y)));
				serializer.attribute(
						null,
						ATTRIBUTE_X2,
						Double.toString(scaleX(creasePattern.creasePatternHalfSize,
								line.end.x)));
				serializer.attribute(
						null,
						ATTRIBUTE_Y2,
						Double.toString(scaleY(creasePattern.creasePatternHalfSize,
								line.end.y)));
				serializer.endTag(null, TAG_LINE);
			}
			endDoc(serializer);
			serializer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString().getBytes();
	}

	public static byte[] getFoldedModelXray(FoldedModel foldedModel,
											boolean showFaceOutline) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			startDoc(serializer);

			// write style tag
			serializer.startTag(null, TAG_STYLE);
			serializer.attribute(null, ATTRIBUTE_TYPE, TYPE_TEXT_CSS);

			String xrayStyle;
			if (showFaceOutline) {
				xrayStyle = STYLE_FOLD_WIRE;
			} else {
				xrayStyle = STYLE_FOLD_XRAY;
			}
			serializer.text(xrayStyle);

			serializer.endTag(null, TAG_STYLE);

			// Face polygons are written only for the translucent x-ray style; the wire style draws
			// edges alone.
			if (!showFaceOutline) {
				for (OriFace face : foldedModel.mFaces) {
					StringBuilder builder = new StringBuilder();
					// The polygon's points are each half-edge's folded start point, in face order,
					// as "x,y " pairs with a trailing space.
					for (OriHalfEdge edge : face.halfEdges) {
						PointDouble point = edge.start.valueAfterFold;
						builder.append(scaleX(foldedModel.foldedModelHalfSize, point.x));
						builder.append(",");
						builder.append(scaleY(foldedModel.foldedModelHalfSize, point.y));
						builder.append(" ");
					}
					serializer.startTag(null, TAG_POLYGON);
					serializer.attribute(null, ATTRIBUTE_POINTS, builder.toString());
					serializer.endTag(null, TAG_POLYGON);
				}
			}

			// Every half-edge becomes its own line element, written after the polygons so the
			// lines sit on top in document order.
			for (OriHalfEdge edge : foldedModel.mHalfEdges) {
				PointDouble start = edge.start.valueAfterFold;
				PointDouble end = edge.end.valueAfterFold;

				serializer.startTag(null, TAG_LINE);
				// line type 1 is drawn as the boundary
				if (edge.lineType == LineType.BOUNDARY) {
					serializer.attribute(null, ATTRIBUTE_CLASS, CLASS_BOUNDARY);
				} else {
					serializer.attribute(null, ATTRIBUTE_CLASS, CLASS_CREASE);
				}
				serializer.attribute(
						null,
						ATTRIBUTE_X1,
						Double.toString(scaleX(foldedModel.foldedModelHalfSize,
								start.x)));
				serializer.attribute(
						null,
						ATTRIBUTE_Y1,
						Double.toString(scaleY(foldedModel.foldedModelHalfSize,
								start.y)));
				serializer.attribute(
						null,
						ATTRIBUTE_X2,
						Double.toString(scaleX(foldedModel.foldedModelHalfSize,
								end.x)));
				serializer.attribute(
						null,
						ATTRIBUTE_Y2,
						Double.toString(scaleY(foldedModel.foldedModelHalfSize,
								end.y)));
				serializer.endTag(null, TAG_LINE);
			}

			endDoc(serializer);
			serializer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString().getBytes();
	}

	public static byte[] getFoldedModelOverlap(FoldedModel foldedModel,
											   boolean isBackVisible, int foreColor, int backColor, int strokeColor) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			startDoc(serializer);
			// SVG paints later elements over earlier ones, so the face order decides which faces
			// cover which; viewing from the back uses the reversed ordering.
			List<OriFace> facesToDraw;
			if (isBackVisible) {
				facesToDraw = foldedModel.sortedFacesReverse;
			} else {
				facesToDraw = foldedModel.sortedFaces;
			}
			String cssText = String.format(STYLE_FOLD_OVERLAP_POLYGON,
					ColorUtil.intToStringRgb(strokeColor),
					ColorUtil.intToStringRgb(foreColor),
					ColorUtil.intToStringRgb(backColor));

			serializer.startTag(null, TAG_STYLE);
			serializer.attribute(null, ATTRIBUTE_TYPE, TYPE_TEXT_CSS);
			serializer.text(cssText);
			serializer.endTag(null, TAG_STYLE);

			for (OriFace face : facesToDraw) {
				StringBuilder builder = new StringBuilder();
				for (OriHalfEdge edge : face.halfEdges) {
					PointDouble point = edge.start.valueAfterFold;
					builder.append(scaleX(foldedModel.foldedModelHalfSize, point.x));
					builder.append(",");
					builder.append(scaleY(foldedModel.foldedModelHalfSize, point.y));
					builder.append(" ");
				}
				serializer.startTag(null, TAG_POLYGON);
				serializer.attribute(null, ATTRIBUTE_POINTS, builder.toString());
				// The front class goes to a counterclockwise face seen from the front or a
				// clockwise face seen from the back; every other face gets the back class.
				if ((face.isCCWOrientation && !isBackVisible)
						|| (!face.isCCWOrientation && isBackVisible)) {
					serializer.attribute(null, ATTRIBUTE_CLASS, CLASS_FRONT);
				} else {
					serializer.attribute(null, ATTRIBUTE_CLASS, CLASS_BACK);
				}
				serializer.endTag(null, TAG_POLYGON);
			}
			endDoc(serializer);
			serializer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString().getBytes();
	}

	/**
	 * Maps [-modelSize, modelSize] onto [0, SVG_DIMEN]. With modelSize 200, x = -200 gives 0, 0
	 * gives 500, and 200 gives 1000.
	 */
	private static double scaleX(double modelSize, double x) {
		return (x / modelSize + 1.0) * SVG_DIMEN / 2.0;
	}

	/**
	 * Uses the same mapping as scaleX with no sign flip. Because SVG's y axis points down, larger
	 * model y values land lower on the canvas.
	 */
	private static double scaleY(double modelSize, double y) {
		return (y / modelSize + 1.0) * SVG_DIMEN / 2.0;
	}
}
