/*
 * Stores crease lines in a two-level AVL interval tree for box and nearest-line queries, with a
 * HashMap beside it for membership, size and duplicate checks. The outer LineXTree orders nodes by
 * the line's x key interval. Each x node owns a LineYTree of the lines sharing that interval,
 * ordered by y key interval, with one line per y node. Every node keeps the largest high key in
 * its subtree, so searches can skip whole subtrees. addLine and removeLine keep the map and the
 * tree in step, and iteration and queries read the tree while size and contains read the map.
 */
package com.zentevio.oripa.model.creasepattern.line;

import android.support.annotation.NonNull;

import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.tree.AvlNestedTree;
import com.zentevio.oripa.tree.AvlNode;
import com.zentevio.oripa.tree.BinaryNode;
import com.zentevio.oripa.util.NearestItem;
import com.zentevio.oripa.util.PointDouble;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A nested AVL interval tree for storing OriLine regardless of line type.
 * Lines are indexed by their x projections, then by their y projections.
 */
public class AvlLineTree implements Iterable<OriLine> {

    private final LineXTree lineTree;
    /**
     * Maps each line to itself, so contains, size and isEmpty answer without touching the tree,
     * and a line equal to one already stored (by OriLine's equals and hashCode) is never inserted
     * twice.
     */
    private final Map<OriLine, OriLine> lineMap;

    /**
     * Constructor.
     */
    public AvlLineTree() {
        lineTree = new LineXTree();
        lineMap = new HashMap<>();
    }

    /**
     *
     * @return true if the line collection is empty.
     */
    public boolean isEmpty() {
        return lineMap.isEmpty();
    }

    /**
     * Removes all lines from tree.
     */
    public void clear() {
        lineTree.clear();
        lineMap.clear();
    }

    /**
     *
     * @param line
     * @return true if the line is in the collection.
     */
    public boolean contains(OriLine line) {
        return lineMap.containsKey(line);
    }

    /**
     *
     * @return number of lines in the collection.
     */
    public int size() {
        return lineMap.size();
    }

    /**
     * Returns all lines in the axis aligned box defined by the input corners.
     *
     * @param corner1
     * @param corner2
     * @return the lines found in the box.
     */
    public Set<OriLine> findAllLinesInRange(PointDouble corner1, PointDouble corner2) {
        // c1 holds the minimum and c2 the maximum coordinates
        PointDouble c1 = new PointDouble(Math.min(corner1.x, corner2.x), Math.min(corner1.y, corner2.y));
        PointDouble c2 = new PointDouble(Math.max(corner1.x, corner2.x), Math.max(corner1.y, corner2.y));
        // The result holds every line whose key bounding box overlaps the box, which can include a
        // diagonal line that passes beside the box without entering it.
        return lineTree.findAllInRange(c1, c2);
    }

    /**
     * A line already present is ignored; the map and the tree are updated together so that size
     * and iteration agree.
     */
    public void addLine(OriLine line) {
        if (!lineMap.containsKey(line)) {
            lineMap.put(line, line);
            lineTree.insert(line);
        }
    }

    /**
     * Only a line present in the map is removed from the tree, so removing an unknown line does
     * nothing.
     */
    public void removeLine(OriLine line) {
        if (lineMap.containsKey(line)) {
            lineMap.remove(line);
            lineTree.remove(line);
        }
    }

    /**
     * Finds the nearest line to the queried point.
     *
     * @param queryPoint
     * @param maxRange
     * @return the line along with it's distance from the point. If no line is
     * in range, the line will be null.
     */
    public NearestItem<OriLine> findLine(PointDouble queryPoint, double maxRange) {
        // The tree prunes by key intervals only, so its winner can still be farther than maxRange;
        // for example, a long diagonal line whose bounding box covers the point may pass far from
        // it.
        NearestItem<OriLine> nearest = lineTree.findNearestInRange(queryPoint, maxRange);

        if (nearest.distance <= maxRange)
            return nearest;

        return new NearestItem<>();
    }

    /**
     *
     * @return a set containing all the lines in the collection.
     */
    public Set<OriLine> getAllLines() {
        // A new set is returned, so changing it does not change this collection.
        return new HashSet<>(lineMap.values());
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("AvlLineTree(");

        for (OriLine l : this) {
            s.append(l);
            s.append(", ");
        }
        s.append(")");

        return s.toString();
    }

    @NonNull
    @Override
    public Iterator<OriLine> iterator() {
        // Lines come out in x-node order and, within each x node, in y-node order.
        return new LineIterator(lineTree);
    }

    /**
     * A level 1 node of the nested tree structure. Contains the x projections
     * for a given line.
     *
     *
     */
    static class LineXNode extends LineNode {

        private final int low;
        private final int high;
        private final LineYTree yTree;

        private int subtreeMax;

        private LineXNode left;
        private LineXNode right;

        /**
         * The x interval is taken from the start and end keys as given. subtreeMax starts at the
         * node's own high, which is correct while the node is a leaf.
         */
        LineXNode(OriLine line) {
            low = line.start.xKey;
            high = line.end.xKey;
            subtreeMax = high;
            yTree = new LineYTree(line);
        }

        @Override
        int low() {
            return low;
        }

        @Override
        int high() {
            return high;
        }

        @Override
        public AvlNode left() {
            return left;
        }

        @Override
        public void setLeft(BinaryNode node) {
            left = (LineXNode) node;
        }

        @Override
        public AvlNode right() {
            return right;
        }

        @Override
        public void setRight(BinaryNode node) {
            right = (LineXNode) node;
        }

        @Override
        public int max() {
            return subtreeMax;
        }

        @Override
        public void setMax(int max) {
            subtreeMax = max;
        }

        @Override
        public String toString() {
            return "LineXNode([" + low + ", " + high + "]: " + subtreeMax + ") @ " + height();
        }

        /**
         * Orders by low key, then by high key. Two lines with identical x key intervals compare
         * equal, so they map to the same x node and its y tree.
         */
        @Override
        public int compareTo(@NonNull BinaryNode other) {
            LineNode l = (LineNode) other;
            int comp = 0;

            if (low() != l.low()) {
                comp = low() - l.low();
            } else {
                comp = high() - l.high();
            }

            return Integer.signum(comp);
        }
    }

    /**
     * Level 2 node of the nested tree structure. Contains the y projections for
     * a given line and the line object itself.
     *
     */
    static class LineYNode extends LineNode {

        private final int low;
        private final int high;
        final OriLine line;

        private int subtreeMax;

        private LineYNode left;
        private LineYNode right;

        LineYNode(OriLine line) {
            // Unlike the x level, the y interval is normalised with min and max, so the line's
            // direction does not matter here.
            low = Math.min(line.start.yKey, line.end.yKey);
            high = Math.max(line.start.yKey, line.end.yKey);
            subtreeMax = high;
            this.line = line;
        }

        @Override
        int low() {
            return low;
        }

        @Override
        int high() {
            return high;
        }

        @Override
        public AvlNode left() {
            return left;
        }

        @Override
        public void setLeft(BinaryNode node) {
            left = (LineYNode) node;
        }

        @Override
        public AvlNode right() {
            return right;
        }

        @Override
        public void setRight(BinaryNode node) {
            right = (LineYNode) node;
        }

        @Override
        public int max() {
            return subtreeMax;
        }

        @Override
        public void setMax(int max) {
            subtreeMax = max;
        }

        @Override
        public String toString() {
            return "LineYNode([" + low + ", " + high + "]: " + subtreeMax + ") @ " + height();
        }

        @Override
        public int compareTo(@NonNull BinaryNode other) {
            LineNode l = (LineNode) other;
            int comp = 0;

            if (low() != l.low()) {
                comp = low() - l.low();
            } else {
                comp = high() - l.high();
            }

            return Integer.signum(comp);
        }
    }

    abstract static class LineNode extends AvlNode {

        abstract int low();

        abstract int high();

        abstract int max();

        abstract void setMax(int max);
    }

    static class LineXTree extends AbstractLineTree {

        @Override
        protected AvlNode newNode(OriLine line) {
            return new LineXNode(line);
        }

        @Override
        protected void insertIntoNested(BinaryNode node, OriLine line) {
            LineXNode lxn = (LineXNode) node;
            // A line whose x interval matches an existing node joins that node's y tree instead of
            // creating a new x node.
            lxn.yTree.insert(line);
        }

        @Override
        protected boolean removeInNested(BinaryNode node, OriLine line) {
            LineXNode lxn = (LineXNode) node;
            // Returning false when the y tree empties has the x node removed. This keeps every x
            // node non-empty, which LineIterator relies on.
            lxn.yTree.remove(line);
            // remove node if subtree is empty.
            return !lxn.yTree.isEmpty();
        }

        @Override
        protected OriLine findExactInNested(BinaryNode node, OriLine line) {
            LineXNode lxn = (LineXNode) node;
            return lxn.yTree.findExact(line);
        }

        @Override
        protected NearestItem<OriLine> findNearestInRange(PointDouble queryPoint, double maxRange) {
            // The search window is the query's x coordinate plus or minus maxRange, converted to
            // keys; the y tree does the same along y.
            int queryLow = OriPoint.getKey(queryPoint.x - maxRange);
            int queryHigh = OriPoint.getKey(queryPoint.x + maxRange);

            return findNearestRecurse(root(), queryLow, queryHigh, queryPoint, maxRange);
        }

        @Override
        protected NearestItem<OriLine> findNearestInNested(BinaryNode node, PointDouble queryPoint,
                double maxRange) {
            LineXNode lxn = (LineXNode) node;
            return lxn.yTree.findNearestInRange(queryPoint, maxRange);
        }

        @Override
        protected Set<OriLine> findAllInRange(PointDouble corner1, PointDouble corner2) {
            return findAllInRangeRecurse(root(), OriPoint.getKey(corner1.x),
                    OriPoint.getKey(corner2.x), corner1, corner2);
        }

        @Override
        protected Set<OriLine> findAllInRangeNested(BinaryNode node, PointDouble corner1,
                PointDouble corner2) {
            LineXNode lxn = (LineXNode) node;
            return lxn.yTree.findAllInRange(corner1, corner2);
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append("LineXTree(");

            for (BinaryNode n : this) {
                s.append(n);
                s.append(", ");
            }
            s.append(")");

            return s.toString();
        }
    }

    static class LineYTree extends AbstractLineTree {

        /**
         * A y tree is created holding its first line, so a new x node is never empty.
         */
        LineYTree(OriLine line) {
            this.insert(line);
        }

        @Override
        protected AvlNode newNode(OriLine line) {
            return new LineYNode(line);
        }

        @Override
        protected void insertIntoNested(BinaryNode node, OriLine line) {
            // Each y node holds exactly one line, so any nested insert at this level is rejected
            // with an exception.
            throw new IllegalArgumentException(
                    "Should not be reinserting object");
        }

        @Override
        protected boolean removeInNested(BinaryNode node, OriLine line) {
            // Returning false has the y node removed together with its single line.
            return false;
        }

        @Override
        protected OriLine findExactInNested(BinaryNode node, OriLine line) {
            LineYNode lyn = (LineYNode) node;
            OriLine nestedLine = lyn.line;

            // Keys alone can match several lines, so equality against the stored line decides an
            // exact hit.
            if (line.equals(nestedLine))
                return nestedLine;

            return null;
        }

        @Override
        protected NearestItem<OriLine> findNearestInRange(PointDouble queryPoint, double maxRange) {
            int queryLow = OriPoint.getKey(queryPoint.y - maxRange);
            int queryHigh = OriPoint.getKey(queryPoint.y + maxRange);

            return findNearestRecurse(root(), queryLow, queryHigh, queryPoint, maxRange);
        }

        @Override
        protected NearestItem<OriLine> findNearestInNested(BinaryNode node, PointDouble queryPoint,
                double maxRange) {
            LineYNode lyn = (LineYNode) node;
            OriLine nestedLine = lyn.line;
            // Only at this level is the real geometric distance computed; the levels above narrow
            // candidates by keys alone.
            return new NearestItem<>(nestedLine,
                    nestedLine.getMinDistance(queryPoint));
        }

        @Override
        protected Set<OriLine> findAllInRange(PointDouble corner1, PointDouble corner2) {
            int cornerKey1 = OriPoint.getKey(corner1.y);
            int cornerKey2 = OriPoint.getKey(corner2.y);
            // The corner keys are reordered here as well, so this level accepts corners in either
            // order.
            return findAllInRangeRecurse(root(), cornerKey1 <= cornerKey2 ? cornerKey1 : cornerKey2,
                    cornerKey1 <= cornerKey2 ? cornerKey2 : cornerKey1, corner1, corner2);
        }

        @Override
        protected Set<OriLine> findAllInRangeNested(BinaryNode node, PointDouble corner1,
                PointDouble corner2) {
            LineYNode lyn = (LineYNode) node;
            // A y node that overlaps in y, under an x node that overlaps in x, is returned with no
            // further geometric test.
            return Collections.singleton(lyn.line);
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append("LineYTree(");

            for (BinaryNode n : this) {
                s.append(n);
                s.append(", ");
            }
            s.append(")");

            return s.toString();
        }
    }

    /**
     * Walks x nodes in order and, for each one, the lines in its y tree. hasNext looks only at the
     * current y iterator, so it depends on no x node holding an empty y tree.
     */
    static class LineIterator implements Iterator<OriLine> {

        private final Iterator<BinaryNode> iteratorX;
        private Iterator<BinaryNode> iteratorY;

        LineIterator(LineXTree lxt) {
            iteratorX = lxt.iterator();

            // On an empty tree iteratorY stays null, and hasNext returns false.
            if (iteratorX.hasNext()) {
                LineXNode lxn = (LineXNode) iteratorX.next();
                iteratorY = lxn.yTree.iterator();
            }
        }

        @Override
        public boolean hasNext() {
            return iteratorY != null && iteratorY.hasNext();
        }

        @Override
        public OriLine next() {
            LineYNode lyn = (LineYNode) iteratorY.next();

            // Moves to the next x node right after the last line of the current y tree is taken,
            // so hasNext stays accurate.
            if (!iteratorY.hasNext() && iteratorX.hasNext()) {
                LineXNode lxn = (LineXNode) iteratorX.next();
                iteratorY = lxn.yTree.iterator();
            }

            return lyn.line;
        }
    }

    abstract static class AbstractLineTree
            extends AvlNestedTree<OriLine> {

        @Override
        protected void updateNode(BinaryNode node) {
            // subtreeMax is recomputed whenever the base tree updates a node, so every node's
            // maximum reflects its current children.
            super.updateNode(node);
            updateMax((AvlNode) node);
        }

        private void updateMax(AvlNode node) {
            if (node == null) {
                return;
            }

            // For example, node [2,5] with children maxima 9 and 7 gets max 9, while a leaf [2,5]
            // gets 5 because a missing child counts as Integer.MIN_VALUE.
            int max = Math.max(getMaxRange(node.left()), getMaxRange(node.right()));

            LineNode ln = (LineNode) node;
            ln.setMax(Math.max(ln.high(), max));
        }

        private int getMaxRange(AvlNode node) {
            return node == null ? Integer.MIN_VALUE : (((LineNode) node).max());
        }

        @Override
        protected NearestItem<OriLine> findNearestRecurse(BinaryNode root, int queryLow, int queryHigh,
                PointDouble queryPoint, double maxRange) {

            LineNode node = (LineNode) root;

            NearestItem<OriLine> nearest = new NearestItem<>();

            // If the largest high key in this subtree is below queryLow, no interval in it can
            // reach the window, so the whole subtree is skipped.
            if (root == null || queryLow > node.max()) {
                return nearest;
            }

            // check if the nested trees have any lines in range.
            if (doIntervalsOverlap(queryLow, queryHigh, node.low(), node.high())) {
                nearest = compareNearest(nearest, findNearestInNested(root, queryPoint, maxRange));
            }

            // The left subtree is always searched, since a left node may reach the window through
            // its high key even when this node does not.
            nearest = compareNearest(nearest,
                    findNearestRecurse(root.left(), queryLow, queryHigh, queryPoint, maxRange));

            // check if we need to search the right child.
            if (queryHigh >= node.low()) {
                // Right-subtree nodes have low keys at least this node's low, so when queryHigh is
                // below it none of them can overlap.
                nearest = compareNearest(nearest,
                        findNearestRecurse(root.right(), queryLow, queryHigh, queryPoint, maxRange));
            }

            return nearest;
        }

        @Override
        protected Set<OriLine> findAllInRangeRecurse(BinaryNode root, int queryLow, int queryHigh,
                PointDouble corner1, PointDouble corner2) {
            LineNode node = (LineNode) root;

            Set<OriLine> results = new HashSet<>();

            // The pruning matches findNearestRecurse: skip subtrees whose maximum high key falls
            // short of queryLow.
            if (root == null || queryLow > node.max()) {
                return results;
            }

            if (doIntervalsOverlap(queryLow, queryHigh, node.low(), node.high())) {
                results.addAll(findAllInRangeNested(root, corner1, corner2));
            }

            results.addAll(findAllInRangeRecurse(root.left(), queryLow, queryHigh, corner1, corner2));

            // As in the nearest search, the right subtree is visited only if its lows can fall
            // within the window.
            if (queryHigh >= node.low()) {
                results.addAll(
                        findAllInRangeRecurse(root.right(), queryLow, queryHigh, corner1, corner2));
            }

            return results;
        }

        private boolean doIntervalsOverlap(int low1, int high1, int low2, int high2) {
            // The intervals are closed, so touching endpoints count as overlapping; for example,
            // [1,3] and [3,5] overlap.
            return low1 <= high2 && low2 <= high1;
        }

    }

}
