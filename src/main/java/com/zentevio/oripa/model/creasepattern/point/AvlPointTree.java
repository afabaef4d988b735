/*
 * Stores crease-pattern points for lookup by coordinate, keeping one shared instance for each
 * distinct point. A HashMap answers equality lookups and counts. A two-level AVL tree answers
 * nearest-point and rectangle queries: an outer tree over integer x keys, where each node owns an
 * inner tree over y keys. addLine swaps a line's endpoints for the stored instances and registers
 * the new line on them, and removeLine unregisters it and drops any endpoint no longer used. The
 * map and the tree are updated together in add, remove and clear.
 */
package com.zentevio.oripa.model.creasepattern.point;

import android.support.annotation.NonNull;

import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.tree.AvlNestedTree;
import com.zentevio.oripa.tree.AvlNode;
import com.zentevio.oripa.tree.BinaryNode;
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
 * Points are kept in a tree keyed by x, where each x node holds a nested tree keyed by y.
 */
public class AvlPointTree implements Iterable<OriPoint>
{
	/**
	 * Outer tree keyed by x key; each of its nodes holds the y tree of all points sharing that x
	 * key.
	 */
	private final PointXTree pointTree;
	/**
	 * Maps each point to the stored instance equal to it, so later lines attach to the same
	 * object; it also serves size, contains and isEmpty without walking the tree.
	 */
	private final Map<OriPoint, OriPoint> pointMap;
	
	public AvlPointTree()
	{
		pointTree = new PointXTree();
		pointMap = new HashMap<OriPoint, OriPoint>();
	}
	
	public boolean isEmpty()
	{
		return pointMap.isEmpty();
	}
	
	public void clear()
	{
		pointTree.clear();
		pointMap.clear();
	}
	
	public boolean contains(final OriPoint point)
	{
		return pointMap.containsKey(point);
	}
	
	public int size()
	{
		return pointMap.size();
	}
	
	/**
	 * Corners may come in any order. They are turned into lower-left and upper-right because the
	 * tree search assumes its low key is not above its high key; for example, corners (3,1) and
	 * (1,4) become (1,1) and (3,4).
	 */
	public Set<OriPoint> findAllPointsInRange(
			final PointDouble corner1, final PointDouble corner2)
	{
		return pointTree.findAllInRange(
				new PointDouble(
						Math.min(corner1.x, corner2.x),
						Math.min(corner1.y, corner2.y)),
				new PointDouble(
						Math.max(corner1.x, corner2.x),
						Math.max(corner1.y, corner2.y)));
	}
	
	/**
	 * Points already in the map are skipped, so the map and the tree never hold the same point
	 * twice.
	 */
	private void add(final OriPoint point)
	{
		if (!pointMap.containsKey(point))
		{
			pointMap.put(point, point);
			pointTree.insert(point);
		}
	}
	
	/**
	 * Returns a new line whose endpoints are the stored instances, adding any endpoint not yet
	 * present. The caller should keep the returned line rather than the argument, since only the
	 * returned one is registered on the points.
	 */
	public OriLine addLine(final OriLine line)
	{
		OriPoint start = line.start;
		OriPoint end = line.end;
		if (pointMap.containsKey(line.start))
		{
			start = pointMap.get(line.start);
		}
		else
		{
			add(start);
		}
		if (pointMap.containsKey(line.end))
		{
			end = pointMap.get(line.end);
		}
		else
		{
			add(end);
		}
		OriLine newLine = new OriLine(start, end, line.type());
		
		// Registering the line on both endpoints raises their occurrence count, which removeLine
		// uses to decide when a point can be dropped.
		start.addLine(newLine);
		end.addLine(newLine);
			
		return newLine;
	}
	
	private void remove(final OriPoint point)
	{
		if (pointMap.containsKey(point))
		{
			pointMap.remove(point);
			pointTree.remove(point);
		}
	}
	
	/**
	 * The line's endpoints must already be stored, because their stored instances are fetched from
	 * the map and used directly. A point shared with other lines stays until the last of those
	 * lines is removed.
	 */
	public void removeLine(final OriLine line)
	{
		OriPoint start = pointMap.get(line.start);
		OriPoint end = pointMap.get(line.end);
		
		start.removeLine(line);
		end.removeLine(line);
		
		if (start.getOccurrenceCount() == 0)
		{
			remove(start);
		}
		if (end.getOccurrenceCount() == 0)
		{
			remove(end);
		}
	}
	
	/**
	 * The tree search prunes only by key ranges, so its best candidate can lie farther than range,
	 * for example near a corner of the searched square; such a result is replaced by an empty
	 * item.
	 */
	public NearestItem<OriPoint> findPoint(final PointDouble center, final double range)
	{
		NearestItem<OriPoint> nearest = pointTree.findNearestInRange(center, range);
		if (nearest.distance <= range)
		{
			return nearest;
		}
		else
		{
			return new NearestItem<OriPoint>();
		}
	}
	
	public MinMaxDouble getMinMax(final double defaultBound)
	{
		// With no points, a square of half-width defaultBound around the origin is returned; for
		// example, 10 gives (-10,-10) to (10,10).
		if (isEmpty())
		{
			return new MinMaxDouble(
					-defaultBound, -defaultBound, defaultBound, defaultBound);
		}
		final double minX = pointTree.getMinValueInTree();
		final double maxX = pointTree.getMaxValueInTree();
		// Start values are opposite extremes so the first y tree sets both. -MAX_VALUE is used
		// because Double.MIN_VALUE is positive.
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		
		// y is ordered only inside each nested tree, so every x node's y tree must be scanned,
		// while x bounds come straight from the ends of the outer tree.
		for (BinaryNode node : pointTree)
		{
			PointXNode pointNode = (PointXNode) node;
			minY = Math.min(minY, pointNode.yTree.getMinValueInTree());
			maxY = Math.max(maxY, pointNode.yTree.getMaxValueInTree());
		}
		return new MinMaxDouble(minX, minY, maxX, maxY);
	}
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder("AvlPointTree(");
		for (OriPoint point : this)
		{
			result.append(point);
			result.append(", ");
		}
		result.append(")");
		return result.toString();
	}

	@NonNull
	@Override
	public Iterator<OriPoint> iterator()
	{
		return new PointIterator(pointTree);
	}
	
	/**
	 * Walks the x nodes in the outer tree's iteration order and, inside each, the points of its y
	 * tree.
	 */
	static class PointIterator implements Iterator<OriPoint>
	{
		private Iterator<BinaryNode> iteratorY;
		private final Iterator<BinaryNode> iteratorX;
		
		PointIterator(final PointXTree tree)
		{
			this.iteratorX = tree.iterator();
			// With an empty outer tree, iteratorY stays null, which hasNext treats as exhausted.
			if (this.iteratorX.hasNext())
			{
				this.iteratorY =
						((PointXNode) this.iteratorX.next()).yTree.iterator();
			}
		}

		@Override
		public boolean hasNext()
		{
			return iteratorY != null && iteratorY.hasNext();
		}

		@Override
		public OriPoint next()
		{
			PointYNode next = (PointYNode) iteratorY.next();
			// Moves to the next x node as soon as the current y tree is used up, so hasNext only
			// has to check iteratorY; this relies on each x node's y tree holding at least one
			// point.
			if (!iteratorY.hasNext() && iteratorX.hasNext())
			{
				iteratorY =
						((PointXNode) iteratorX.next()).yTree.iterator();
			}
			return next.point;
		}
		
	}
	
	/**
	 * Nodes are ordered by integer key, while value gives the exact coordinate used for bounds.
	 */
	static abstract class PointNode extends AvlNode
	{
		abstract int key();
		abstract double value();
	}
	
	/**
	 * Holds a single point, ordered by the point's y key.
	 */
	static class PointYNode extends PointNode
	{
		final OriPoint point;
		private PointYNode left;
		private PointYNode right;
		
		PointYNode(final OriPoint point)
		{
			this.point = point;
		}
		
		@Override
		int key()
		{
			return this.point.yKey;
		}
		
		@Override
		public AvlNode left()
		{
			return this.left;
		}
		
		@Override
		public void setLeft(final BinaryNode newLeft)
		{
			this.left = (PointYNode) newLeft;
		}
		
		@Override
		public AvlNode right()
		{
			return this.right;
		}
		
		@Override
		public void setRight(final BinaryNode newRight)
		{
			this.right = (PointYNode) newRight;
		}
		
		@Override
		double value()
		{
			return this.point.y;
		}
		
		@Override
		public int compareTo(@NonNull final BinaryNode other)
		{
			// Equal y keys compare as 0, so two points in one x node with the same y key occupy
			// the same slot.
			return Integer.signum(key() - ((PointNode) other).key());
		}
	}
	
	/**
	 * Holds every point whose x key equals this node's key. The key and the x value are taken from
	 * the first point, which also seeds the y tree.
	 */
	static class PointXNode extends PointNode
	{
		private final PointYTree yTree;
		private final int key;
		private final double value;
		private PointXNode left;
		private PointXNode right;
		
		PointXNode(final OriPoint point)
		{
			this.key = point.xKey; // Get x key.
			this.value = point.x;
			this.yTree = new PointYTree(point);
		}
		
		@Override
		int key()
		{
			return this.key;
		}
		
		@Override
		public AvlNode left()
		{
			return this.left;
		}
		
		@Override
		public void setLeft(final BinaryNode newLeft)
		{
			this.left = (PointXNode) newLeft;
		}
		
		@Override
		public AvlNode right()
		{
			return this.right;
		}
		
		@Override
		public void setRight(final BinaryNode newRight)
		{
			this.right = (PointXNode) newRight;
		}
		
		@Override
		double value()
		{
			return this.value;
		}
		
		@Override
		public int compareTo(@NonNull final BinaryNode other)
		{
			return Integer.signum(key() - ((PointNode) other).key());
		}
	}
	
	static class PointYTree extends AbstractPointTree
	{
		/**
		 * Every y tree starts with one point, so a new x node is never empty.
		 */
		PointYTree(final OriPoint point)
		{
			insert(point);
		}

		@Override
		protected AvlNode newNode(final OriPoint point)
		{
			return new PointYNode(point);
		}

		@Override
		protected void insertIntoNested(
				final BinaryNode node, final OriPoint point)
		{
			// A matching y key inside a matching x key means the point is already stored; add
			// prevents this case by checking the map first.
			throw new IllegalArgumentException("Should not be reinserting object");
		}

		@Override
		protected boolean removeInNested(
				final BinaryNode node, final OriPoint point)
		{
			// Returning false tells the nested tree that this y node holds nothing more to keep.
			return false;
		}

		@Override
		protected OriPoint findExactInNested(
				final BinaryNode node, final OriPoint point)
		{
			return ((PointYNode) node).point;
		}

		@Override
		protected NearestItem<OriPoint> findNearestInRange(
				final PointDouble center, final double range)
		{
			// The search covers y keys from center.y - range to center.y + range.
			int startLow =  OriPoint.getKey(center.y - range);
			int endHigh = OriPoint.getKey(center.y + range);
			return findNearestRecurse(root(), startLow, endHigh, center, range);
		}

		@Override
		protected NearestItem<OriPoint> findNearestInNested(
				final BinaryNode node, final PointDouble center, final double range)
		{
			OriPoint point = ((PointYNode) node).point;
			// Bottom of the search: the candidate's distance is taken from getMinDistance against
			// center.
			return new NearestItem<OriPoint>(point, point.getMinDistance(center));
		}

		@Override
		protected Set<OriPoint> findAllInRange(
				final PointDouble corner1, final PointDouble corner2)
		{
			return findAllInRangeRecurse(
					root(), OriPoint.getKey(corner1.y), OriPoint.getKey(corner2.y),
					corner1, corner2);
		}

		@Override
		protected Set<OriPoint> findAllInRangeNested(
				final BinaryNode node, final PointDouble corner1, final PointDouble corner2)
		{
			// At the y level a point is accepted by its key alone, without checking its exact
			// coordinate against the corners.
			return Collections.singleton(((PointYNode) node).point);
		}
	}
	
	static class PointXTree extends AbstractPointTree
	{
		PointXTree() { }

		@Override
		protected AvlNode newNode(final OriPoint point)
		{
			return new PointXNode(point);
		}

		/**
		 * A point whose x key matches an existing node goes into that node's y tree.
		 */
		@Override
		protected void insertIntoNested(
				final BinaryNode node, final OriPoint point)
		{
			((PointXNode) node).yTree.insert(point);
		}

		@Override
		protected boolean removeInNested(
				final BinaryNode node, final OriPoint point)
		{
			PointXNode pointXNode = (PointXNode) node;
			pointXNode.yTree.remove(point);
			// Reports whether the x node still holds points, so an emptied x node can be dropped
			// from the outer tree.
			return !pointXNode.yTree.isEmpty();
		}

		@Override
		protected OriPoint findExactInNested(
				final BinaryNode node, final OriPoint point)
		{
			return ((PointXNode) node).yTree.findExact(point);
		}

		@Override
		protected NearestItem<OriPoint> findNearestInRange(
				final PointDouble center, final double range)
		{
			// For example, center.x 5 with range 1 searches x keys from getKey(4) to getKey(6).
			int startLow =  OriPoint.getKey(center.x - range);
			int endHigh = OriPoint.getKey(center.x + range);
			return findNearestRecurse(root(), startLow, endHigh, center, range);
		}

		@Override
		protected NearestItem<OriPoint> findNearestInNested(
				final BinaryNode node, final PointDouble center, final double range)
		{
			return ((PointXNode) node).yTree.findNearestInRange(center, range);
		}

		@Override
		protected Set<OriPoint> findAllInRange(
				final PointDouble corner1, final PointDouble corner2)
		{
			return findAllInRangeRecurse(
					root(), OriPoint.getKey(corner1.x), OriPoint.getKey(corner2.x),
					corner1, corner2);
		}

		@Override
		protected Set<OriPoint> findAllInRangeNested(
				final BinaryNode node, final PointDouble corner1, final PointDouble corner2)
		{
			return ((PointXNode) node).yTree.findAllInRange(corner1, corner2);
		}

	}
	
	/**
	 * Range searches shared by both levels. The same recursion runs on the outer and inner trees,
	 * and the nested hooks decide whether to descend into a y tree or yield a point.
	 */
	static abstract class AbstractPointTree extends AvlNestedTree<OriPoint>
	{
		@Override
		protected NearestItem<OriPoint> findNearestRecurse(
				final BinaryNode node, final int startLow, final int endHigh,
				final PointDouble center, final double range)
		{
			if (node == null)
			{
				return new NearestItem<OriPoint>();
			}
			PointNode pointNode = (PointNode) node;
			// A node whose key is below the range can only have keys in range in its right
			// subtree; one whose key is above the range, only in its left subtree.
			if (startLow > pointNode.key())
			{
				return findNearestRecurse(
						node.right(), startLow, endHigh, center, range);
			}
			else
			{
				if (endHigh < pointNode.key())
				{
					return findNearestRecurse(
							node.left(), startLow, endHigh, center, range);
				}
			}
			
			NearestItem<OriPoint> nested =
					findNearestInNested(node, center, range);
			NearestItem<OriPoint> left = findNearestRecurse(
					node.left(), startLow, endHigh, center, range);
			NearestItem<OriPoint> right = findNearestRecurse(
					node.right(), startLow, endHigh, center, range);
			// A node in range contributes its nested result. Both subtrees are searched as well,
			// since keys in range can lie on either side.
			return compareNearest(nested, compareNearest(left, right));
		}
		
		@Override
		protected Set<OriPoint> findAllInRangeRecurse(
				final BinaryNode node, final int startLow, final int endHigh,
				final PointDouble corner1, final PointDouble corner2)
		{
			Set<OriPoint> result = new HashSet<>();
			if (node == null)
			{
				return result;
			}
			PointNode pointNode = (PointNode) node;
			if (startLow > pointNode.key())
			{
				return findAllInRangeRecurse(
						node.right(), startLow, endHigh, corner1, corner2);
			}
			else
			{
				if (endHigh < pointNode.key())
				{
					return findAllInRangeRecurse(
							node.left(), startLow, endHigh, corner1, corner2);
				}
			}
			
			// Results from the node and both subtrees are merged into one HashSet.
			result.addAll(findAllInRangeNested(node, corner1, corner2));
			result.addAll(findAllInRangeRecurse(node.left(), startLow, endHigh, corner1, corner2));
			result.addAll(findAllInRangeRecurse(node.right(), startLow, endHigh, corner1, corner2));
			return result;
		}
		
		double getMinValueInTree()
		{
			AvlNode min = (AvlNode) getMinNode(root());
			if (min == null)
			{
				// An empty tree yields MAX_VALUE, so a caller taking a minimum is unaffected.
				return Double.MAX_VALUE;
			}
			return ((PointNode) min).value();
		}
		
		double getMaxValueInTree()
		{
			AvlNode max = (AvlNode) getMaxNode(root());
			if (max == null)
			{
				// Likewise, -MAX_VALUE leaves a caller's maximum unaffected.
				return -Double.MAX_VALUE;
			}
			return ((PointNode) max).value();
		}
	}
}
