/*
 * Indexes crease-pattern points so that points equal under equals share one stored OriPoint
 * instance, and answers nearest-point and rectangle queries. A HashMap keeps that stored instance
 * for each point. A two-level red-black tree orders the points first by xKey in the outer tree,
 * then by yKey inside a tree held by each outer node. addLine and removeLine are the main entry
 * points: they swap line endpoints for the stored points, register each line on its endpoints and
 * drop a point from both structures once its occurrence count reaches zero. Range and nearest
 * queries prune the outer tree on x keys, then descend into the nested y trees.
 */
package com.zentevio.oripa.model.creasepattern.point;

import android.support.annotation.NonNull;

import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.tree.BinaryNode;
import com.zentevio.oripa.tree.RedBlackNestedTree;
import com.zentevio.oripa.tree.RedBlackNode;
import com.zentevio.oripa.util.MinMaxDouble;
import com.zentevio.oripa.util.NearestItem;
import com.zentevio.oripa.util.PointDouble;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * use RedBlackTree as outer (X) tree and a RedBlack Tree as the inner (Y) tree
 * 
 * This tree ensures that there is only 1 instance of OriPoint for each x,y value
 */
public class RedBlackPointTree implements Iterable<OriPoint> {

    /**
     * Spatial index over the same points held in pointMap; add and remove update both, so the two
     * hold the same points.
     */
    private final PointXTree pointTree = new PointXTree();
    /**
     * Maps each point to the one instance stored for it, so a later equal point can be swapped for
     * that instance; isEmpty, size, contains and iteration read this map rather than the tree.
     */
    private final Map<OriPoint, OriPoint> pointMap = new HashMap<>();

    public boolean isEmpty() {
        return pointMap.isEmpty();
    }

    public void clear() {
        pointTree.clear();
        pointMap.clear();
    }

    public boolean contains(OriPoint point) {
        return pointMap.containsKey(point);
    }

    public int size() {
        return pointMap.size();
    }

    /**
     * Finds all points in the area spanned by from1 and from2
     * @param from1 one corner of the area being searched
     * @param from2 opposite corner of the area being searched from (<code>from1</code>)
     * @return the points inside the area
     */
    public Set<OriPoint> findAllPointsInRange(PointDouble from1, PointDouble from2) {
        // Corners are normalised into min and max first, since PointXTree.findAllInRange uses
        // from1.x and from2.x unchanged as the low and high x keys; e.g. (5,1) and (2,4) become
        // (2,1) and (5,4).
        return pointTree.findAllInRange(new OriPoint(Math.min(from1.x, from2.x), Math.min(from1.y, from2.y)), new OriPoint(Math.max(from1.x, from2.x), Math.max(from1.y, from2.y)));
    }

    /**
     * Inserts only when no equal point is stored, so the map and tree never hold two entries for
     * one position.
     */
    private void add(OriPoint point) {
        if (!pointMap.containsKey(point)) {
            pointMap.put(point, point);
            pointTree.insert(point);
        }
    }

    /**
     * Returns a new OriLine whose endpoints are the stored instances; for a new position the
     * argument's own point becomes the stored one. The returned line is registered on both
     * endpoints, and that registration is what removeLine later counts down.
     */
    public OriLine addLine(@NonNull OriLine line) {
        OriPoint start = line.start;
        OriPoint end = line.end;

        // An equal point already stored replaces the argument's point, so every line touching this
        // position shares one OriPoint.
        if (pointMap.containsKey(line.start)) {
            start = pointMap.get(line.start);
        } else {
            add(start);
        }

        if (pointMap.containsKey(line.end)) {
            end = pointMap.get(line.end);
        } else {
            add(end);
        }

        // A fresh line is built because the argument may still reference points that are not the
        // stored instances.
        OriLine result = new OriLine(start, end, line.type());

        start.addLine(result);
        end.addLine(result);

        return result;
    }

    /**
     * Removes from map and tree together; a point that is not stored is ignored.
     */
    private void remove(OriPoint point) {
        if (pointMap.containsKey(point)) {
            pointMap.remove(point);
            pointTree.remove(point);
        }
    }

    /**
     * Expects both endpoints to be stored, as after addLine. It looks up the stored instances by
     * equality, detaches the line from each, and removes each endpoint whose occurrence count has
     * fallen to zero.
     */
    public void removeLine(OriLine line) {
        OriPoint start = pointMap.get(line.start);
        OriPoint end = pointMap.get(line.end);
        start.removeLine(line);
        end.removeLine(line);

        if (start.getOccurrenceCount() == 0) {
            remove(start);
        }

        if (end.getOccurrenceCount() == 0) {
            remove(end);
        }
    }

    /**
     * The tree search prunes by key buckets around the query, so a candidate may still lie farther
     * away than range; such a result is replaced by an empty NearestItem.
     */
    public NearestItem<OriPoint> findPoint(PointDouble point, double range) {
        NearestItem<OriPoint> result = pointTree.findNearestInRange(point, range);
        if (result.distance <= range) {
            return result;
        } else {
            return new NearestItem<>();
        }
    }

    /**
     * Returns a bounding box of all points, or a square from -min to min on both axes when empty;
     * e.g. min 200 gives (-200, -200, 200, 200).
     */
    public MinMaxDouble getMinMax(double min) {
        if (isEmpty()){
            return new MinMaxDouble(-min, -min, min, min);
        }

        // The x bounds come from value() of the outer tree's extreme nodes, which reads x from the
        // root point of each node's nested tree.
        double Xmin = pointTree.getMinValueInTree();
        double Xmax = pointTree.getMaxValueInTree();

        // Start at opposite extremes so the first nested tree's bounds replace them.
        double Ymin = Double.MAX_VALUE;
        double Ymax = -Double.MAX_VALUE;

        // y is not ordered across the outer tree, so every outer node's nested y tree is asked for
        // its own minimum and maximum.
        for (BinaryNode rbNode : pointTree) {
            PointXNodeYTree xnodeTree = (PointXNodeYTree) rbNode;
            Ymin = Math.min(Ymin, xnodeTree.getMinValueInTree());
            Ymax = Math.max(Ymax, xnodeTree.getMaxValueInTree());
        }

        return new MinMaxDouble(Xmin, Ymin, Xmax, Ymax);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("RedBlackPointTree(");
        for (OriPoint point : this) {
            builder.append(point).append(", ");
        }

        return builder.append(")").toString();
    }

    @NonNull
    @Override
    public Iterator<OriPoint> iterator() {
        // Iteration follows the HashMap's order of values, not coordinate order.
        return pointMap.values().iterator();
    }

    /**
     * Walks points in tree order: the outer x nodes in turn, and within each its nested y nodes,
     * moving to the next x node as soon as the current y iterator runs out. With an empty tree
     * iteratorY stays null and hasNext returns false.
     */
    static class PointIterator implements Iterator<OriPoint> {

        private final Iterator<BinaryNode> iteratorX;
        private Iterator<BinaryNode> iteratorY;

        PointIterator(PointXTree pointTree) {
            iteratorX = pointTree.iterator();

            if (iteratorX.hasNext()) {
                iteratorY = ((PointXNodeYTree) iteratorX.next()).iterator();
            }
        }

        @Override
        public boolean hasNext() {
            return iteratorY != null && iteratorY.hasNext();
        }

        @Override
        public OriPoint next() {
            OriPoint result = ((PointYNode) iteratorY.next()).point;

            // Advancing here keeps hasNext a plain check on the current y iterator.
            if (!iteratorY.hasNext() && iteratorX.hasNext()) {
                iteratorY = ((PointXNodeYTree) iteratorX.next()).iterator();
            }

            return result;
        }
    }

    /**
     * Node contract for both levels: key() is the integer bucket used for ordering and search
     * bounds, and value() is the coordinate read for min and max.
     */
    interface PointNode extends RedBlackNode {
        int key();
        double value();
    }

    /**
     * Outer tree ordered by x key; each node is a PointXNodeYTree holding that node's points in a
     * y tree.
     */
    static class PointXTree extends AbstractPointTree {

        @Override
        protected RedBlackNode newNode(OriPoint oriPoint) {
            return new PointXNodeYTree(oriPoint);
        }

        /**
         * Adds the point to an existing x node's y tree.
         */
        @Override
        protected void insertIntoNested(BinaryNode xNodeTree, OriPoint oriPoint) {
            ((PointXNodeYTree)xNodeTree).insert(oriPoint);
        }

        /**
         * Returns whether the x node still holds points after the removal.
         */
        @Override
        protected boolean removeInNested(BinaryNode xNodeTree, OriPoint oriPoint) {
            PointXNodeYTree xTree = (PointXNodeYTree)xNodeTree;
            xTree.remove(oriPoint);
            return !xTree.isEmpty();
        }

        @Override
        protected OriPoint findExactInNested(BinaryNode xNodeTree, OriPoint oriPoint) {
            return ((PointXNodeYTree)xNodeTree).findExact(oriPoint);
        }

        @Override
        protected NearestItem<OriPoint> findNearestInRange(PointDouble point, double range) {
            // Query x is widened by range on both sides and converted to keys; e.g. x 1 with range
            // 0.5 searches keys from getKey(0.5) to getKey(1.5).
            int minKey = OriPoint.getKey(point.x - range);
            int maxKey = OriPoint.getKey(point.x + range);
            return findNearestRecurse(root(), minKey, maxKey, point, range);
        }

        @Override
        protected NearestItem<OriPoint> findNearestInNested(BinaryNode xNodeTree, PointDouble point, double range) {
            return ((PointXNodeYTree)xNodeTree).findNearestInRange(point, range);
        }

        @Override
        protected Set<OriPoint> findAllInRange(PointDouble from1, PointDouble from2) {
            // Expects from1.x <= from2.x; findAllPointsInRange normalises the corners before
            // calling.
            int min = OriPoint.getKey(from1.x);
            int max = OriPoint.getKey(from2.x);
            return findAllInRangeRecurse(root(), min, max, from1, from2);
        }

        @Override
        protected Set<OriPoint> findAllInRangeNested(BinaryNode xNodeTree, PointDouble from1, PointDouble from2) {
            return ((PointXNodeYTree)xNodeTree).findAllInRange(from1, from2);
        }
    }

    /**
     * Search logic shared by the outer x tree and the nested y trees; subclasses supply node
     * creation and the per-node nested step.
     */
    static abstract class AbstractPointTree extends RedBlackNestedTree<OriPoint> {
        // nothing to do
        @Override
        protected void updateNode(BinaryNode node) {

        }

        /**
         * A node whose key lies below min can only have matches on its right, and one above max
         * only on its left. Otherwise its own nested result and both subtrees are searched and
         * merged with compareNearest. Null children yield an empty NearestItem.
         */
        @Override
        protected NearestItem<OriPoint> findNearestRecurse(BinaryNode node, int min, int max, PointDouble point, double range) {
            final NearestItem<OriPoint> EMPTY_RESULT = new NearestItem<>();

            if (node == null) {
                return EMPTY_RESULT;
            }

            PointNode pointNode = (PointNode) node;

            if (min > pointNode.key()) {
                return findNearestRecurse(node.right(), min, max, point, range);
            } else if (max < pointNode.key()) {
                return findNearestRecurse(node.left(), min, max, point, range);
            }

            // This node's key lies inside the range, so its nested contents are candidates.
            NearestItem<OriPoint> resultInNested = findNearestInNested(node, point, range);

            NearestItem<OriPoint> resultLeft = findNearestRecurse(node.left(), min, max, point, range);
            NearestItem<OriPoint> resultRight = findNearestRecurse(node.right(), min, max, point, range);

            NearestItem<OriPoint> subResult = compareNearest(resultLeft, resultRight);

            return compareNearest(resultInNested, subResult);
        }

        /**
         * Collects points whose keys fall in [min, max] at this level. It prunes like
         * findNearestRecurse and unites the node's nested set with both subtrees' sets.
         */
        @Override
        protected Set<OriPoint> findAllInRangeRecurse(BinaryNode node, int min, int max, PointDouble from1, PointDouble from2) {
            Set<OriPoint> result = new HashSet<>();
            if (node == null) {
                return result;
            }

            PointNode pointNode = (PointNode) node;

            if (min > pointNode.key()) {
                return findAllInRangeRecurse(node.right(), min, max, from1, from2);
            } else if (max < pointNode.key()) {
                return findAllInRangeRecurse(node.left(), min, max, from1, from2);
            }

            Set<OriPoint> nestedResult = findAllInRangeNested(node, from1, from2);
            result.addAll(nestedResult);

            Set<OriPoint> left = findAllInRangeRecurse(node.left(), min, max, from1, from2);
            Set<OriPoint> right = findAllInRangeRecurse(node.right(), min, max, from1, from2);

            result.addAll(left);
            result.addAll(right);

            return result;
        }

        /**
         * Returns value() of the smallest-key node, or Double.MAX_VALUE for an empty tree.
         */
        double getMinValueInTree(){
            PointNode minXNode = (PointNode) getMinNode(root());
            if (minXNode == null){
                return Double.MAX_VALUE;
            }

            return minXNode.value();
        }

        /**
         * Returns value() of the largest-key node, or -Double.MAX_VALUE for an empty tree.
         */
        double getMaxValueInTree(){
            PointNode maxXNode = (PointNode) getMaxNode(root());
            if (maxXNode == null){
                return -Double.MAX_VALUE;
            }

            return maxXNode.value();
        }


    }

    /**
     * Acts both as an outer x-tree node, with its own links and colour, and as a tree of
     * PointYNode holding the points of one x key.
     */
    static class PointXNodeYTree extends AbstractPointTree implements PointNode {

        private PointXNodeYTree left;
        private PointXNodeYTree right;
        private PointXNodeYTree parent;
        /**
         * Nodes start red.
         */
        private boolean isBlack = false;

        /**
         * Inserting the first point here gives the nested tree a root, which key() and value()
         * read; neither can be used on an empty nested tree.
         */
        PointXNodeYTree(OriPoint point) {
            insert(point);
        }

        @Override
        public int key() {
            // Read from the root point of the nested tree.
            return ((PointYNode)root()).point.xKey;
        }

        @Override
        public double value() {
            return ((PointYNode)root()).point.x;
        }

        @Override
        public PointXNodeYTree left() {
            return left;
        }

        @Override
        public void setLeft(BinaryNode node) {
            left = (PointXNodeYTree)node;
        }

        @Override
        public PointXNodeYTree right() {
            return right;
        }

        @Override
        public void setRight(BinaryNode node) {
            right = (PointXNodeYTree) node;
        }

        @Override
        public PointXNodeYTree parent() {
            return parent;
        }

        @Override
        public void setParent(RedBlackNode node) {
            parent = (PointXNodeYTree) node;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof PointXNodeYTree)) {
                return false;
            }

            PointXNodeYTree otherXNode = (PointXNodeYTree) other;

            // Equality and hash go by x key alone, matching compareTo.
            return this.key() == otherXNode.key();
        }

        @Override
        public int hashCode() {
            return key();
        }

        @Override
        public int compareTo(BinaryNode other) {
            // Orders by key; signum limits the result to -1, 0 or 1.
            return Integer.signum(this.key() - ((PointNode) other).key());
        }


        @Override
        public void setIsBlack(boolean isBlack) {
            this.isBlack = isBlack;
        }

        @Override
        public boolean isBlack() {
            return isBlack;
        }

        @Override
        public boolean isRed() {
            return !isBlack;
        }

        @Override
        public void setBlack() {
            isBlack = true;
        }

        @Override
        public void setRed() {
            isBlack = false;
        }

        @Override
        protected RedBlackNode newNode(OriPoint oriPoint) {
            return new PointYNode(oriPoint);
        }

        /**
         * A y node holds a single point, so there is nothing nested to insert into; this always
         * throws.
         */
        @Override
        protected void insertIntoNested(BinaryNode node, OriPoint point) {
            throw new IllegalArgumentException( "Should not be reinserting object");
        }

        @Override
        protected OriPoint findExactInNested(BinaryNode node, OriPoint oriPoint) {
            // A y node holds exactly one point, so that point is the answer.
            return ((PointYNode)node).point;
        }

        @Override
        protected NearestItem<OriPoint> findNearestInNested(BinaryNode node, PointDouble point, double range) {
            OriPoint innerPoint = ((PointYNode)node).point;
            // Each in-range y node is a candidate scored by its distance to the query point.
            double distance = innerPoint.getMinDistance(point);
            return new NearestItem<>(innerPoint, distance);
        }

        @Override
        protected boolean removeInNested(BinaryNode node, OriPoint point) {
            // A y node holds one point, so nothing remains after removing it.
            return false;
        }

        @Override
        protected NearestItem<OriPoint> findNearestInRange(PointDouble point, double range) {
            int minKey = OriPoint.getKey(point.y - range);
            int maxKey = OriPoint.getKey(point.y + range);
            return findNearestRecurse(root(), minKey, maxKey, point, range);
        }

        @Override
        protected Set<OriPoint> findAllInRange(PointDouble from1, PointDouble from2) {
            // Unlike the x level, the y bounds are swapped when reversed, so the nested tree
            // accepts corners in either order.
            int min = OriPoint.getKey(from1.y);
            int max = OriPoint.getKey(from2.y);

            if(min > max) {
                int tmp = min;
                min = max;
                max = tmp;
            }

            return findAllInRangeRecurse(root(), min, max, from1, from2);
        }

        @Override
        protected Set<OriPoint> findAllInRangeNested(BinaryNode node, PointDouble from1, PointDouble from2) {

            // A y node whose key passed the range check contributes its single point.
            return Collections.singleton(((PointYNode) node).point);
        }
    }

    /**
     * Leaf level: one point per node, keyed by yKey, with its own red-black links and colour,
     * starting red.
     */
    static class PointYNode implements PointNode {
        final OriPoint point;
        private PointYNode left;
        private PointYNode right;
        private PointYNode parent;
        private boolean isBlack = false;

        PointYNode(OriPoint point) {
            this.point = point;
        }

        @Override
        public int key() {
            // Ordering, equality and hash use yKey only, so points with equal yKey compare as
            // equal at this level.
            return point.yKey;
        }

        @Override
        public double value() {
            return point.y;
        }

        @Override
        public PointYNode left() {
            return left;
        }

        @Override
        public void setLeft(BinaryNode node) {
            left = (PointYNode)node;
        }

        @Override
        public PointYNode right() {
            return right;
        }

        @Override
        public void setRight(BinaryNode node) {
            right = (PointYNode) node;
        }

        @Override
        public PointYNode parent() {
            return parent;
        }

        @Override
        public void setParent(RedBlackNode node) {
            parent = (PointYNode) node;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof PointYNode)) {
                return false;
            }

            PointYNode otherYNode = (PointYNode) other;

            return this.key() == otherYNode.key();
        }

        @Override
        public int hashCode() {
            return key();
        }

        @Override
        public int compareTo(BinaryNode other) {
            return Integer.signum(this.key() - ((PointNode) other).key());
        }

        @Override
        public void setIsBlack(boolean isBlack) {
            this.isBlack = isBlack;
        }

        @Override
        public boolean isBlack() {
            return isBlack;
        }

        @Override
        public boolean isRed() {
            return !isBlack;
        }

        @Override
        public void setBlack() {
            isBlack = true;
        }

        @Override
        public void setRed() {
            isBlack = false;
        }


    }
}
