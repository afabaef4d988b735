/*
 * Stores a crease pattern as lines indexed twice: once through their endpoints in pointMVFB and
 * once by line in lineMVFB, alongside a grid and a history manager. Adding a line goes through the
 * point tree first, and the line it returns is the one stored in the line tree and handed back.
 * Removal runs in the opposite order, so the two trees stay in step. cleanStraightLines merges
 * collinear same-type pairs and returns history items for them. isFlatFoldable traces faces from
 * mountain, valley and boundary lines into facesCheck and runs every point's local test, recording
 * failures in pointErrorCheck; both sets are read after the call and reset at its start.
 */
package com.zentevio.oripa.model.creasepattern;

import com.zentevio.oripa.model.creasepattern.grid.GridManager;
import com.zentevio.oripa.model.creasepattern.line.RedBlackLineTree;
import com.zentevio.oripa.model.creasepattern.point.RedBlackPointTree;
import com.zentevio.oripa.model.history.HistoryItem;
import com.zentevio.oripa.model.history.HistoryManager;
import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.HashList;
import com.zentevio.oripa.util.MinMaxDouble;
import com.zentevio.oripa.util.NearestItem;
import com.zentevio.oripa.util.PointDouble;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class CreasePattern {
    /**
     * Every add and remove below updates both trees, because each index must describe the same set
     * of lines.
     */
    public final RedBlackPointTree pointMVFB = new RedBlackPointTree();
    public final RedBlackLineTree lineMVFB = new RedBlackLineTree();

    /**
     * Half the side of the square sheet: initializeDefaultSquare puts the corners at plus or minus
     * this value, and isFlatFoldable passes it to getMinMax.
     */
    public final double creasePatternHalfSize;

    public final GridManager grid;

    public final HistoryManager historyManager;

    /**
     * These two sets hold the results of the last isFlatFoldable call and are emptied by
     * clearCheckData.
     */
    public final Set<OriPoint> pointErrorCheck = new HashSet<>();
    public final Set<OriPolygon> facesCheck = new HashSet<>();
    public boolean modified = false;
    public byte inputLineType;
    public MinMaxDouble minMaxCheck;

    private CreasePattern(final double halfSize, final byte inputLineType) {
        this.creasePatternHalfSize = halfSize;

        this.inputLineType = inputLineType;
        minMaxCheck = pointMVFB.getMinMax(halfSize);

        grid = new GridManager(halfSize);
        historyManager = new HistoryManager();
    }

    public CreasePattern(){
        // The default sheet spans -200 to 200 on both axes, with mountain lines as input.
        this(200.0, LineType.MOUNTAIN);
    }


    /**
     * Resets history, both trees and the check sets; grid, minMaxCheck and modified are left as
     * they were.
     */
    public void clearAll() {
        historyManager.clearAll();
        pointMVFB.clear();
        lineMVFB.clear();

        clearCheckData();
    }

    /**
     * Adds the four boundary edges through the checked path, so a second call adds nothing; with
     * the default half size of 200 the corners are (200,200), (200,-200), (-200,-200) and
     * (-200,200).
     */
    public void initializeDefaultSquare(){
        final OriPoint tr = new OriPoint(creasePatternHalfSize, creasePatternHalfSize); //top right
        final OriPoint br = new OriPoint(creasePatternHalfSize, -creasePatternHalfSize);
        final OriPoint bl = new OriPoint(-creasePatternHalfSize, -creasePatternHalfSize);
        final OriPoint tl = new OriPoint(-creasePatternHalfSize, creasePatternHalfSize);

        addLineCheckNoException(tr, br, LineType.BOUNDARY);
        addLineCheckNoException(br, bl, LineType.BOUNDARY);
        addLineCheckNoException(bl, tl, LineType.BOUNDARY);
        addLineCheckNoException(tl, tr, LineType.BOUNDARY);
    }


    private OriLine addLineNoCheck(final OriPoint start, final OriPoint end, final byte lineType) {
        return addLineNoCheck(new OriLine(start, end, lineType));
    }

    /**
     * No duplicate or zero-length test is made here; callers should keep the returned line, since
     * that is the object stored in the line tree.
     */
    public OriLine addLineNoCheck(OriLine line) {
        line = pointMVFB.addLine(line);
        lineMVFB.addLineNoCheck(line);

        return line;
    }

    public void addLineCheckNoException(final OriPoint start, final OriPoint end, final byte lineType) {
        addLineCheckNoException(new OriLine(start, end, lineType));
    }

    /**
     * Skips the line if it is already stored, if the other diagonal of its bounding box is stored,
     * or if its endpoints are equal after rounding to keys. For example, (0,0)-(10,10) is skipped
     * when (0,10)-(10,0) is present.
     */
    public void addLineCheckNoException(final OriLine line) {
        if (lineMVFB.contains(line) == false && lineMVFB.contains(line.diagonalCopy()) == false
                && line.start.equals(line.end) == false ){
            addLineNoCheck(line);
        }
    }

    public void removeLine(final OriLine line) {
        lineMVFB.removeLine(line);
        pointMVFB.removeLine(line);
    }

    /**
     * Throws NoSuchElementException unless the line and both of its endpoints are found in the
     * trees; only then is the type changed through the line tree.
     */
    public void changeLineType(final OriLine line, final byte lineType) {
        if (lineMVFB.contains(line) == false || pointMVFB.contains(line.start) == false
                        || pointMVFB.contains(line.end) == false) {
            throw new NoSuchElementException();
        }

        lineMVFB.changeLineType(line, lineType);
    }

    /**
     * For each given point that is stored and touches exactly two lines of the same type,
     * collinear lines are replaced by one line spanning their far ends. For example, a point at
     * (0,0) with mountains (-5,0)-(0,0) and (0,0)-(5,0) becomes a single mountain (-5,0)-(5,0),
     * recorded as one history item with two old lines and one new line.
     */
    public List<HistoryItem> cleanStraightLines(final Set<OriPoint> points) {
        List<HistoryItem> histories = new ArrayList<>();

        for (OriPoint point : points) {
            if (pointMVFB.contains(point) == false || point.getOccurrenceCount() != 2) {
                continue;
            }

            short[] typeCount = point.getAllLineTypeCount();
            // Because the point has exactly two lines, at most one type index can have a count of
            // 2, so the break after it skips no other candidate.
            for (byte type = 0; type < typeCount.length; ++type) {

                if (typeCount[type] != 2) {
                    continue;
                }

                List<OriLine> linesOfType = point.getAllLinesOfType(type);
                OriLine line0 = linesOfType.get(0);
                OriLine line1 = linesOfType.get(1);

                if (GeomUtil.isCollinear(line0.start, line0.end, line1.start, line1.end)) {
                    HistoryItem item = new HistoryItem();
                    item.oldLines.add(line0);
                    item.oldLines.add(line1);

                    // Both lines are removed before the merged one is added, so the middle point's
                    // counts drop to zero; their far endpoints are still read from the removed
                    // line objects.
                    removeLine(line0);
                    removeLine(line1);

                    // Each line contributes the endpoint that is not the shared point.
                    final OriPoint start = line0.start.equals(point) ?
                            line0.end : line0.start;
                    final OriPoint end = line1.start.equals(point) ?
                            line1.end : line1.start;

                    line0 = addLineNoCheck(start, end, type);
                    item.newLines.add(line0);
                    histories.add(item);
                }
                break;
            }


        }

        return histories;
    }


    /**
     * Returns the nearest tree point within the threshold; with the grid enabled, the grid
     * candidate wins only when it is strictly closer, so ties go to the tree.
     */
    public OriPoint findPoint(final boolean useGrid, final PointDouble target, final double scaledNearThreshold) {
        NearestItem<OriPoint> nearestTree = pointMVFB.findPoint(target, scaledNearThreshold);
        if (useGrid == false) {
            return nearestTree.nearestItem;
        }

        NearestItem<OriPoint> nearestGrid = grid.findPoint(target, scaledNearThreshold);
        if (nearestTree.distance <= nearestGrid.distance) {
            return nearestTree.nearestItem;
        }

        return nearestGrid.nearestItem;
    }


    /**
     * Same selection as findPoint, but for lines: the tree result is kept on ties.
     */
    public OriLine findLine(final boolean useGrid, final PointDouble target, final double scaledNearThreshold) {
        NearestItem<OriLine> nearestTree = lineMVFB.findLine(target, scaledNearThreshold);
        if (useGrid == false) {
            return nearestTree.nearestItem;
        }

        NearestItem<OriLine> nearestGrid = grid.findLine(target, scaledNearThreshold);
        if (nearestTree.distance <= nearestGrid.distance) {
            return nearestTree.nearestItem;
        }

        return nearestGrid.nearestItem;
    }

    public void clearCheckData() {
        facesCheck.clear();
        pointErrorCheck.clear();
    }

    /**
     * Returns true only when no point fails its local test and at least one face remains after the
     * outer face and boundary-only faces are removed. A bare default square gives an inner face of
     * area 160000 and an outer face of area -160000; the outer one is dropped, the single
     * remaining face is kept, and each corner passes with two boundary lines.
     */
    public boolean isFlatFoldable() {
        clearCheckData();

        minMaxCheck = pointMVFB.getMinMax(creasePatternHalfSize);

        // --- get faces & lines ---
        //get all faces
        //get all lines. make copy of all lines, and change direction to make "reverse list"
        //get lines of points and sort them by incrementing angles

        final Set<OriLine> lineSet = new HashSet<>();
        // Each point maps to the directed lines leaving it: the stored line from its start and the
        // reversed copy from its end.
        final Map<OriPoint, HashList<OriLine>> neighbors = new HashMap<>();
        // Links each directed line to its reverse in both directions, so the walk can cross an
        // edge and continue from the far point.
        final Map<OriLine, OriLine> oppositeLineMap = new HashMap<>();

        // Lines of other types are ignored here, so they neither split faces nor appear in any
        // point's neighbour list.
        for (final OriLine line : lineMVFB){
            if (line.type() == LineType.MOUNTAIN ||
                    line.type() == LineType.VALLEY ||
                    line.type() == LineType.BOUNDARY) {
                //add both lines to the set
                lineSet.add(line);
                // doNotSort keeps this copy pointing from end to start; the sorting constructor
                // would turn it back into a line equal to the original, and the set would then
                // hold only one of the two.
                final OriLine opposite = new OriLine(line.end, line.start, line.type(), true);
                lineSet.add(opposite);

                //add both lines to neighbor with key.
                //lines will be used in points' ccw check.
                if (!neighbors.containsKey(line.start)){
                    neighbors.put(line.start, new HashList<>());
                }
                if (!neighbors.containsKey(line.end)){
                    neighbors.put(line.end, new HashList<>());
                }

                neighbors.get(line.start).add(line);
                neighbors.get(line.end).add(opposite);

                //please note that these oppositeLines are NOT THE REAL ones!
                //they are just reverse copies used to make NEW FACE.
                oppositeLineMap.put(line, opposite);
                oppositeLineMap.put(opposite, line);
            }
        }

        // Orders the lines by the angle of start to end; since every line in a list leaves the
        // same point, this sorts them around that point.
        final Comparator<OriLine> lineAngleComparison = (OriLine l0, OriLine l1) -> {
            int sign = (int)Math.signum(GeomUtil.getAngleRadians(l0.start, l0.end)
                             - GeomUtil.getAngleRadians(l1.start, l1.end));
            return sign;
        };

        for (final HashList<OriLine> l : neighbors.values()) {
            l.sort(lineAngleComparison);
        }

        // --- get all faces ---
        Set<OriPolygon> borderFaces = new HashSet<>();
        // Tracks the face with the smallest signed area; if that area is negative, the face is
        // treated as the outer one and dropped below.
        double minArea = Double.MAX_VALUE;
        OriPolygon borderFace = null;

        // Each pass consumes one face's directed lines, so every directed line ends up in exactly
        // one traced face.
        while (!lineSet.isEmpty()){
            final OriPolygon face = new OriPolygon();
            final OriLine startLine = lineSet.iterator().next();

            OriLine currentLine = startLine;
            int borderCount = 0;

            //goes CCW along a face, collecting line based on type
            do {
                byte lineType = currentLine.type();
                lineSet.remove(currentLine);
                face.points.add(currentLine.start);
                if (lineType == LineType.BOUNDARY) {
                    borderCount++;
                }
                face.lineTypes.add(lineType);

                final HashList<OriLine> lineList = neighbors.get(currentLine.end);
                // From the end point, takes the reverse of the current line, which leaves that
                // point, and steps to the line before it in angular order to get the face's next
                // edge.
                currentLine = lineList.getPrev(oppositeLineMap.get(currentLine));
            } while (lineSet.contains(currentLine)); //loops until currentLine becomes startLine, where lineSet doesn't contain startLine.

            //goes back to the start, collecting from the now discovered "next" of the start.
            currentLine = oppositeLineMap.get(neighbors.get(startLine.start).getNext(startLine)); //when a currentLine start from startLine.next,
            while (lineSet.contains(currentLine)) { //continues until the current point hits startPoint.
                byte lineType = currentLine.type();
                lineSet.remove(currentLine);
                face.points.add(0, currentLine.start); //add to FRONT
                if (lineType == LineType.BOUNDARY){
                    borderCount++;
                }
                face.lineTypes.add(0, lineType); //add to FRONT

                final HashList<OriLine> lineList = neighbors.get(currentLine.start); //note that here we look at the current's start.
                final OriLine next = lineList.getNext(currentLine);
                currentLine = oppositeLineMap.get(next);
            }

            //remove duplicate / straight points in face
            int currentIndex = 0;
            int listSize = face.points.size();
            while (currentIndex < listSize && listSize >= 3) {
                final OriPoint currentPoint = face.points.get(currentIndex);
                final OriPoint prevPoint = face.points.get(GeomUtil.clamp(currentIndex - 1, listSize));
                final OriPoint nextPoint = face.points.get(GeomUtil.clamp(currentIndex + 1, listSize));
                final byte currentType = face.lineTypes.get(currentIndex);
                final byte prevType =  face.lineTypes.get(GeomUtil.clamp(currentIndex - 1, listSize));

                if (GeomUtil.isCollinear(prevPoint, currentPoint, currentPoint, nextPoint) && prevType == currentType) {
                    if (currentType == LineType.BOUNDARY){
                        borderCount--;
                    }
                    face.points.remove(currentIndex);
                    face.lineTypes.remove(currentIndex);
                    listSize = face.points.size();
                } else {
                    currentIndex++;
                }
            }

            //add face to faceList if it is valid (at least 3 sides!)
            if (listSize >= 3) {
                facesCheck.add(face);
                // A face whose every edge is a boundary edge.
                if (borderCount == listSize) {
                    borderFaces.add(face);
                }

                final double area = face.getArea();
                if (area < minArea) {
                    minArea = area;
                    borderFace = face;
                }
            }
        }

        // --- global check ---
        boolean globalCheck = false;
        if (minArea < 0) {
            facesCheck.remove(borderFace);
            borderFaces.remove(borderFace);
        }

        // Boundary-only faces are removed only when more than one face exists, so a bare sheet
        // still keeps its single face.
        if (facesCheck.size() > 1) {
            facesCheck.removeAll(borderFaces);
        }

        // local check
        for (final OriPoint point : pointMVFB) {
            // Points that touch no mountain, valley or boundary line are skipped; the others get
            // their angle-sorted outgoing lines.
            if (neighbors.containsKey(point)) {
                if (point.isFlatFoldable(neighbors.get(point).getList()) == false) {
                    pointErrorCheck.add(point);
                }
            }
        }

        neighbors.clear();
        oppositeLineMap.clear();
        globalCheck = pointErrorCheck.isEmpty() && !facesCheck.isEmpty();

        return globalCheck;
    }
}
