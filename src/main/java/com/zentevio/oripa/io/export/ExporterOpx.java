/*
 * Serializes a crease pattern's lines into XML laid out as input for java.beans.XMLDecoder. It
 * rebuilds an "oripa.DataSet" object whose "lines" field is set to an array of
 * "oripa.OriLineProxy" objects, then sets the mainVersion, paperSize and subVersion properties on
 * that object. The single static method writes the whole tree in one pass through an XmlSerializer
 * into a StringWriter and returns the text as bytes.
 */
package com.zentevio.oripa.io.export;

import android.util.Xml;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.resource.LineType;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ExporterOpx {
	private static final String TAG_ROOT = "java";
	private static final String VERSION = "1.8.0_91";
	private static final String ATTRIBUTE_CLASS = "class";
	private static final String TAG_OBJECT = "object";
	private static final String TAG_VOID = "void";
	private static final String TAG_STRING = "string";
	private static final String TAG_ARRAY = "array";
	private static final String TAG_DOUBLE = "double";
	private static final String TAG_INT = "int";
	private static final String ATTRIBUTE_PROPERTY = "property";

	/**
	 * Tags are written strictly in nesting order, so each startTag needs its matching endTag in
	 * reverse order. The three endTag calls after the loop close the array and its two enclosing
	 * void elements. On IOException the stack trace is printed and whatever text the writer holds
	 * is still returned, so a failure gives a truncated document rather than an exception.
	 */
	public static byte[] getCreasePattern(CreasePattern creasePattern) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", null);
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startTag(null, TAG_ROOT);
			serializer.attribute(null, "version", VERSION);

			// The class attribute sits on the root element beside version, before the first child
			// opens, since attributes can only be added to the element most recently started.
			serializer.attribute(null, ATTRIBUTE_CLASS, "java.beans.XMLDecoder");
			serializer.startTag(null, TAG_OBJECT);
			serializer.attribute(null, ATTRIBUTE_CLASS, "oripa.DataSet");
			serializer.attribute(null, "id", "DataSet0");

			serializer.startTag(null, TAG_VOID);
			serializer.attribute(null, ATTRIBUTE_CLASS, "oripa.DataSet");
			serializer.attribute(null, "method", "getField");
			serializer.startTag(null, TAG_STRING);
			serializer.text("lines");
			serializer.endTag(null, TAG_STRING);
			serializer.startTag(null, TAG_VOID);
			serializer.attribute(null, "method", "set");
			serializer.startTag(null, TAG_OBJECT);
			// The idref points back at the id "DataSet0" given above, so the set call targets the
			// same DataSet instance whose field was fetched.
			serializer.attribute(null, "idref", "DataSet0");
			serializer.endTag(null, TAG_OBJECT);
			serializer.startTag(null, TAG_ARRAY);
			serializer.attribute(null, ATTRIBUTE_CLASS, "oripa.OriLineProxy");
			// The length is the list size, and the loop gives each entry an index counted from 0,
			// so the indices run from 0 to size-1 and match the declared length.
			serializer.attribute(null, "length",
					Integer.toString(creasePattern.lineMVFB.size()));
			int index = 0;
			for (OriLine line : creasePattern.lineMVFB) {
				serializer.startTag(null, TAG_VOID);
				serializer.attribute(null, "index", Integer.toString(index));
				serializer.startTag(null, TAG_OBJECT);
				serializer.attribute(null, ATTRIBUTE_CLASS, "oripa.OriLineProxy");
				// Type is written only for non-FLAT lines, so a flat line's object carries no type
				// property at all.
				if (line.type() != LineType.FLAT) {
					serializer.startTag(null, TAG_VOID);
					serializer.attribute(null, ATTRIBUTE_PROPERTY, "type");
					serializer.startTag(null, TAG_INT);
					serializer.text(Integer.toString(line.type()));
					serializer.endTag(null, TAG_INT);
					serializer.endTag(null, TAG_VOID);
				}
				// Each coordinate is written only when its point's key is nonzero; the test reads
				// xKey or yKey, but the value written is x or y. The order is x0, x1, y0, y1,
				// meaning start x, end x, start y, end y.
				if (line.start.xKey != 0) {
					serializer.startTag(null, TAG_VOID);
					serializer.attribute(null, ATTRIBUTE_PROPERTY, "x0");
					serializer.startTag(null, TAG_DOUBLE);
					serializer.text(Double.toString(line.start.x));
					serializer.endTag(null, TAG_DOUBLE);
					serializer.endTag(null, TAG_VOID);
				}
				if (line.end.xKey != 0) {
					serializer.startTag(null, TAG_VOID);
					serializer.attribute(null, ATTRIBUTE_PROPERTY, "x1");
					serializer.startTag(null, TAG_DOUBLE);
					serializer.text(Double.toString(line.end.x));
					serializer.endTag(null, TAG_DOUBLE);
					serializer.endTag(null, TAG_VOID);
				}
				if (line.start.yKey != 0) {
					serializer.startTag(null, TAG_VOID);
					serializer.attribute(null, ATTRIBUTE_PROPERTY, "y0");
					serializer.startTag(null, TAG_DOUBLE);
					serializer.text(Double.toString(line.start.y));
					serializer.endTag(null, TAG_DOUBLE);
					serializer.endTag(null, TAG_VOID);
				}
				if (line.end.yKey != 0) {
					serializer.startTag(null, TAG_VOID);
					serializer.attribute(null, ATTRIBUTE_PROPERTY, "y1");
					serializer.startTag(null, TAG_DOUBLE);
					serializer.text(Double.toString(line.end.y));
					serializer.endTag(null, TAG_DOUBLE);
					serializer.endTag(null, TAG_VOID);
				}

				serializer.endTag(null, TAG_OBJECT);
				serializer.endTag(null, TAG_VOID);
				index++;
			}
			serializer.endTag(null, TAG_ARRAY);
			serializer.endTag(null, TAG_VOID);
			serializer.endTag(null, TAG_VOID);
			serializer.startTag(null, TAG_VOID);
			serializer.attribute(null, ATTRIBUTE_PROPERTY, "mainVersion");
			serializer.startTag(null, TAG_INT);
			serializer.text("1");
			serializer.endTag(null, TAG_INT);
			serializer.endTag(null, TAG_VOID);
			serializer.startTag(null, TAG_VOID);
			serializer.attribute(null, ATTRIBUTE_PROPERTY, "paperSize");
			serializer.startTag(null, TAG_DOUBLE);
			// The paper size is the full width, twice the half size: a half size of 200 is written
			// as "400.0".
			serializer.text(Double.toString(creasePattern.creasePatternHalfSize*2));
			serializer.endTag(null, TAG_DOUBLE);
			serializer.endTag(null, TAG_VOID);
			serializer.startTag(null, TAG_VOID);
			serializer.attribute(null, ATTRIBUTE_PROPERTY, "subVersion");
			serializer.startTag(null, TAG_INT);
			serializer.text("1");
			serializer.endTag(null, TAG_INT);
			serializer.endTag(null, TAG_VOID);
			serializer.endTag(null, TAG_OBJECT);
			serializer.endTag(null, TAG_ROOT);
			serializer.endDocument();
			serializer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return writer.toString().getBytes();
	}
}
