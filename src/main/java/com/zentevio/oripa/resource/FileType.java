package com.zentevio.oripa.resource;

import com.zentevio.oripa.io.FileUtil;

/**
 * List of file types supported in the app.
 *
 * <li>PNG: image file.
 * <li>SVG: image file.
 * <li>OPX: project file.
 * <li>OPXC: contour project file.
 * <li>CP: crease pattern file.
 */
public enum FileType {

    PNG,
    SVG,
    OPX,
    OPXC,
    CP;

    /**
     * Get uniformed extension for each file type.
     *
     * @return extension string of file type
     */
    public String getExtension() {
        // Built from the constant name, for example OPXC becomes "opxc".
        String extension = toString();
        return extension.toLowerCase();
    }

    /**
     * Get unified MIME type string for each file type.
     * <p>If a known MIME type exists for the file type, use it.
     * <p>Otherwise, use "text/xml" for OPX and OPXC, and "text/plain" for the rest.
     *
     * @return MIME type of file type
     */
    public String getMimeType() {
        // A null result means no MIME type is known for the extension.
        String mime = FileUtil.getMimeType(getExtension());
        if (mime != null) {
            return mime;
        } else {
            // Fallback: OPX and OPXC are served as "text/xml", every other type as "text/plain".
            switch (this) {
                case OPX:
                case OPXC:
                    return "text/xml";
                default:
                    return "text/plain";
            }
        }
    }
}
