/*
 * Base for tool state machines that each own one CpState. doTransition sends a tap to the direct
 * or indirect handler chosen at construction. The batch entry points turn a rectangle into the set
 * of lines or points in it, then call a protected overload that subclasses override along with the
 * matching has-method. addNewLine inserts a segment, splitting or trimming the lines it meets, and
 * records every removal, addition and retype in a HistoryItem.
 */
package com.zentevio.oripa.model.statemachine;

import android.content.Context;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.model.history.HistoryGroup;
import com.zentevio.oripa.model.history.HistoryItem;
import com.zentevio.oripa.model.history.HistoryTypeChange;
import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.PointDouble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CpStateMachine implements BasicCpStateMachine {
    final CpState state;
    private final boolean directSelectionEnabled;
    private final byte toolType;

    CpStateMachine(final byte toolType, final boolean directSelectionEnabled) {
        this.directSelectionEnabled = directSelectionEnabled;
        this.toolType = toolType;
        this.state = new CpState();
    }

    public boolean getDirectSelectionEnabled() {
        return directSelectionEnabled;
    }

    @Override
    public byte doTransition(final CreasePattern origami, final boolean sensitive, final PointDouble p, final double delta) {
        return directSelectionEnabled ?
                doDirectTransition(origami, sensitive, p, delta) :
                doIndirectTransition(origami, sensitive, p, delta);
    }

    abstract byte doIndirectTransition(final CreasePattern origami, final boolean sensitive, final PointDouble p, final double delta);

    abstract byte doDirectTransition(final CreasePattern origami, final boolean sensitive, final PointDouble p, final double delta);

    @Override
    public byte doLongTransition(final CreasePattern origami, final boolean sensitive, final PointDouble p, final double delta) {
        return CpTransitionResult.NO_CHANGE;
    }

    @Override
    public CpState getState() {
        return state;
    }

    @Override
    public byte getToolType() {
        return toolType;
    }

    public boolean hasBatchLineOperation() {
        return false;
    }

    public HistoryGroup doBatchLineOperation(
            final Context context, final CreasePattern origami, final OriPoint start, final OriPoint end) {
        // Tools without a batch line operation get an empty group, so the range search below runs
        // only when a subclass opts in.
        if (!hasBatchLineOperation()) return new HistoryGroup(getToolType());
        // p2 and p3 are the other two corners of the axis-aligned rectangle spanned by start and
        // end, and the four lines are its sides. For start (0,0) and end (2,1) the extra corners
        // are (0,1) and (2,0).
        final OriPoint p2 = new OriPoint(start.x, end.y);
        final OriPoint p3 = new OriPoint(end.x, start.y);
        final OriLine[] l = {
                new OriLine(start, p2, LineType.UNDEFINED),
                new OriLine(start, p3, LineType.UNDEFINED),
                new OriLine(end, p2, LineType.UNDEFINED),
                new OriLine(end, p3, LineType.UNDEFINED)
        };
        final OriLine baseline = new OriLine(start, end, LineType.UNDEFINED);
        final Set<OriLine> lines = new HashSet<>();
        // A candidate is taken when the diagonal's containsInRange accepts either of its
        // endpoints, or else when it crosses any rectangle side. The HashSet and the break keep
        // each line only once.
        for (final OriLine x : origami.lineMVFB.findAllLinesInRange(start, end)) {
            if (baseline.containsInRange(x.start) || baseline.containsInRange(x.end)) {
                lines.add(x);
                continue;
            }
            for (final OriLine y : l) {
                if (GeomUtil.getSegmentIntersect(y.start, y.end, x.start, x.end) != null) {
                    lines.add(x);
                    break;
                }
            }
        }
        // Subclasses returning true from hasBatchLineOperation must override this overload, or the
        // base one returns an empty group.
        return doBatchLineOperation(context, origami, lines);
    }

    protected HistoryGroup doBatchLineOperation(
            final Context context, final CreasePattern origami, final Set<OriLine> lines) {
        return new HistoryGroup(getToolType());
    }

    public boolean hasBatchPointOperation() {
        return false;
    }

    public HistoryGroup doBatchPointOperation(
            final Context context, final CreasePattern origami, final OriPoint start, final OriPoint end) {
        if (!hasBatchPointOperation()) return new HistoryGroup(getToolType());
        return doBatchPointOperation(context, origami, origami.pointMVFB.findAllPointsInRange(start, end));
    }

    protected HistoryGroup doBatchPointOperation(
            final Context context, final CreasePattern origami, final Set<OriPoint> points) {
        return new HistoryGroup(getToolType());
    }

    public abstract CpStateMachine getNew();

    protected HistoryItem addNewLine(final CreasePattern origami, final PointDouble p1, final PointDouble p2) {
        // Uses the crease pattern's current inputLineType as the type of the new line.
        return addNewLine(origami, p1, p2, origami.inputLineType);
    }

    protected HistoryItem addNewLine(final CreasePattern origami, final PointDouble p1, final PointDouble p2, final byte type) {
        final List<OriPoint> allVertices = new ArrayList<>();
        final Set<OriLine> linesToAdd = new HashSet<>();
        final Set<OriLine> linesToRemove = new HashSet<>();
        final OriLine l = new OriLine(new OriPoint(p1), new OriPoint(p2), type);
        final HistoryItem history = new HistoryItem();

        // A line already present as an exact match is only retyped, with a change recorded when
        // the type differs; nothing is split.
        if (origami.lineMVFB.contains(l)) {
            final OriLine l2 = origami.lineMVFB.findExact(l);
            if (l.type() != l2.type()) {
                history.changeLines.add(
                        new HistoryTypeChange(l2, l2.type(), type));
                l2.setType(type);
            }
            return history;
        }

        for (final OriLine l2 : origami.lineMVFB.findAllLinesInRange(l.start, l.end)) {
            // Crossing case: v is the intersection point, and it is kept only when it lies within
            // both segments.
            final PointDouble p = GeomUtil.getLineIntersect(l2.start, l2.end, l.start, l.end);
            if (p != null) {
                final OriPoint v = new OriPoint(p);
                if (!(l2.containsInRange(v) && l.containsInRange(v))) continue;
                // Lines that share an endpoint with the new line are left whole here.
                if (l.start.equals(l2.start) || l.start.equals(l2.end) ||
                        l.end.equals(l2.start) || l.end.equals(l2.end)) continue;
                // l2 is replaced by its pieces on either side of v, and v becomes a split point of
                // the new line. A piece is skipped when v equals that endpoint, so no zero-length
                // line is made.
                if (!l2.start.equals(v))
                    linesToAdd.add(new OriLine(l2.start, v, l2.type()));
                if (!l2.end.equals(v))
                    linesToAdd.add(new OriLine(v, l2.end, l2.type()));
                allVertices.add(v);
                linesToRemove.add(l2);
                continue;
            }

            // No intersection point was found, so only a collinear l2 can overlap. A collinear
            // line lying wholly inside the new line is removed and covered by the new pieces.
            if (!GeomUtil.isCollinear(l2.start, l2.end, l.start, l.end)) continue;
            if (l.containsInRange(l2.start) && l.containsInRange(l2.end)) {
                linesToRemove.add(l2);
                continue;
            }

            // Partial overlap: l2 keeps only its parts beyond the new line, cut where OriPoint's
            // compareTo puts l2's ends before the new start or after the new end. Lines that
            // merely touch end to start are left alone.
            if (l2.containsInRange(l.start) || l2.containsInRange(l.end)) {
                if (l.start.equals(l2.end) || l.end.equals(l2.start)) continue;
                if (l2.start.compareTo(l.start) < 0)
                    linesToAdd.add(new OriLine(l2.start, l.start, l2.type()));
                if (l2.end.compareTo(l.end) > 0)
                    linesToAdd.add(new OriLine(l.end, l2.end, l2.type()));
                linesToRemove.add(l2);
            }
        }
        // Sorting the split points with both endpoints relies on OriPoint's order to place these
        // collinear points in sequence. A new line from (0,0) to (4,0) crossed at x=1 and x=3 then
        // gives the pieces 0-1, 1-3 and 3-4. Equal neighbours are skipped, so repeated split
        // points make no zero-length piece.
        allVertices.add(l.start);
        allVertices.add(l.end);
        Collections.sort(allVertices);
        for (int i = 1; i < allVertices.size(); i++) {
            if (allVertices.get(i - 1).equals(allVertices.get(i))) continue;
            linesToAdd.add(new OriLine(allVertices.get(i - 1), allVertices.get(i), type));
        }
        // Old lines are removed before pieces are added, so the contains checks below see only
        // surviving lines; each removal is recorded in oldLines.
        for (final OriLine l2 : linesToRemove) {
            history.oldLines.add(l2);
            origami.removeLine(l2);
        }
        for (final OriLine l2 : linesToAdd) {
            // A piece already present keeps its object and is only retyped to the piece's type.
            if (origami.lineMVFB.contains(l2)) {
                final OriLine l3 = origami.lineMVFB.findExact(l2);
                if (l2.type() != l3.type()) {
                    history.changeLines.add(
                            new HistoryTypeChange(l3, l3.type(), l2.type()));
                    l3.setType(l2.type());
                }
            } else if (!origami.lineMVFB.contains(l2.diagonalCopy())) {
                history.newLines.add(origami.addLineNoCheck(l2));
            }
        }
        return history;
    }
}
