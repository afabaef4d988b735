package com.zentevio.oripa.model.history;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * An ordered batch of history items undone or redone as one step. Redo replays the items in
 * insertion order, and undo walks them backwards.
 */
public class HistoryGroup implements Iterable<HistoryItem> {

    private final List<HistoryItem> historyItems;

    public HistoryGroup(byte type) {
        historyItems = new ArrayList<>();
    }

    /**
     * Add {@link HistoryItem} to history list. Null or empty items are ignored.
     */
    public void add(HistoryItem item) {
        if (item == null || item.isEmpty()) {
            return;
        }

        historyItems.add(item);
    }

    public void addAll(List<HistoryItem> newHistoryItems) {
        for (HistoryItem newItem : newHistoryItems) {
            add(newItem);
        }
    }

    public boolean isEmpty() {
        return historyItems.isEmpty();
    }

    @Override
    public Iterator<HistoryItem> iterator() {
        return historyItems.iterator();
    }

    // Positioned at the end, for walking the items backwards.
    ListIterator<HistoryItem> listIterator() {
        return historyItems.listIterator(historyItems.size());
    }

}
