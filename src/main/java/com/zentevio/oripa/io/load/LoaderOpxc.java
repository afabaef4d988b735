package com.zentevio.oripa.io.load;

import android.util.Xml;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.resource.LineType;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML file loader specialized to the format ".opxc".
 */

public class LoaderOpxc {
	// We don't use namespaces
	private static final String ns = null;

	/**
	 * An .opxc file is a <data> root holding <line type x1 y1 x2 y2> elements.
	 */
	private static final String TAG_ROOT = "data", TAG_LINE = "line";

	private static final String ATTRIBUTE_TYPE = "type", ATTRIBUTE_X1 = "x1",
			ATTRIBUTE_Y1 = "y1", ATTRIBUTE_X2 = "x2", ATTRIBUTE_Y2 = "y2";

	/**
	 * Reads an ".opxc" file into the given crease pattern.
	 * @param fileName file name relative to the directory
	 * @param externalFilesDir directory containing the file
	 * @param cp result crease pattern
	 */
	public static void getCreasePattern(
			String fileName, File externalFilesDir, CreasePattern cp) {
		File file = new File(externalFilesDir, fileName);
		
		XmlPullParser parser = Xml.newPullParser();

		try (FileReader fr = new FileReader(file)) {

			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(fr);

			// Skips the prolog and whitespace to the root start tag, which readCreasePattern
			// requires to be <data>.
			parser.nextTag();
			readCreasePattern(parser, cp);

		} catch (XmlPullParserException | IOException e) {
			// Parse and read errors are only logged, and lines added before the error stay in cp.
			e.printStackTrace();
		}

	}

	private static void readCreasePattern(XmlPullParser parser, CreasePattern cp)
			throws XmlPullParserException, IOException {

		// must start with the tag of <data> element
		parser.require(XmlPullParser.START_TAG, ns, TAG_ROOT);

		// The first end tag seen ends the loop. Each <line> consumes its own end tag, so that end
		// tag is expected to be </data>.
		while (true) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.END_TAG)
				break;

			if (eventType != XmlPullParser.START_TAG)
				continue;

			if (parser.getName().equals(TAG_LINE)) {
				readCpLine(parser, cp);
			}

		}
	}

	private static void readCpLine(XmlPullParser parser, CreasePattern cp)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, TAG_LINE);

		// read attributes of the tag
		String lineType = parser.getAttributeValue(null, ATTRIBUTE_TYPE);
		String x1 = parser.getAttributeValue(null, ATTRIBUTE_X1);
		String y1 = parser.getAttributeValue(null, ATTRIBUTE_Y1);
		String x2 = parser.getAttributeValue(null, ATTRIBUTE_X2);
		String y2 = parser.getAttributeValue(null, ATTRIBUTE_Y2);

		// assign values to variables
		byte type = lineType == null ? LineType.FLAT : Byte.parseByte(lineType);
		double sx = x1 == null ? 0 : Double.parseDouble(x1);
		double sy = y1 == null ? 0 : Double.parseDouble(y1);
		double ex = x2 == null ? 0 : Double.parseDouble(x2);
		double ey = y2 == null ? 0 : Double.parseDouble(y2);

		cp.addLineCheckNoException(new OriPoint(sx, sy), new OriPoint(ex, ey),
				type);

		// A <line> is expected to have no children, so the next tag is its own end tag.
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, ns, TAG_LINE);

	}

}
