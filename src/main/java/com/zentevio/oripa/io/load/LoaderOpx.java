package com.zentevio.oripa.io.load;

import android.util.Xml;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.resource.LineType;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Expects an <array> of indexed <void> elements, each wrapping an <object
 * class="oripa.OriLineProxy"> whose properties are <void property="..."> elements.
 */
public class LoaderOpx {
	// We don't use namespaces
	private static final String ns = null;

	private static final String TAG_ARRAY = "array", TAG_OBJECT = "object",
			TAG_VOID = "void";

	/**
	 * Reads an ".opx" file into the given crease pattern.
	 * 
	 * @param fileName
	 *            file name relative to the directory
	 * @param externalFilesDir
	 *            directory containing the file
	 * @param cp
	 *            result crease pattern
	 */
	public static void getCreasePattern(String fileName, File externalFilesDir,
			CreasePattern cp) {
		File file = new File(externalFilesDir, fileName);

		XmlPullParser parser = Xml.newPullParser();

		try (FileReader fr = new FileReader(file)) {

			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(fr);

			int eventType = parser.getEventType();

			// Only the first <array> is read. If there is none, cp is left unchanged.
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// find the first <array> start tag
				if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equals(TAG_ARRAY)) {
					readCPArray(parser, cp);
					return;

				}

				eventType = parser.next();

			}
		} catch (XmlPullParserException | IOException e) {
			e.printStackTrace();
		}

	}

	private static void readCPArray(XmlPullParser parser, CreasePattern cp)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, TAG_ARRAY);

		// The first end tag seen ends the array. Each handled <void> consumes its own end tag
		// first, so that end tag is expected to be </array>.
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG) {
				return;
			}

			if (eventType != XmlPullParser.START_TAG)
				continue;

			String name = parser.getName();
			// read only indexed <void> elements
			if (!name.equals(TAG_VOID)
					|| parser.getAttributeValue(null, "index") == null) {
				continue;
			}

			// goto <object>
			parser.nextTag();
			readOriLine(parser, cp);
			// next tag is </void>
			parser.nextTag();

		}

	}

	private static void readOriLine(XmlPullParser parser, CreasePattern cp)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, TAG_OBJECT);

		if (!parser.getAttributeValue(null, "class").equals(
				"oripa.OriLineProxy"))
			return;

		// NaN and -1 mark "not read yet". Missing values and NaN values read from the file both
		// become 0, and a stored type of -1 becomes FLAT.
		double x0 = Double.NaN;
		double y0 = Double.NaN;
		double x1 = Double.NaN;
		double y1 = Double.NaN;
		byte type = -1;

		/*
		 * properties may come in any order, so read all tags before making a
		 * line object.
		 */
		while (true) {
			// Each property reader consumes its whole <void>...</void>, so the next end tag seen
			// is </object>.
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG) {
				break;
			}

			if (eventType != XmlPullParser.START_TAG)
				continue;

			// get property
			switch (parser.getAttributeValue(null, "property")) {
			case "type":
				type = readByte(parser);
				break;
			case "x0":
				x0 = readDouble(parser);
				break;
			case "y0":
				y0 = readDouble(parser);
				break;
			case "x1":
				x1 = readDouble(parser);
				break;
			case "y1":
				y1 = readDouble(parser);
				break;
			default:
				break;
			}
		}
		// missing or NaN coordinates default to 0
		OriPoint p0 = new OriPoint(Double.isNaN(x0) ? 0 : x0,
				Double.isNaN(y0) ? 0 : y0);
		OriPoint p1 = new OriPoint(Double.isNaN(x1) ? 0 : x1,
				Double.isNaN(y1) ? 0 : y1);
		OriLine l = new OriLine(p0, p1, type == -1 ? LineType.FLAT : type);
		cp.addLineCheckNoException(l);

		parser.require(XmlPullParser.END_TAG, ns, TAG_OBJECT);

	}

	/**
	 * For an empty element this returns "" and leaves the parser on the end tag. Otherwise it
	 * returns the text and advances past it to the end tag.
	 */
	private static String readText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	/**
	 * Expects <void property="type"><int>n</int></void> and returns with the parser on </void>.
	 */
	private static byte readByte(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, TAG_VOID);

		parser.nextTag();
		String val = readTextInner(parser, "int");
		byte result = Byte.parseByte(val);

		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, ns, TAG_VOID);
		return result;
	}

	/**
	 * Same layout as readByte, with a <double> child holding the value.
	 */
	private static double readDouble(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, TAG_VOID);

		parser.nextTag();
		String val = readTextInner(parser, "double");
		double result = Double.parseDouble(val);

		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, ns, TAG_VOID);
		return result;
	}

	private static String readTextInner(XmlPullParser parser, String tagName)
			throws IOException, XmlPullParserException {

		parser.require(XmlPullParser.START_TAG, ns, tagName);
		String result = readText(parser);
		parser.require(XmlPullParser.END_TAG, ns, tagName);

		return result;

	}

}
