/*
 * Deletes picked lines whose type matches a saved delete-type preference, then lets the crease
 * pattern clean up around the endpoints of removed lines. finish handles a single picked line and
 * doBatchLineOperation a set. Each removed line gets its own HistoryItem listing it in oldLines,
 * and the items returned by cleanStraightLines for the collected endpoints are appended after
 * them. Lines that fail the type filter are skipped with no history entry.
 */
package com.zentevio.oripa.model.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.zentevio.oripa.R;
import com.zentevio.oripa.editor.PaintCpFragment;
import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.model.history.HistoryGroup;
import com.zentevio.oripa.model.history.HistoryItem;
import com.zentevio.oripa.model.statemachine.CpState;
import com.zentevio.oripa.model.statemachine.CpStateMachine;
import com.zentevio.oripa.model.statemachine.CpToolType;
import com.zentevio.oripa.model.statemachine.LineStateMachine;
import com.zentevio.oripa.resource.LineType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DeleteLineSM extends LineStateMachine {
	/**
	 * Maps delete-type menu ids to line types. The "any" id has no entry and is tested before this
	 * map is consulted.
	 */
	private final SparseArray<Byte> prefTypeMap = new SparseArray<>();

	public DeleteLineSM(boolean directSelectionIsActive) {
		super(CpToolType.DELETE_LINE, directSelectionIsActive);
		prefTypeMap.put(R.id.menu_paint_cp_delete_type_mountain, LineType.MOUNTAIN);
		prefTypeMap.put(R.id.menu_paint_cp_delete_type_valley, LineType.VALLEY);
		prefTypeMap.put(R.id.menu_paint_cp_delete_type_flat, LineType.FLAT);
		prefTypeMap.put(R.id.menu_paint_cp_delete_type_boundary, LineType.BOUNDARY);
	}

	@Override
	public CpStateMachine getNew() {
		return new DeleteLineSM(getDirectSelectionEnabled());
	}

	@Override
	public HistoryGroup finish(Context context, CreasePattern target) {
		CpState s = getState();

		OriLine[] lines = (new ArrayList<>(s.linesPicked)).toArray(new OriLine[0]);
		OriLine lineToAction = lines[0];

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Without a saved preference, every line type may be deleted.
		int deleteTypePref = prefs.getInt(PaintCpFragment.PREF_KEY_DELETE_LINE_TYPE, R.id.menu_paint_cp_delete_type_any);

		HistoryGroup addOpGroup = new HistoryGroup(getToolType());

		byte type = lineToAction.type();
		// A mismatched type returns the empty group before anything is removed, so no cleanup runs
		// either.
		if (deleteTypePref != R.id.menu_paint_cp_delete_type_any &&
				type != prefTypeMap.get(deleteTypePref)) {
			return addOpGroup;
		}

		// The line is removed first and its endpoints cleaned afterwards, so cleanStraightLines
		// sees the pattern without this line.
		target.removeLine(lineToAction);
		
		HistoryItem delete = new HistoryItem();
		delete.oldLines.add(lineToAction);

		addOpGroup.add(delete);
		// add os start point and endpoint to delete if these can be deleted
		// also. try to delete it and add to the state history
		Set<OriPoint> points = new HashSet<>();
		points.add(lineToAction.start);
		points.add(lineToAction.end);
		addOpGroup.addAll(target.cleanStraightLines(points));
		
		return addOpGroup;
	}

	@Override
	protected HistoryGroup doBatchLineOperation(Context context, CreasePattern target, Set<OriLine> lines) {
		final HistoryGroup states = new HistoryGroup(getToolType());
		
		// Returning early on an empty set skips reading preferences and calling cleanStraightLines
		// with no points.
		if (lines.isEmpty()) {
			return states;
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int deleteTypePref = prefs.getInt(PaintCpFragment.PREF_KEY_DELETE_LINE_TYPE, R.id.menu_paint_cp_delete_type_any);

		// Endpoints from all removed lines gather in one set. A vertex shared by two deleted lines
		// is passed once, and cleanup runs a single time after every removal.
		Set<OriPoint> pointsToAction = new HashSet<>();

		for (OriLine line : lines) {
			byte type = line.type();
			if (deleteTypePref != R.id.menu_paint_cp_delete_type_any &&
					type != prefTypeMap.get(deleteTypePref)) {
				continue;
			}

			target.removeLine(line);
			
			HistoryItem state = new HistoryItem();
			state.oldLines.add(line);
			states.add(state);
			
			pointsToAction.add(line.start);
			pointsToAction.add(line.end);
		}
		
		// add os lines start point and endpoint to delete if these can be deleted
		// also. try to delete it and add to the state history
		states.addAll(target.cleanStraightLines(pointsToAction));
		
		return states;
	}

	@Override
	public boolean hasBatchLineOperation() {
		return true;
	}
}
