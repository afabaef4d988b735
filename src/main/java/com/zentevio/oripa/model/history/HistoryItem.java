/*
 * Records one edit as type changes, removed lines (oldLines) and added lines (newLines), which is
 * how HistoryManager replays them; isEmpty holds only when all three lists are empty.
 */
package com.zentevio.oripa.model.history;

import com.zentevio.oripa.model.creasepattern.OriLine;

import java.util.ArrayList;
import java.util.List;

public class HistoryItem {

    public final List<HistoryTypeChange> changeLines;
    public final List<OriLine> oldLines;
    public final List<OriLine> newLines;

    public HistoryItem(){
        changeLines = new ArrayList<>();
        oldLines = new ArrayList<>();
        newLines = new ArrayList<>();
    }

    public boolean isEmpty() {
        return changeLines.isEmpty() && oldLines.isEmpty() && newLines.isEmpty();
    }
}
