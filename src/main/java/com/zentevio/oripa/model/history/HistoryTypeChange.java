/*
 * Pairs a line with its type before and after an edit; undo restores fromType and redo applies
 * toType.
 */
package com.zentevio.oripa.model.history;

import com.zentevio.oripa.model.creasepattern.OriLine;

public class HistoryTypeChange {

    final OriLine changedLine;
    final byte fromType;
    final byte toType;

    public HistoryTypeChange(OriLine line, byte from, byte to) {
        changedLine = line;
        fromType = from;
        toType = to;
    }
}
