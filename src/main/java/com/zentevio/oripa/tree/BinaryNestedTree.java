package com.zentevio.oripa.tree;

import com.zentevio.oripa.util.NearestItem;
import com.zentevio.oripa.util.PointDouble;

import java.util.Set;

/**
 * Define binary nested tree structure.
 *
 * <p>A binary nested tree is a tree data structure that has nested list within the nodes.
 * <div>This structure adds some methods to provide nested list related functions. </div>
 *
 * @param <T> type of nested item within the nodes
 */
public abstract class BinaryNestedTree<T> extends BinaryTree {

    /**
     * Built from an item and used both as a stored node and as a search probe. compareTo must
     * depend only on what the item contributes to the node.
     */
    protected abstract BinaryNode newNode(T nestedItem);

    protected abstract void insertIntoNested(BinaryNode node, T nestedItem);

    protected abstract boolean removeInNested(BinaryNode node, T nestedItem);

    protected abstract T findExactInNested(BinaryNode node, T nestedItem);

    protected abstract NearestItem<T> findNearestInNested(BinaryNode node, PointDouble point,
                                                          double currentDistance);

    protected abstract Set<T> findAllInRangeNested(BinaryNode node, PointDouble start,
                                                   PointDouble end);

    /**
     * Get {@link NearestItem} with the shorter distance.
     *
     * @param a item a
     * @param b item b
     * @return nearest item value
     */
    protected NearestItem<T> compareNearest(NearestItem<T> a, NearestItem<T> b) {
        // On equal distance the first argument, a, is returned.
        return a.distance > b.distance ? b : a;
    }

    /**
     * Methods to be implemented in inheriting classes.
     */
    public abstract void insert(T nestedItem);

    public abstract void remove(T nestedItem);

    protected abstract Set<T> findAllInRange(PointDouble start, PointDouble end);

    protected abstract NearestItem<T> findNearestInRange(PointDouble point, double currentDistance);

    protected abstract Set<T> findAllInRangeRecurse(BinaryNode node, int startRange, int endRange,
                                                    PointDouble start, PointDouble end);

    protected abstract NearestItem<T> findNearestRecurse(BinaryNode node, int startRange,
                                                         int endRange,
                                                         PointDouble point, double currentDistance);

    /**
     * Common method to find item with exact match.
     */
    public T findExact(T nestedItem) {
        // Returns null on an empty tree or when no node compares equal. Within a matching node,
        // findExactInNested decides the result.
        return findExactRecurse(root(), newNode(nestedItem), nestedItem);
    }

    private T findExactRecurse(BinaryNode node, BinaryNode target, T nestedItem) {
        if (node == null) {
            return null;
        }

        // Searches the same way insert and remove place nodes.
        if (target.compareTo(node) < 0) {
            return findExactRecurse(node.left(), target, nestedItem);
        } else if (target.compareTo(node) > 0) {
            return findExactRecurse(node.right(), target, nestedItem);
        } else {
            return findExactInNested(node, nestedItem);
        }
    }
}
