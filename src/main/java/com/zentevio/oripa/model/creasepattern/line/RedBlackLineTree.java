/*
 * Stores crease-pattern lines in a two-level interval tree for spatial lookups, with a hash map
 * alongside it for membership checks, size and iteration. The outer red-black tree orders nodes by
 * each line's x key interval. Each outer node is itself a red-black tree whose nodes hold single
 * lines ordered by y key interval. Every add and remove must reach both the map and the tree,
 * since range and nearest queries read only the tree and the other accessors read only the map.
 * Nodes at both levels cache the largest high key in their subtree so that searches can skip whole
 * branches.
 */
package com.zentevio.oripa.model.creasepattern.line;

import android.support.annotation.NonNull;

import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.tree.BinaryNode;
import com.zentevio.oripa.tree.RedBlackNestedTree;
import com.zentevio.oripa.tree.RedBlackNode;
import com.zentevio.oripa.util.NearestItem;
import com.zentevio.oripa.util.PointDouble;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Public facade that keeps the map and the nested tree in step.
 */
public class RedBlackLineTree implements Iterable<OriLine> {

    /**
     * Outer tree keyed by x interval; every node nests a y-keyed tree of lines.
     */
    private final LineXTree lineTree;
    /**
     * Maps each stored line to itself, so a query line that is equal to it returns the stored
     * instance.
     */
    private final Map<OriLine, OriLine> lineMap;

    public RedBlackLineTree() {
        lineTree = new LineXTree();
        lineMap = new HashMap<>();
    }

    /**
     * Emptiness and size come from the map, which holds one entry per distinct line.
     */
    public boolean isEmpty() {
        return lineMap.isEmpty();
    }

    public void clear() {
        lineTree.clear();
        lineMap.clear();
    }

    public boolean contains(OriLine line) {
        return lineMap.containsKey(line);
    }

    public int size() {
        return lineMap.size();
    }

    /**
     * Finds all lines intersecting the bounding rectangle described by points c1 and c2
     *
     * @param c1 A corner of the rectangle
     * @param c2 The corner diagonal of c1
     * @return All lines within the rectangular area described by the two points
     */
    public Set<OriLine> findAllLinesInRange(PointDouble c1, PointDouble c2) {
        // Adjust corners to be top-left and bottom-right, respectively
        PointDouble topLeft = new OriPoint(Math.min(c1.x, c2.x), Math.min(c1.y, c2.y));
        PointDouble bottomRight = new OriPoint(Math.max(c1.x, c2.x), Math.max(c1.y, c2.y));
        // Only keys are compared at both levels, so a line is returned when its x and y key
        // intervals overlap the rectangle's key intervals, not by exact geometric intersection.
        return lineTree.findAllInRange(topLeft, bottomRight);
    }

    /**
     * A line is skipped if it, or the line its diagonalCopy() returns, is already stored, so the
     * map and the tree are left unchanged for such duplicates.
     */
    public void addLine(@NonNull OriLine line) {
        if (lineMap.containsKey(line) || lineMap.containsKey(line.diagonalCopy()))
            return;

        lineMap.put(line, line);
        lineTree.insert(line);
    }

    // Adds the line without checking whether it or its diagonal copy already exists
    public void addLineNoCheck(@NonNull OriLine line) {
        // The map silently replaces an equal key, while the tree still receives the insert.
        lineMap.put(line, line);
        lineTree.insert(line);
    }

    // Only the line type is altered
    public void changeLineType(OriLine key, byte newType) {
        // The stored instance is changed in place, which works only because the tree keys come
        // from endpoint keys, not the type; a key that is not stored makes get return null and
        // setType throw a NullPointerException.
        lineMap.get(key).setType(newType);
    }

    public void removeLine(OriLine line) {
        // Removes the line from the map and then from the tree, so both structures drop it.
        lineMap.remove(line);
        lineTree.remove(line);
    }

    /**
     * The tree gives the closest line among those whose key intervals overlap the query square,
     * and its exact distance can still exceed the limit.
     */
    public NearestItem<OriLine> findLine(PointDouble c, double withinDistance) {
        NearestItem<OriLine> res = lineTree.findNearestInRange(c, withinDistance);
        // Example: with withinDistance 2.0 and a best line at distance 2.5, an empty NearestItem
        // is returned instead.
        if (res.distance <= withinDistance)
            return res;
        else
            return new NearestItem<>();
    }

    /**
     * Returns the stored instance equal to key, which may be a different object from key, or null.
     */
    public OriLine findExact(OriLine key) {
        if (lineMap.containsKey(key))
            return lineMap.get(key);
        else
            return null;
    }

    public Set<OriLine> getAllLines() {
        // The returned set is a copy, so callers may change it without affecting the map, although
        // the lines inside it are shared.
        return new HashSet<>(lineMap.values());
    }

    public void printPreOrder() {
        lineTree.printPreOrder();
    }

    /**
     * Checks the red-black rules of the outer tree first, then of every nested y tree, and reports
     * the first failure found.
     */
    public boolean hasViolation() {
        if (lineTree.hasViolation())
            return true;

        // The outer tree is walked as BinaryNodes; every node is a LineXNodeYTree because
        // LineXTree.newNode creates only those.
        for (BinaryNode xnode : lineTree) {
            LineXNodeYTree xXnode = (LineXNodeYTree) xnode;
            if (xXnode.hasViolation())
                return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("RedBlackLineTree(");
        for (OriLine x : this) {
            sb.append(x);
            sb.append(", ");
        }
        sb.append(")");
        return sb.toString();
    }

    @NonNull
    @Override
    public Iterator<OriLine> iterator() {
        // Iteration follows the hash map, so the order is not spatial.
        return lineMap.values().iterator();
    }

    /**
     * For iterating over all lines in the tree
     */
    static class LineIterator implements Iterator<OriLine> {
        /**
         * itrX walks the outer x nodes and itrY walks the lines of the current outer node.
         */
        private final Iterator<BinaryNode> itrX;
        private Iterator<BinaryNode> itrY;

        /**
         * Positions itrY on the first outer node's nested tree; for an empty tree itrY stays null.
         */
        LineIterator(LineXTree tree) {
            itrX = tree.iterator();
            if (itrX.hasNext()) {
                LineXNodeYTree xnodes = (LineXNodeYTree) itrX.next();
                itrY = xnodes.iterator();
            }
        }

        @Override
        public boolean hasNext() {
            // hasNext consults only itrY, so it depends on next() having already moved to a
            // non-empty nested tree.
            if (itrY == null)
                return false;
            return itrY.hasNext();
        }

        @Override
        public OriLine next() {
            LineYNode ynode = (LineYNode) itrY.next();
            OriLine line = ynode.line;

            // Moves to the next outer node as soon as the current nested tree runs out, so the
            // following hasNext sees the next x group.
            if (!itrY.hasNext() && itrX.hasNext()) {
                LineXNodeYTree xnodes = (LineXNodeYTree) itrX.next();
                itrY = xnodes.iterator();
            }

            return line;
        }
    }

    /**
     * Interval node contract: low and high give the node's key interval, and max caches the
     * largest high in its subtree.
     */
    interface LineNode extends RedBlackNode {
        void setMax(int max);
        int low();
        int high();
        int max();
    }

    /**
     * Outer tree: each node groups the lines that share one x key interval inside a nested y tree.
     */
    static class LineXTree extends AbstractLineTree {

        @Override
         protected RedBlackNode newNode(OriLine line) {
            return new LineXNodeYTree(line);
        }

        @Override
        protected void insertIntoNested(BinaryNode node, OriLine line) {
            // A line whose x interval equals an existing node's goes into that node's nested y
            // tree.
            LineXNodeYTree ynodes = (LineXNodeYTree) node;
            ynodes.insert(line);
        }

        @Override
        protected boolean removeInNested(BinaryNode node, OriLine line) {
            LineXNodeYTree ynodes = (LineXNodeYTree) node;
            ynodes.remove(line);
            // Reports whether the nested tree still holds lines after the removal.
            return !ynodes.isEmpty();
        }

        @Override
        protected OriLine findExactInNested(BinaryNode node, OriLine query) {
            LineXNodeYTree ynodes = (LineXNodeYTree) node;
            return ynodes.findExact(query);
        }

        @Override
        protected NearestItem<OriLine> findNearestInRange(PointDouble c, double range) {
            // The query span c.x ± range is converted to keys, and only x nodes that overlap it
            // are searched in their nested trees.
            int qmin = OriPoint.getKey(c.x - range);
            int qmax = OriPoint.getKey(c.x + range);
            return findNearestRecurse(root(), qmin, qmax, c, range);
        }

        @Override
        protected NearestItem<OriLine> findNearestInNested(BinaryNode node, PointDouble c, double range) {
            LineXNodeYTree ynodes = (LineXNodeYTree) node;
            return ynodes.findNearestInRange(c, range);
        }

        @Override
        protected Set<OriLine> findAllInRange(PointDouble c1, PointDouble c2) {
            // The caller has already ordered the corners, so c1.x gives the lower key.
            int min = OriPoint.getKey(c1.x);
            int max = OriPoint.getKey(c2.x);
            return findAllInRangeRecurse(root(), min, max, c1, c2);
        }

        @Override
        protected Set<OriLine> findAllInRangeNested(BinaryNode node, PointDouble c1, PointDouble c2) {
            LineXNodeYTree ynodes = (LineXNodeYTree) node;
            return ynodes.findAllInRange(c1, c2);
        }

        void printPreOrder() {
            printPreOrderRecurse(root());
        }

        void printPreOrderRecurse(RedBlackNode node) {
            if (node == null)
                return;
            System.out.println(node);
            // Prints this node, then its nested y tree, then the left and right subtrees.
            LineXNodeYTree nestedTree = (LineXNodeYTree) node;
            nestedTree.printPreOrder();
            printPreOrderRecurse(node.left());
            printPreOrderRecurse(node.right());
        }
    } // end LineXTree

    /**
     * Serves as both an outer red-black node and a tree of LineYNodes; its interval is taken from
     * the line at its nested root.
     */
    static class LineXNodeYTree extends AbstractLineTree implements LineNode {
        private LineXNodeYTree parent, left, right;
        private boolean isBlack = false;
        private int subtreeMax;

        LineXNodeYTree(OriLine root) {
            // The insert must come first, because high() reads the nested root and there is none
            // before it.
            insert(root);
            subtreeMax = high();
        }



        //********** RedBlackNode Methods **********

        public void setIsBlack(boolean isBlack) {this.isBlack = isBlack;}
        public boolean isBlack() {return isBlack;}
        public boolean isRed() {return !isBlack;}
        public void setBlack() {isBlack = true;}
        public void setRed() {isBlack = false;}

        /**
         * Uses the start and end x keys as given, while LineYNode takes the min and max of the y
         * keys.
         */
        public int low() {
            return ((LineYNode) root()).line.start.xKey;
        }

        public RedBlackNode left() {
            return left;
        }

        public void setLeft(BinaryNode left) {
            this.left = (LineXNodeYTree) left;
        }

        public RedBlackNode right() {
            return right;
        }

        public void setRight(BinaryNode right) {
            this.right = (LineXNodeYTree) right;
        }

        public RedBlackNode parent() {
            return parent;
        }

        public void setParent(RedBlackNode p) {
            parent = (LineXNodeYTree) p;
        }



        //********** LineNode Methods **********

        public int high() {
            return ((LineYNode) root()).line.end.xKey;
        }

        public int max() {
            return subtreeMax;
        }

        public void setMax(int max) {
            subtreeMax = max;
        }

        /**
         * Equality and hash depend only on the x key interval, matching how compareTo orders
         * nodes.
         */
        public boolean equals(Object o) {
            if (!(o instanceof LineXNodeYTree))
                return false;
            LineXNodeYTree tree = (LineXNodeYTree) o;
            return low() == tree.low() && high() == tree.high();
        }

        public int hashCode() {
            return low()*31 + high();
        }

        /**
         * Orders by low, then by high; for example (2,5) < (2,7) < (3,1).
         */
        public int compareTo(@NonNull BinaryNode o) {
            LineNode tree = (LineNode) o;
            if (low() == tree.low())
                return Integer.signum(high() - tree.high());
            else
                return Integer.signum(low() - tree.low());
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("LineXNodeYTree(");
            sb.append(low());
            sb.append(", ");
            sb.append(high());
            sb.append(": ");
            sb.append(subtreeMax);
            sb.append(", ");
            sb.append(this.isBlack() ? "black" : "red");
            sb.append(")");
            return sb.toString();
        }



        //********** AbstractLineTree Methods **********

        @Override
        protected RedBlackNode newNode(OriLine item) {
            return new LineYNode(item);
        }

        /**
         * Each LineYNode carries exactly one line, so nesting a second line under one is refused
         * with an exception.
         */
        @Override
        protected void insertIntoNested(BinaryNode nested, OriLine item) {throw new IllegalArgumentException("Should not be reinserting object");}

        /**
         * Returns false: no nested content remains once a single-line node is removed.
         */
        @Override
        protected boolean removeInNested(BinaryNode node, OriLine item) {return false;}

        @Override
        protected OriLine findExactInNested(BinaryNode node, OriLine query) {
            // A node matches only when its line equals the query.
            OriLine line = ((LineYNode) node).line;
            if (query.equals(line))
                return line;
            else
                return null;
        }

        @Override
        protected NearestItem<OriLine> findNearestInRange(PointDouble c, double range) {
            // Within one x group the search covers the y key span c.y ± range.
            int qmin = OriPoint.getKey(c.y - range);
            int qmax = OriPoint.getKey(c.y + range);
            return findNearestRecurse(root(), qmin, qmax, c, range);
        }

        @Override
        protected NearestItem<OriLine> findNearestInNested(BinaryNode node, PointDouble c, double range) {
            OriLine line = ((LineYNode) node).line;
            // The exact distance from c to the line is computed here, and compareNearest keeps the
            // smaller result.
            return new NearestItem<>(line, line.getMinDistance(c));
        }

        @Override
        protected Set<OriLine> findAllInRange(PointDouble c1, PointDouble c2) {
            int min = OriPoint.getKey(c1.y);
            int max = OriPoint.getKey(c2.y);
            // The bounds are swapped when needed, so the y key range is always passed as low then
            // high.
            return findAllInRangeRecurse(root(), min <= max ? min : max, min <= max ? max : min, c1, c2);
        }

        @Override
        protected Set<OriLine> findAllInRangeNested(BinaryNode node, PointDouble c1, PointDouble c2) {
            // Any line whose y interval overlaps is accepted, without a finer geometric test.
            return Collections.singleton(((LineYNode) node).line);
        }

        void printPreOrder() {
            printPreOrderRecurse(root());
        }

        void printPreOrderRecurse(RedBlackNode node) {
            if (node == null)
                return;
            System.out.println(node);
            printPreOrderRecurse(node.left());
            printPreOrderRecurse(node.right());
        }
    } // end LineXNodeYTree

    /**
     * Leaf-level node holding one line, keyed by the line's y key interval in either endpoint
     * order.
     */
    static class LineYNode implements LineNode {
        final OriLine line;
        private LineYNode parent, left, right;
        private boolean isBlack = false;
        private int subtreeMax;

        LineYNode(OriLine line) {
            this.line = line;
            subtreeMax = high();
        }



        //********** RedBlackNode Methods **********

        public void setIsBlack(boolean isBlack) {this.isBlack = isBlack;}
        public boolean isBlack() {return isBlack;}
        public boolean isRed() {return !isBlack;}
        public void setBlack() {isBlack = true;}
        public void setRed() {isBlack = false;}

        /**
         * Taking min and max lets a line whose end lies below its start still give an ordered
         * interval.
         */
        public int low() {
            return Math.min(line.start.yKey, line.end.yKey);
        }

        public RedBlackNode left() {
            return left;
        }

        public void setLeft(BinaryNode left) {
            this.left = (LineYNode) left;
        }

        public RedBlackNode right() {
            return right;
        }

        public void setRight(BinaryNode right) {
            this.right = (LineYNode) right;
        }

        public RedBlackNode parent() {
            return parent;
        }

        public void setParent(RedBlackNode p) {
            parent = (LineYNode) p;
        }



        //********** LineNode Methods **********

        public int high() {
            return Math.max(line.start.yKey, line.end.yKey);
        }

        public int max() {
            return subtreeMax;
        }

        public void setMax(int max) {
            subtreeMax = max;
        }

        public boolean equals(Object o) {
            if (!(o instanceof LineYNode))
                return false;
            LineYNode tree = (LineYNode) o;
            return low() == tree.low() && high() == tree.high();
        }

        public int hashCode() {
            return low()*31 + high();
        }

        public int compareTo(@NonNull BinaryNode o) {
            LineNode tree = (LineNode) o;
            if (low() == tree.low())
                return Integer.signum(high() - tree.high());
            else
                return Integer.signum(low() - tree.low());
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("LineYNode(");
            sb.append(low());
            sb.append(", ");
            sb.append(high());
            sb.append(": ");
            sb.append(subtreeMax);
            sb.append(", ");
            sb.append(this.isBlack() ? "black" : "red");
            sb.append(")");
            return sb.toString();
        }
    } // end LineYNode

    /**
     * Shared interval-tree logic; updateNode refreshes the cached max whenever the base tree
     * changes a node.
     */
    abstract static class AbstractLineTree extends RedBlackNestedTree<OriLine> {
        @Override
        protected void updateNode(BinaryNode node) {
            updateMax((RedBlackNode) node);
        }

        private void updateMax(RedBlackNode node) {
            if (node == null)
                return;
            // A missing child contributes Integer.MIN_VALUE, so a leaf's max is its own high.
            int maxLeft = getMaxRange(node.left());
            int maxRight = getMaxRange(node.right());
            int max = Math.max(maxLeft, maxRight);
            // Example: high 5 with child maxima 9 and 3 gives a max of 9.
            max = Math.max(((LineNode) node).high(), max);
            ((LineNode) node).setMax(max);
        }

        private int getMaxRange(RedBlackNode node) {
            if (node == null)
                return Integer.MIN_VALUE;

            LineNode nodeR = (LineNode) node;
            return nodeR.max();
        }

        @Override
        protected NearestItem<OriLine> findNearestRecurse(BinaryNode node, int qmin, int qmax, PointDouble c, double range) {
            LineNode ni = (LineNode) node;
            NearestItem<OriLine> best = new NearestItem<>();
            // If qmin is above the highest key in this subtree, no interval below this node can
            // reach the query, so the subtree is skipped.
            if (node == null || qmin > ni.max())
                return best;

            // This node's own lines are tested only when its interval overlaps the query.
            if (doIntervalsOverlap(qmin, qmax, ni.low(), ni.high()))
                best = compareNearest(best, findNearestInNested(node, c, range));

            best = compareNearest(best, findNearestRecurse(node.left(), qmin, qmax, c, range));
            // Nodes to the right have lows at least this node's low, so when qmax is below it none
            // of them can overlap.
            if (qmax < ni.low())
                return best;
            return compareNearest(best, findNearestRecurse(node.right(), qmin, qmax, c, range));
        }

        @Override
        protected Set<OriLine> findAllInRangeRecurse(BinaryNode node, int min, int max, PointDouble c1, PointDouble c2) {
            LineNode ni = (LineNode) node;
            Set<OriLine> nearest = new HashSet<>();
            // Uses the same pruning as findNearestRecurse, but collects every match instead of
            // keeping only the closest.
            if (node == null || min > ni.max())
                return nearest;

            if (doIntervalsOverlap(min, max, ni.low(), ni.high()))
                nearest.addAll(findAllInRangeNested(node, c1, c2));

            nearest.addAll(findAllInRangeRecurse(node.left(), min, max, c1, c2));
            // The right subtree is skipped when the range ends before this node's low.
            if (max < ni.low())
                return nearest;
            else
                nearest.addAll(findAllInRangeRecurse(node.right(), min, max, c1, c2));

            return nearest;
        }

        /**
         * Closed intervals: touching ends count as overlap, so [2,4] and [4,6] overlap.
         */
        private boolean doIntervalsOverlap(int qmin, int qmax, int lmin, int lmax) {
            return qmin <= lmax && lmin <= qmax;
        }
    } // end AbstractLineTree
}
