/*
 * Streams an XML crease-pattern file into flat vertex and type lists for OpenGL, without building
 * line objects. Control passes from getCreasePattern to readCreasePattern, which sends each line
 * element to readCpLine and passes any other element to skip. Each line appends two vertices, one
 * type per vertex, and widens the shared bounding box. Parse and IO errors are only printed, so
 * the lists may stay partly filled.
 */
package com.zentevio.oripa.io.load;

import android.util.Xml;

import com.zentevio.oripa.util.MinMaxFloat;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Specialized loader to vertex arrays to draw by OpenGL. 
 *
 */

public class LoaderOpxcToGL {
	// We don't use namespaces
	private static final String ns = null;

	private static final String TAG_ROOT = "data", TAG_LINE = "line";

	private static final String ATTRIBUTE_TYPE = "type", ATTRIBUTE_X1 = "x1",
			ATTRIBUTE_Y1 = "y1", ATTRIBUTE_X2 = "x2", ATTRIBUTE_Y2 = "y2";

	/**
	 * The caller must seed minMax, for example with min at +infinity and max at -infinity, because
	 * each line only narrows against the values already there.
	 */
	public static void getCreasePattern(
			File file, List<Float> verticesList, List<Byte> typeList,
			MinMaxFloat minMax) {
		XmlPullParser parser = Xml.newPullParser();

		try (FileReader fr = new FileReader(file)) {

			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(fr);

			parser.nextTag();
			readCreasePattern(parser, verticesList, typeList, minMax);

			// With no lines, the bounds fall back to the square from -1 to 1 so that later scaling
			// still has a nonzero extent.
			if (verticesList.isEmpty()) {
				minMax.minX = -1f;
				minMax.minY = -1f;
				minMax.maxX = 1f;
				minMax.maxY = 1f;
			}

		} catch (XmlPullParserException | IOException e) {
			e.printStackTrace();
		}

	}

	private static void readCreasePattern(XmlPullParser parser, List<Float> verticesList, List<Byte> typeList,
			MinMaxFloat minMax) throws XmlPullParserException, IOException {

		// must start with the tag of <data> element.
		parser.require(XmlPullParser.START_TAG, ns, TAG_ROOT);

		while (true) {
			int eventType = parser.next();

			// The first end tag seen here is the data end tag, because readCpLine and skip each
			// consume their own end tags.
			if (eventType == XmlPullParser.END_TAG)
				break;

			if (eventType != XmlPullParser.START_TAG)
				continue;

			if (parser.getName().equals(TAG_LINE)) {
				readCpLine(parser, verticesList, typeList, minMax);
			} else {
				skip(parser);
			}

		}
	}

	/**
	 * Depth counting consumes a whole subtree. For example, on a start tag for a that holds an
	 * empty b, depth goes 1, then 2 at b's start, 1 at b's end and 0 at a's end.
	 */
	private static void skip(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			default:
				break;
			}
		}
	}

	private static void readCpLine(XmlPullParser parser,
			List<Float> verticesList, List<Byte> typeList, MinMaxFloat minMax)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, TAG_LINE);

		// read attributes of the tag
		String lineType = parser.getAttributeValue(null, ATTRIBUTE_TYPE);
		String x1 = parser.getAttributeValue(null, ATTRIBUTE_X1);
		String y1 = parser.getAttributeValue(null, ATTRIBUTE_Y1);
		String x2 = parser.getAttributeValue(null, ATTRIBUTE_X2);
		String y2 = parser.getAttributeValue(null, ATTRIBUTE_Y2);

		// assign values to variables
		float sx = x1 == null ? 0f : Float.parseFloat(x1);
		float sy = y1 == null ? 0f : Float.parseFloat(y1);
		float ex = x2 == null ? 0f : Float.parseFloat(x2);
		float ey = y2 == null ? 0f : Float.parseFloat(y2);

		// Each line adds four floats, x then y for the start and end points.
		verticesList.add(sx);
		verticesList.add(sy);
		verticesList.add(ex);
		verticesList.add(ey);

		// A line with no type attribute gets type 0.
		byte type = lineType == null ? 0 : Byte.parseByte(lineType);
		// The type is stored once per endpoint, so the type list always has one entry per
		// two-float vertex.
		typeList.add(type);
		typeList.add(type);

		// For example, a line from (2,5) to (-1,3) lowers minX to at most -1 and raises maxY to at
		// least 5.
		minMax.minX = Math.min(minMax.minX, sx);
		minMax.minX = Math.min(minMax.minX, ex);
		minMax.minY = Math.min(minMax.minY, sy);
		minMax.minY = Math.min(minMax.minY, ey);
		minMax.maxX = Math.max(minMax.maxX, sx);
		minMax.maxX = Math.max(minMax.maxX, ex);
		minMax.maxY = Math.max(minMax.maxY, sy);
		minMax.maxY = Math.max(minMax.maxY, ey);

		// The line element must be empty. Child content either makes nextTag throw or makes the
		// require check below fail.
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, ns, TAG_LINE);

	}

}
