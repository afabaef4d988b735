/*
 * Builds a flat-folded model from a crease pattern and then a stacking order for its faces.
 * foldWithoutOverlap turns each polygon into a face of half edges over shared vertices and links
 * twin edges. It then walks from face to neighbouring face, giving each face a reflection matrix
 * across the shared edge and each vertex a folded position, and finally centers and scales
 * everything to the half size. foldWithOverlap must run afterwards, because it reads the face
 * orientations and twins to build one above/below graph per linked group of faces and appends each
 * graph's draw order to sortedFaces and sortedFacesReverse.
 */
package com.zentevio.oripa.model.foldedmodel;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.util.SparseArray;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.model.creasepattern.OriPolygon;
import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.util.GLUtil;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.HashList;
import com.zentevio.oripa.util.MinMaxDouble;
import com.zentevio.oripa.util.PointDouble;
import com.zentevio.oripa.util.SimpleStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FoldedModel
{
  public final List<OriFace> mFaces;
  public final List<OriVertex> mVertices;
  public final List<OriHalfEdge> mHalfEdges;
  /**
   * Half the side of the square that folded coordinates are scaled into. The public constructor
   * uses 200, and CrossLine gets the same value so its position range matches the folded
   * coordinates.
   */
  public final double foldedModelHalfSize;
  public final CrossLine crossLine;
  /**
   * foldWithOverlap appends to both sorted lists, and only clear empties them; foldWithoutOverlap
   * calls clear first.
   */
  public final List<OriFace> sortedFaces;
  public final List<OriFace> sortedFacesReverse;

  private FoldedModel(double foldedModelHalfSize)
  {
    this.mFaces = new ArrayList<>();
    this.mVertices = new ArrayList<>();
    this.mHalfEdges = new ArrayList<>();
    this.sortedFaces = new ArrayList<>();
    this.sortedFacesReverse = new ArrayList<>();
    this.foldedModelHalfSize = foldedModelHalfSize;
    this.crossLine = new CrossLine(foldedModelHalfSize);
  }

  public FoldedModel()
  {
    this(200.0D);
  }

  public void clear()
  {
    this.mFaces.clear();
    this.mVertices.clear();
    this.mHalfEdges.clear();
    this.sortedFaces.clear();
    this.sortedFacesReverse.clear();
  }

  public void foldWithoutOverlap(CreasePattern creasePattern)
  {
    clear();
    // When add reports an equal vertex already held, the held one is used instead. Faces meeting
    // at a point therefore share one OriVertex, so a folded position set through one face is seen
    // by the others.
    HashList<OriVertex> vertexList = new HashList<>();
    Map<OriHalfEdge, Integer> halfEdgeIndexMap = new HashMap<>();
    // Indexed by face.index, which equals the face's position in mFaces. Each set holds the face's
    // half edges not yet tried as a bridge to a neighbour, and the walk below consumes these sets.
    List<Set<OriHalfEdge>> unvisitedEdgesByFace = new ArrayList<>();
    for (OriPolygon polygon : creasePattern.facesCheck)
    {
      OriFace face = new OriFace(this.mFaces.size());
      Set<OriHalfEdge> faceEdges = new HashSet<>();
      int pointCount = polygon.points.size();
      for (int i = 0; i < pointCount; i++)
      {
        OriPoint startPoint = polygon.points.get(i);
        OriPoint endPoint = polygon.points.get(GeomUtil.clamp(i + 1, pointCount));
        byte lineType = polygon.lineTypes.get(i);
        OriVertex startVertex = new OriVertex(startPoint, vertexList.size());
        if (!vertexList.add(startVertex)) {
          startVertex = vertexList.getElement(startVertex);
        }
        OriVertex endVertex = new OriVertex(endPoint, vertexList.size());
        if (!vertexList.add(endVertex)) {
          endVertex = vertexList.getElement(endVertex);
        }
        OriHalfEdge halfEdge = new OriHalfEdge(startVertex, endVertex, lineType);
        face.halfEdges.add(halfEdge);
        halfEdge.face = face;
        halfEdgeIndexMap.put(halfEdge, this.mHalfEdges.size());
        this.mHalfEdges.add(halfEdge);
        faceEdges.add(halfEdge);
      }
      this.mFaces.add(face);
      unvisitedEdgesByFace.add(faceEdges);
    }
    this.mVertices.addAll(vertexList.getList());
    // Link each half edge with the half edge running the opposite way on the neighbouring face
    for (OriHalfEdge halfEdge : this.mHalfEdges)
    {
      // The reversed edge is only a lookup key, because half edge equality uses just the start and
      // end vertices. An edge with no reversed partner, as on the paper's outer border, keeps a
      // null twin.
      OriHalfEdge reversedEdge = new OriHalfEdge(halfEdge.end, halfEdge.start, halfEdge.lineType);
      if (halfEdgeIndexMap.containsKey(reversedEdge)) {
        halfEdge.twin = this.mHalfEdges.get(halfEdgeIndexMap.get(reversedEdge));
      }
    }
    Set<OriFace> activeFaces = new HashSet<>();
    Set<OriFace> unfoldedFaces = new HashSet<>(this.mFaces);
    // The seed is whichever face the HashSet yields first; it keeps the identity matrix and its
    // vertices keep their crease pattern coordinates. With no polygons, next() throws
    // NoSuchElementException.
    OriFace currentFace = unfoldedFaces.iterator().next();
    for (OriHalfEdge halfEdge : currentFace.halfEdges) {
      // Setting only each edge's end reaches every vertex, because the edges of a face form a
      // closed loop.
      halfEdge.end.valueAfterFold = new PointDouble(halfEdge.end);
    }
    currentFace.isCCWOrientation = true;
    Matrix.setIdentityM(currentFace.transformMatrix, 0);
    activeFaces.add(currentFace);
    unfoldedFaces.remove(currentFace);
    // Each pass either continues from currentFace to an unfolded neighbour, or, when currentFace
    // is null, scans activeFaces for any face that still has an untried edge leading to an
    // unfolded face.
    while (unfoldedFaces.size() > 0)
    {
      OriHalfEdge sharedEdge = null;
      if (currentFace != null)
      {
        Set<OriHalfEdge> checkedEdges = new HashSet<>();
        Set<OriHalfEdge> faceEdges = unvisitedEdgesByFace.get(currentFace.index);
        for (OriHalfEdge halfEdge : faceEdges)
        {
          checkedEdges.add(halfEdge);
          if ((halfEdge.twin != null) && (unvisitedEdgesByFace.get(halfEdge.twin.face.index).size() > 0) && (unfoldedFaces.contains(halfEdge.twin.face)))
          {
            sharedEdge = halfEdge.twin;
            break;
          }
        }
        // Every edge tried, up to and including the one that found a neighbour, is marked used.
        // Edges not yet reached stay in the set for a later branch.
        faceEdges.removeAll(checkedEdges);
        if (faceEdges.isEmpty()) {
          activeFaces.remove(currentFace);
        }
        if (sharedEdge == null)
        {
          currentFace = null;
          continue;
        }
        currentFace = sharedEdge.face;
        // The shared edge on the new face points back to a face already placed, so it is removed
        // from the new face's untried edges.
        unvisitedEdgesByFace.get(currentFace.index).remove(sharedEdge);
      }
      else
      {
        // Exhausted faces are collected and removed after the loop, because removing from
        // activeFaces while iterating over it would throw ConcurrentModificationException.
        Set<OriFace> exhaustedFaces = new HashSet<>();
        for (OriFace activeFace : activeFaces)
        {
          Set<OriHalfEdge> faceEdges = unvisitedEdgesByFace.get(activeFace.index);
          if (faceEdges.size() > 0)
          {
            Set<OriHalfEdge> checkedEdges = new HashSet<>();
            for (OriHalfEdge halfEdge : faceEdges)
            {
              checkedEdges.add(halfEdge);
              if ((halfEdge.twin != null) && (unvisitedEdgesByFace.get(halfEdge.twin.face.index).size() > 0) && (unfoldedFaces.contains(halfEdge.twin.face)))
              {
                sharedEdge = halfEdge.twin;
                break;
              }
            }
            faceEdges.removeAll(checkedEdges);
            if (faceEdges.isEmpty()) {
              exhaustedFaces.add(activeFace);
            }
            if (sharedEdge != null)
            {
              currentFace = sharedEdge.face;
              unvisitedEdgesByFace.get(currentFace.index).remove(sharedEdge);
              break;
            }
          }
        }
        activeFaces.removeAll(exhaustedFaces);
      }
      if (sharedEdge == null)
      {
        // No connected face left, start again from an unfolded face
        currentFace = unfoldedFaces.iterator().next();
        // Reached when no active face leads to an unfolded face, that is, for a separate piece.
        // The new seed keeps its own coordinates and the identity matrix.
        for (OriHalfEdge halfEdge : currentFace.halfEdges) {
          halfEdge.end.valueAfterFold = new PointDouble(halfEdge.end);
        }
        currentFace.isCCWOrientation = true;
        Matrix.setIdentityM(currentFace.transformMatrix, 0);
        activeFaces.add(currentFace);
        unfoldedFaces.remove(currentFace);
        continue;
      }
      // Reflect the face across the shared edge, then apply the neighbouring face's transform
      PointF midPoint = new PointF((float)((sharedEdge.start.x + sharedEdge.end.x) / 2.0D), (float)((sharedEdge.start.y + sharedEdge.end.y) / 2.0D));
      // Adding 180 to a negative angle turns the direction around along the same line, so the
      // reflection is unchanged; for example, -45 becomes 135.
      double edgeAngleDeg = Math.toDegrees(GeomUtil.getAngleRadians(sharedEdge.start, sharedEdge.end));
      if (edgeAngleDeg < 0.0D) {
        edgeAngleDeg += 180.0D;
      }
      float rotationDeg = (float)(90.0D - edgeAngleDeg);
      // Read from the last call back to the first, the matrix moves the edge midpoint to the
      // origin and rotates by 90 minus the edge angle, which turns the edge onto the Y axis. It
      // then mirrors X, rotates back and moves back. For a horizontal edge the rotation is 90, so
      // the result is a reflection across that horizontal line.
      Matrix.setIdentityM(currentFace.transformMatrix, 0);
      Matrix.translateM(currentFace.transformMatrix, 0, midPoint.x, midPoint.y, 0.0F);
      Matrix.rotateM(currentFace.transformMatrix, 0, rotationDeg, 0.0F, 0.0F, -1.0F);
      Matrix.scaleM(currentFace.transformMatrix, 0, -1.0F, 1.0F, 1.0F);
      Matrix.rotateM(currentFace.transformMatrix, 0, rotationDeg, 0.0F, 0.0F, 1.0F);
      Matrix.translateM(currentFace.transformMatrix, 0, -midPoint.x, -midPoint.y, 0.0F);
      // The placed neighbour's matrix goes on the left, so a point is reflected in crease pattern
      // space first and then carried along by the neighbour's own folding.
      Matrix.multiplyMM(currentFace.transformMatrix, 0, sharedEdge.twin.face.transformMatrix, 0, currentFace.transformMatrix, 0);
      for (OriHalfEdge halfEdge : currentFace.halfEdges)
      {
        // A vertex already given a position by an earlier face keeps it, so a vertex on a crease
        // takes its folded position from whichever face reached it first.
        if (halfEdge.end.valueAfterFold == null) {
          halfEdge.end.valueAfterFold = GLUtil.getTransformedPointDouble(currentFace.transformMatrix, (float)halfEdge.end.x, (float)halfEdge.end.y);
        }
      }
      // Each reflection reverses orientation relative to the neighbour it was folded across.
      currentFace.isCCWOrientation = !sharedEdge.twin.face.isCCWOrientation;
      if (!unvisitedEdgesByFace.get(currentFace.index).isEmpty()) {
        activeFaces.add(currentFace);
      }
      unfoldedFaces.remove(currentFace);
    }
    MinMaxDouble bounds = new MinMaxDouble();
    for (OriVertex vertex : this.mVertices)
    {
      bounds.minX = Math.min(bounds.minX, vertex.valueAfterFold.x);
      bounds.minY = Math.min(bounds.minY, vertex.valueAfterFold.y);
      bounds.maxX = Math.max(bounds.maxX, vertex.valueAfterFold.x);
      bounds.maxY = Math.max(bounds.maxY, vertex.valueAfterFold.y);
    }
    // Center the folded model and scale it to the model half size
    PointF center = new PointF((float)(bounds.maxX + bounds.minX) / 2.0F, (float)(bounds.maxY + bounds.minY) / 2.0F);
    // Taking the smaller ratio maps the larger half extent to the half size. For example, with x
    // from -10 to 90 and y from 0 to 50, the center is (40,25) and scale = min(200/25, 200/50) =
    // 4, so x spans ±200 and y spans ±100.
    float scale = (float)Math.min(this.foldedModelHalfSize / (bounds.maxY - center.y), this.foldedModelHalfSize / (bounds.maxX - center.x));
    float[] normalizeMatrix = new float[16];
    Matrix.setIdentityM(normalizeMatrix, 0);
    Matrix.scaleM(normalizeMatrix, 0, scale, scale, 1.0F);
    // The translation applies to points before the scale, so centering happens in unscaled units.
    Matrix.translateM(normalizeMatrix, 0, -center.x, -center.y, 0.0F);
    for (OriVertex vertex : this.mVertices)
    {
      vertex.valueAfterFold = GLUtil.getTransformedPointDouble(normalizeMatrix, (float)vertex.valueAfterFold.x, (float)vertex.valueAfterFold.y);
    }
    for (OriFace face : this.mFaces)
    {
      // The normalization is applied after each face's fold, so a face matrix maps crease pattern
      // points straight to the normalized folded positions stored on the vertices.
      Matrix.multiplyMM(face.transformMatrix, 0, normalizeMatrix, 0, face.transformMatrix, 0);
    }
  }

  /**
   * Runs a breadth-first search over faces linked through twinned non-boundary edges, building one
   * graph per linked group. When twin edges share a line type and their faces have opposite
   * orientations, visiting the edge from the second face adds the same link again, and the sets
   * absorb the duplicate.
   */
  public void foldWithOverlap()
  {
    Set<OriFace> remainingFaces = new HashSet<>(this.mFaces);
    List<DirectedGraph<OriFace>> graphs = new ArrayList<>();
    while (!remainingFaces.isEmpty())
    {
      DirectedGraph<OriFace> graph = new DirectedGraph<>();
      LinkedList<OriFace> queue = new LinkedList<>();
      OriFace firstFace = remainingFaces.iterator().next();
      remainingFaces.remove(firstFace);
      queue.addLast(firstFace);
      graph.valueToNodeMap.put(firstFace, new DirectedNode<>(firstFace));
      while (!queue.isEmpty())
      {
        OriFace face = queue.removeFirst();
        DirectedNode<OriFace> node = graph.valueToNodeMap.get(face);
        for (OriHalfEdge halfEdge : face.halfEdges)
        {
          // Boundary lines and edges without a twin add no link, so faces joined only by them
          // fall into separate graphs.
          if ((halfEdge.lineType != LineType.BOUNDARY) && (halfEdge.twin != null))
          {
            OriFace neighbourFace = halfEdge.twin.face;
            DirectedNode<OriFace> neighbourNode;
            if (graph.valueToNodeMap.containsKey(neighbourFace)) {
              neighbourNode = graph.valueToNodeMap.get(neighbourFace);
            } else {
              remainingFaces.remove(neighbourFace);
              queue.addLast(neighbourFace);
              neighbourNode = new DirectedNode<>(neighbourFace);
              graph.valueToNodeMap.put(neighbourFace, neighbourNode);
            }
            // The crease type together with the face orientation decides which face lies above
            if ((node.value.isCCWOrientation && (halfEdge.lineType == LineType.MOUNTAIN)) || (!node.value.isCCWOrientation && (halfEdge.lineType == LineType.VALLEY))) {
              // For example, a face with isCCWOrientation true across a MOUNTAIN edge gets the
              // neighbour as its child, and so does a flipped face across a VALLEY edge.
              node.children.add(neighbourNode);
              neighbourNode.parents.add(node);
            } else {
              node.parents.add(neighbourNode);
              neighbourNode.children.add(node);
            }
          }
        }
      }
      // Heights must be set before getDrawOrder, which sorts ties by them.
      graph.updateHeights();
      graphs.add(graph);
    }
    // getDrawOrder(false) lists parents before children and getDrawOrder(true) lists children
    // before parents. After the final reversals, sortedFaces puts children before parents with the
    // last graph first, and sortedFacesReverse puts parents before children with the first graph
    // first, wherever no cycle intervenes.
    for (DirectedGraph<OriFace> graph : graphs)
    {
      this.sortedFaces.addAll(graph.getDrawOrder(false));
    }
    for (int i = graphs.size() - 1; i >= 0; i--)
    {
      DirectedGraph<OriFace> graph = graphs.get(i);
      this.sortedFacesReverse.addAll(graph.getDrawOrder(true));
    }
    Collections.reverse(this.sortedFaces);
    Collections.reverse(this.sortedFacesReverse);
  }

  /**
   * Maps each value to its node; a node's parent and child sets are always filled in pairs, so the
   * edges can be walked either way.
   */
  static class DirectedGraph<T>
  {
    final Map<T, FoldedModel.DirectedNode<T>> valueToNodeMap = new HashMap<>();

    /**
     * The first pass starts from nodes without children, so every child is finished before its
     * parent, and bottomToTopHeight becomes the longest chain of children below a node. The second
     * pass does the same for parents. For a chain A over B over C, the bottom-to-top heights are
     * C=0, B=1, A=2 and the top-to-bottom heights are A=0, B=1, C=2. Nodes on cycles are left out
     * of the sorts, so their heights stay partial.
     */
    void updateHeights()
    {
      for (FoldedModel.DirectedNode<T> node : getTopologicalSort(true))
      {
        for (FoldedModel.DirectedNode<T> child : node.children)
        {
          node.bottomToTopHeight = Math.max(node.bottomToTopHeight, child.bottomToTopHeight + 1);
        }
      }
      for (FoldedModel.DirectedNode<T> node : getTopologicalSort(false))
      {
        for (FoldedModel.DirectedNode<T> parent : node.parents)
        {
          node.topToBottomHeight = Math.max(node.topToBottomHeight, parent.topToBottomHeight + 1);
        }
      }
    }

    /**
     * Runs Kahn's algorithm using a stack. With reverse false it starts from nodes without parents
     * and emits a node once all its parents have been emitted; with reverse true the roles of
     * parents and children swap. Start nodes and next nodes are sorted by ascending height before
     * being pushed.
     */
    List<T> getDrawOrder(boolean reverse)
    {
      List<T> drawOrder = new ArrayList<>();
      Map<FoldedModel.DirectedNode<T>, Set<FoldedModel.DirectedNode<T>>> pendingMap = new HashMap<>();
      List<FoldedModel.DirectedNode<T>> startNodes = new ArrayList<>();
      for (FoldedModel.DirectedNode<T> node : this.valueToNodeMap.values())
      {
        Set<FoldedModel.DirectedNode<T>> dependencies = reverse ? node.children : node.parents;
        if (dependencies.isEmpty()) {
          startNodes.add(node);
        } else {
          pendingMap.put(node, new HashSet<>(dependencies));
        }
      }
      if (reverse) {
        Collections.sort(startNodes,
            (first, second) -> Integer.signum(first.topToBottomHeight - second.topToBottomHeight));
      } else {
        Collections.sort(startNodes,
            (first, second) -> Integer.signum(first.bottomToTopHeight - second.bottomToTopHeight));
      }
      SimpleStack<FoldedModel.DirectedNode<T>> stack = new SimpleStack<>();
      for (FoldedModel.DirectedNode<T> node : startNodes)
      {
        stack.push(node);
      }
      while (!stack.isEmpty())
      {
        FoldedModel.DirectedNode<T> node = stack.pop();
        drawOrder.add(node.value);
        List<FoldedModel.DirectedNode<T>> nextNodes;
        if (reverse)
        {
          nextNodes = new ArrayList<>(node.parents);
          Collections.sort(nextNodes,
              (first, second) -> Integer.signum(first.topToBottomHeight - second.topToBottomHeight));
        }
        else
        {
          nextNodes = new ArrayList<>(node.children);
          Collections.sort(nextNodes,
              (first, second) -> Integer.signum(first.bottomToTopHeight - second.bottomToTopHeight));
        }
        for (FoldedModel.DirectedNode<T> nextNode : nextNodes)
        {
          // A next node always has the current node among its dependencies, so it is still in
          // pendingMap until its last dependency is emitted.
          pendingMap.get(nextNode).remove(node);
          if (pendingMap.get(nextNode).isEmpty())
          {
            stack.push(nextNode);
            pendingMap.remove(nextNode);
          }
        }
      }
      // Nodes left over are part of cycles
      if (!pendingMap.isEmpty())
      {
        // Group the remaining nodes by the number of unresolved dependencies
        SparseArray<Set<FoldedModel.DirectedNode<T>>> nodesByPendingCount = new SparseArray<>();
        // SparseArray keeps its keys sorted ascending, so keyAt(0) below is the smallest pending
        // count.
        for (Map.Entry<FoldedModel.DirectedNode<T>, Set<FoldedModel.DirectedNode<T>>> entry : pendingMap.entrySet())
        {
          int pendingCount = entry.getValue().size();
          Set<FoldedModel.DirectedNode<T>> group = nodesByPendingCount.get(pendingCount);
          if (group == null)
          {
            group = new HashSet<>();
            nodesByPendingCount.put(pendingCount, group);
          }
          group.add(entry.getKey());
        }
        // For a cycle A to B to C to A, each node has count 1. A is emitted despite its unmet
        // dependency, which drops B to 0; B is then emitted and drops C to 0. When C is emitted, A
        // is no longer pending.
        while (!pendingMap.isEmpty())
        {
          // Break a cycle at a node with the fewest unresolved dependencies
          Set<FoldedModel.DirectedNode<T>> group = nodesByPendingCount.get(nodesByPendingCount.keyAt(0));
          // Each pending node sits in exactly one group keyed by its current count, and that count
          // is never zero, so this is a node with the fewest unmet dependencies.
          FoldedModel.DirectedNode<T> startNode = group.iterator().next();
          group.remove(startNode);
          pendingMap.remove(startNode);
          if (group.isEmpty()) {
            nodesByPendingCount.removeAt(0);
          }
          stack.push(startNode);
          while (!stack.isEmpty())
          {
            FoldedModel.DirectedNode<T> node = stack.pop();
            drawOrder.add(node.value);
            Set<FoldedModel.DirectedNode<T>> nextNodes = reverse ? node.parents : node.children;
            for (FoldedModel.DirectedNode<T> nextNode : nextNodes)
            {
              // In this phase a next node may already have been emitted, so only nodes still
              // pending are updated.
              if (pendingMap.containsKey(nextNode))
              {
                int pendingCount = pendingMap.get(nextNode).size();
                // The node moves from its old count group to the new one, which keeps keyAt(0)
                // pointing at the true minimum.
                Set<FoldedModel.DirectedNode<T>> oldGroup = nodesByPendingCount.get(pendingCount);
                oldGroup.remove(nextNode);
                if (oldGroup.isEmpty()) {
                  nodesByPendingCount.remove(pendingCount);
                }
                pendingMap.get(nextNode).remove(node);
                pendingCount--;
                if (pendingCount == 0)
                {
                  stack.push(nextNode);
                  pendingMap.remove(nextNode);
                }
                else
                {
                  Set<FoldedModel.DirectedNode<T>> newGroup = nodesByPendingCount.get(pendingCount);
                  if (newGroup == null)
                  {
                    newGroup = new HashSet<>();
                    nodesByPendingCount.put(pendingCount, newGroup);
                  }
                  newGroup.add(nextNode);
                }
              }
            }
          }
        }
      }
      return drawOrder;
    }

    /**
     * Runs the same stack-based Kahn pass without sorting. Nodes on cycles, or below a cycle,
     * never reach zero pending and are left out of the result. With reverse true the order runs
     * from nodes without children toward their parents.
     */
    List<FoldedModel.DirectedNode<T>> getTopologicalSort(boolean reverse)
    {
      List<FoldedModel.DirectedNode<T>> sortedNodes = new ArrayList<>();
      SimpleStack<FoldedModel.DirectedNode<T>> stack = new SimpleStack<>();
      Map<FoldedModel.DirectedNode<T>, Set<FoldedModel.DirectedNode<T>>> pendingMap = new HashMap<>();
      for (FoldedModel.DirectedNode<T> node : this.valueToNodeMap.values())
      {
        Set<FoldedModel.DirectedNode<T>> dependencies = reverse ? node.children : node.parents;
        if (dependencies.isEmpty()) {
          stack.push(node);
        } else {
          pendingMap.put(node, new HashSet<>(dependencies));
        }
      }
      while (!stack.isEmpty())
      {
        FoldedModel.DirectedNode<T> node = stack.pop();
        sortedNodes.add(node);
        Set<FoldedModel.DirectedNode<T>> nextNodes = reverse ? node.parents : node.children;
        for (FoldedModel.DirectedNode<T> nextNode : nextNodes)
        {
          pendingMap.get(nextNode).remove(node);
          if (pendingMap.get(nextNode).isEmpty())
          {
            stack.push(nextNode);
            pendingMap.remove(nextNode);
          }
        }
      }
      return sortedNodes;
    }

    @Override
    public String toString()
    {
      StringBuilder builder = new StringBuilder();
      builder.append(this.valueToNodeMap.size()).append(" faces: DirectedGraph(");
      for (FoldedModel.DirectedNode<T> node : this.valueToNodeMap.values()) {
        builder.append(node);
      }
      builder.append(")");
      return builder.toString();
    }
  }

  /**
   * Both heights start at 0 and only grow through Math.max in updateHeights, so a node without
   * children or parents keeps 0 in that direction.
   */
  static class DirectedNode<T>
  {
    final T value;
    final Set<DirectedNode<T>> parents = new HashSet<>();
    final Set<DirectedNode<T>> children = new HashSet<>();
    int bottomToTopHeight = 0;
    int topToBottomHeight = 0;

    DirectedNode(T value)
    {
      this.value = value;
    }

    @Override
    public String toString()
    {
      StringBuilder builder = new StringBuilder();
      builder.append("DirectedNode(");
      builder.append("[");
      for (DirectedNode<T> parent : this.parents)
      {
        builder.append(parent.value).append(",");
      }
      builder.append("]->").append(this.value).append("->[");
      for (DirectedNode<T> child : this.children)
      {
        builder.append(child.value).append(",");
      }
      builder.append("], height = {").append(this.bottomToTopHeight).append(": ").append(this.topToBottomHeight).append("})");
      return builder.toString();
    }
  }
}
