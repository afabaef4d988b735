/*
 * Mirrors selected lines across a reference line, creating each copy with the type of its source
 * line. Taps toggle lines into linesPicked through LinesToggleStateMachine. A batch line operation
 * adds a whole selection at once without creating anything, and a long press stores the reference
 * line in tempLinePicked. finish builds one mirror matrix from the reference line's endpoints and
 * applies it to every picked line.
 */
package com.zentevio.oripa.model.tool;

import android.content.Context;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.history.HistoryGroup;
import com.zentevio.oripa.model.history.HistoryItem;
import com.zentevio.oripa.model.statemachine.CpState;
import com.zentevio.oripa.model.statemachine.CpStateMachine;
import com.zentevio.oripa.model.statemachine.CpToolType;
import com.zentevio.oripa.model.statemachine.CpTransitionResult;
import com.zentevio.oripa.model.statemachine.LinesToggleStateMachine;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.PointDouble;
import com.zentevio.oripa.util.Segment;

import java.util.Set;

public class AddMirroredLinesSM extends LinesToggleStateMachine {
	
    public AddMirroredLinesSM(boolean directSelectionEnabled) {
        super(CpToolType.ADD_MIRRORED_LINES, directSelectionEnabled);
    }
    @Override
    public CpStateMachine getNew() {
        return new AddMirroredLinesSM(getDirectSelectionEnabled());
    }
	
    @Override
//Each picked line is mirrored across the reference line 
//and the mirrored line is created with the same type.
    public HistoryGroup finish(Context c, CreasePattern cp) {
        CpState cpSta = getState();
        // finish needs tempLinePicked to have been set by a long press, because the next line
        // dereferences it.
        OriLine referenceLine = cpSta.tempLinePicked;
        float[] m0 = GeomUtil.getMirrorTransformMatrix(referenceLine.start,
				referenceLine.end);
        HistoryGroup hg = new HistoryGroup(this.getToolType());
		
        for (OriLine line : cpSta.linesPicked) {
            HistoryItem newLine;
            Segment<PointDouble> s = GeomUtil.getTransformedLine(
                line.start, line.end, m0
								);
            newLine = addNewLine(cp, s.start, s.end,
					line.type());
            hg.add(newLine);
        }
        return hg;
    }
    @Override
    public byte doLongTransition(CreasePattern cp, boolean auxOn, PointDouble p, double nearnessEps) {
        // A long press sets or replaces the reference line and returns FINISHED. A miss returns
        // NO_CHANGE and keeps the previous one.
        OriLine newLine = cp.findLine(auxOn, p, nearnessEps);
        if (newLine == null) {
            return CpTransitionResult.NO_CHANGE;
        }
        getState().tempLinePicked = newLine;
        return CpTransitionResult.FINISHED;
    }
    @Override
    protected HistoryGroup doBatchLineOperation(Context c, CreasePattern cp, Set<OriLine> selectedLines) {
        // Returns an empty group because the selection only changes state. The added lines are
        // mirrored later, when finish runs.
        getState().linesPicked.addAll(selectedLines);
        return new HistoryGroup(this.getToolType());
    }
    @Override
    public boolean hasBatchLineOperation() {
        // Returning true advertises the doBatchLineOperation override above.
        return true;
    }
}
