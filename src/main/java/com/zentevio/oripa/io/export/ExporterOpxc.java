/*
 * Serializes a crease pattern as a compact XML document. A root "data" element carries the format
 * version and paper size, with one empty "line" element per crease whose type and endpoint
 * coordinates are attributes. The whole document is built in one pass into a StringWriter and
 * returned as bytes; on IOException the stack trace is printed and the partial text is returned.
 */
package com.zentevio.oripa.io.export;

import android.util.Xml;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.resource.LineType;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ExporterOpxc {

    private static final double OPXC_VERSION = 1;
    /**
     * Double.toString of 1 gives "1.0", which is the text the version attribute carries.
     */
    private static final String ATTRIBUTE_OPXC_VERSION = Double
            .toString(OPXC_VERSION);
    private static final String TAG_ROOT = "data";
    private static final String TAG_LINE = "line";

    /**
     * Converts crease pattern data to an xml document.
     *
     * @return the xml document as bytes
     */
    public static byte[] getCreasePattern(CreasePattern creasePattern) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", null);
            serializer.startTag(null, TAG_ROOT);
            serializer.attribute(null, "version", ATTRIBUTE_OPXC_VERSION);
            serializer.attribute(null, "paperSize",
                    Double.toString(creasePattern.creasePatternHalfSize * 2));
            for (OriLine line : creasePattern.lineMVFB) {
                serializer.startTag(null, TAG_LINE);
                // Type is omitted for FLAT lines, and each coordinate is omitted when its point's
                // xKey or yKey is zero, so a line element may have no attributes at all.
                if (line.type() != LineType.FLAT) {
                    serializer.attribute(null, "type", Integer.toString(line.type()));
                }
                // Suffix 1 marks the start point and suffix 2 the end point, each written as x
                // then y.
                if (line.start.xKey != 0) {
                    serializer.attribute(null, "x1", Double.toString(line.start.x));
                }
                if (line.start.yKey != 0) {
                    serializer.attribute(null, "y1", Double.toString(line.start.y));
                }
                if (line.end.xKey != 0) {
                    serializer.attribute(null, "x2", Double.toString(line.end.x));
                }
                if (line.end.yKey != 0) {
                    serializer.attribute(null, "y2", Double.toString(line.end.y));
                }
                serializer.endTag(null, TAG_LINE);
            }
            serializer.endTag(null, TAG_ROOT);
            serializer.endDocument();
            serializer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return writer.toString().getBytes();
    }

}
