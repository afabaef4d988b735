package com.zentevio.oripa.util;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A hashlist is a data structure designed for storing fixed objects, like
 * points, shapes, segments, etc. via hashmap, while maintaining orderedList
 * collection compatibility for retrieving them in order added (and when moved,
 * refreshing index)
 *
 * @param <E> The list type to create
 */
public class HashList<E> implements Iterable<E> {
    // NOTE: Only use when object to insert has unmodified hash! Must always be
    // aware of the two collections' orders!
    private final List<E> mList;
    /**
     * When indexed is true every map value is that element's position in mList. When it is false
     * the values may be stale, and updateIndex must run before any is read. Elements must keep the
     * same hash and equality while stored, or lookups fail.
     */
    private final Map<E, Integer> mMap;
    private boolean indexed;

    /**
     * Creates an empty hashlist
     */
    public HashList() {
        mList = new ArrayList<>();
        mMap = new HashMap<>();
        indexed = true;
    }

    /**
     * Adds an element if it is not already present
     *
     * @param element The element to add to end of list
     * @return if inserted success
     */
    public boolean add(E element) {
        // Duplicates by equals are rejected, so each element appears once.
        if (mMap.containsKey(element)) {
            return false;
        }

        // Collection: Append
        mMap.put(element, mList.size());
        // Appending at the old size leaves every existing index valid, so the indexed flag stays
        // as it is.
        mList.add(element);
        return true;
    }

    /**
     * Adds element to collection at given location, if it is not already present
     *
     * @param index   The location to put the element
     * @param element The element to add
     * @return if inserted success
     */
    public boolean add(int index, E element) {
        if (mMap.containsKey(element)) {
            return false;
        }

        // Collection: Insertion
        mList.add(index, element);
        // Insertion shifts the following indices, so the index is flagged for
        // a lazy update instead of being recomputed here
        mMap.put(element, -1);
        // The -1 placeholder is never read while the flag is false, because every index read
        // rebuilds first.
        indexed = false;
        return true; // no previously equal
    }

    /**
     * Determines whether supplied element is already in the list or not
     *
     * @param element The object to check
     * @return true if and only if the object is contained in the collection
     */
    public boolean contains(E element) {
        return mMap.containsKey(element);
    }

    /**
     * Gets the stored element equal to the given one
     *
     * @param element The element to search for
     * @return The stored equal element
     */
    public E getElement(E element) {
        if (!mMap.containsKey(element)) {
            throw new NoSuchElementException();
        }
        return get(getIndex(element));
    }

    public E get(int index) {
        return mList.get(index);
    }

    /**
     * Gets previous element, ordered by index
     *
     * @param element The element to search for
     * @return The element previous to it
     */
    public E getPrev(E element) {
        if (!mMap.containsKey(element)) {
            throw new NoSuchElementException();
        }
        return mList.get(getPrevIndex(element));
    }

    /**
     * Gets next element, ordered by index
     *
     * @param element The element to search for
     * @return The element next to it
     */
    public E getNext(E element) {
        if (!mMap.containsKey(element)) {
            throw new NoSuchElementException();
        }
        return mList.get(getNextIndex(element));
    }

    /**
     * Removes the given element
     *
     * @param element The element to remove
     */
    public void remove(E element) {
        if (!indexed) {
            // Indices must be current before the lookup below, or the wrong slot would be removed.
            // idx is an int, so the list removes by position, not by object. An absent element
            // makes the map return null, which throws NullPointerException when unboxed.
            updateIndex();
        }
        // Map: Remove within range
        int idx = mMap.remove(element);
        // Collection: Remove within range
        mList.remove(idx);
        // Later elements shifted down one place, so their stored indices are now stale.
        indexed = false;
    }

    /**
     * Removes last item in the collection
     *
     * @return The removed element
     */
    public E removeLast() {
        // Removing the last slot shifts nothing, so the flag can stay unchanged. An empty list
        // throws IndexOutOfBoundsException here.
        E element = mList.get(mList.size() - 1);
        mList.remove(mList.size() - 1);
        mMap.remove(element);
        return element;
    }

    /**
     * Get the index of given element within the ordered collection
     *
     * @param element element to get
     * @return Returns the index where the element is located
     * @throws NoSuchElementException if the element is not found
     */
    public int getIndex(E element) {
        if (!mMap.containsKey(element)) {
            throw new NoSuchElementException();
        }
        if (!indexed) {
            updateIndex();
        }
        return mMap.get(element);
    }

    private int getPrevIndex(E element) {
        if (!mMap.containsKey(element)) {
            throw new NoSuchElementException();
        }
        if (!indexed) {
            updateIndex();
        }
        // NOTE: Must get current index every time, because insert and remove
        // methods will invalidate precomputed index numbers
        return GeomUtil.clamp(mMap.get(element) - 1, size()); // Circular
    }

    private int getNextIndex(E element) {
        if (!mMap.containsKey(element)) {
            throw new NoSuchElementException();
        }
        if (!indexed) {
            updateIndex();
        }
        // Wraps at both ends: with 4 elements the next of index 3 is 0 and the previous of 0 is 3.
        // A single element is its own neighbour.
        return GeomUtil.clamp(mMap.get(element) + 1, size()); // Circular
    }

    /**
     * Update indices on map when indices become invalid
     */
    private void updateIndex() {
        // Only refreshes map values and leaves the indexed flag alone. Callers that need it set do
        // so themselves.
        for (int i = 0; i < mList.size(); i++) {
            mMap.put(mList.get(i), i);
        }
    }

    public List<E> getList() {
        // This is the live backing list, and changes made through it are not reflected in the map.
        return mList;
    }

    public int size() {
        return mList.size();
    }

    public void clear() {
        mList.clear();
        mMap.clear();
        indexed = true;
    }

    /**
     * Sort ordered hashlist in-place according to comparator
     *
     * @param comp The comparator to use
     */
    public void sort(Comparator<E> comp) {
        Collections.sort(mList, comp);
        // Sorting moves every element, so all indices are rebuilt and the flag can be set.
        updateIndex();
        indexed = true;
    }

    /**
     * Returns an iterator over the elements in this list in proper sequence
     *
     * @return iterator
     */
    @NonNull
    @Override
    public Iterator<E> iterator() {
        return mList.iterator();
    }

    /**
     * Prints representative toString
     *
     * @return String representation of the object
     */
    @Override
    public String toString() {
        return mList.toString();
    }
}
