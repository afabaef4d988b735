/*
 * Keeps undo and redo stacks of HistoryGroup steps, both FixedStack instances built with capacity
 * 50, and replays steps against a CreasePattern. New steps are recorded through newBranch. undo
 * moves the top step from the undo stack to the redo stack and reverts it, and redo moves it back
 * and reapplies it. Each does nothing when its source stack is empty.
 */
package com.zentevio.oripa.model.history;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.util.FixedStack;
import com.zentevio.oripa.util.Stack;

import java.util.ListIterator;

public class HistoryManager {

    private final int maxHistory;
    private final Stack<HistoryGroup> undoHistory;
    private final Stack<HistoryGroup> redoHistory;

    public HistoryManager() {
        maxHistory = 50;
        undoHistory = new FixedStack<>(maxHistory);
        redoHistory = new FixedStack<>(maxHistory);
    }

    public void clearAll() {
        undoHistory.clear();
        redoHistory.clear();
    }

    public boolean hasUndo() {
        return !undoHistory.isEmpty();
    }

    public boolean hasRedo() {
        return !redoHistory.isEmpty();
    }

    /**
     * A new step invalidates every redoable step, so redo is cleared; after undo then newBranch,
     * the undone step can no longer be redone.
     */
    public void newBranch(HistoryGroup group) {
        undoHistory.push(group);
        redoHistory.clear();
    }

    /**
     * Reverse operation of the corresponding {@link #redo(CreasePattern)} method.
     */
    public void undo(CreasePattern crease) {
        if (undoHistory.isEmpty()) { return; }

        HistoryGroup step = undoHistory.pop();
        redoHistory.push(step);

        // Items are reverted last to first, and within each item the added lines go first, then
        // the removed lines return, then the types revert, which is redo's order exactly reversed.
        ListIterator<HistoryItem> iter = step.listIterator();
        while (iter.hasPrevious()) {
            HistoryItem eachHistory = iter.previous();

            for (OriLine newLine : eachHistory.newLines) {
                crease.removeLine(newLine);
            }
            for (OriLine oldLine : eachHistory.oldLines) {
                crease.addLineNoCheck(oldLine);
            }
            for (HistoryTypeChange typeChange : eachHistory.changeLines) {
                crease.changeLineType(typeChange.changedLine, typeChange.fromType);
            }
        }
    }

    /**
     * Reverse operation of the corresponding {@link #undo(CreasePattern)} method.
     */
    public void redo(CreasePattern crease) {
        if (redoHistory.isEmpty()) { return; }

        HistoryGroup step = redoHistory.pop();
        undoHistory.push(step);

        // Items replay first to last in recorded order: types change to toType, removed lines go,
        // then added lines come back.
        for (HistoryItem eachHistory : step) {
            for (HistoryTypeChange typeChange : eachHistory.changeLines) {
                crease.changeLineType(typeChange.changedLine, typeChange.toType);
            }
            for (OriLine oldLine : eachHistory.oldLines) {
                crease.removeLine(oldLine);
            }
            for (OriLine newLine : eachHistory.newLines) {
                crease.addLineNoCheck(newLine);
            }
        }
    }

}
