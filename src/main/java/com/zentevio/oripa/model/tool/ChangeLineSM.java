/*
 * Changes the type of picked crease lines according to two saved preferences, a source filter and
 * a target type, both stored as menu item ids. finish handles one picked line and
 * doBatchLineOperation handles a set. Both pass each line through prepareChangeSingleLine, which
 * skips lines that fail the filter and resolves the target with getToType. Otherwise it records
 * the old and new type, then sets the new type on the line itself. A skipped line still yields an
 * empty HistoryItem.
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
import com.zentevio.oripa.model.history.HistoryGroup;
import com.zentevio.oripa.model.history.HistoryItem;
import com.zentevio.oripa.model.history.HistoryTypeChange;
import com.zentevio.oripa.model.statemachine.CpState;
import com.zentevio.oripa.model.statemachine.CpStateMachine;
import com.zentevio.oripa.model.statemachine.CpToolType;
import com.zentevio.oripa.model.statemachine.LineStateMachine;
import com.zentevio.oripa.resource.LineType;

import java.util.ArrayList;
import java.util.Set;

public class ChangeLineSM extends LineStateMachine {
	/**
	 * Maps each "from" menu id to the line type it filters on. The "from any" id is not a key and
	 * is checked explicitly in prepareChangeSingleLine.
	 */
	private final SparseArray<Byte> prefFromTypeMap = new SparseArray<>();
	/**
	 * Maps fixed target menu ids to line types. The flip id has no entry and is resolved per line
	 * in getToType.
	 */
	private final SparseArray<Byte> prefToTypeMap = new SparseArray<>();

	public ChangeLineSM(boolean directSelectionIsActive) {
		super(CpToolType.CHANGE_LINE, directSelectionIsActive);
		prefFromTypeMap.put(R.id.menu_paint_cp_change_type_from_mountain, LineType.MOUNTAIN);
		prefFromTypeMap.put(R.id.menu_paint_cp_change_type_from_valley, LineType.VALLEY);
		prefFromTypeMap.put(R.id.menu_paint_cp_change_type_from_flat, LineType.FLAT);
		prefFromTypeMap.put(R.id.menu_paint_cp_change_type_from_boundary, LineType.BOUNDARY);

		prefToTypeMap.put(R.id.menu_paint_cp_change_type_to_mountain, LineType.MOUNTAIN);
		prefToTypeMap.put(R.id.menu_paint_cp_change_type_to_valley, LineType.VALLEY);
		prefToTypeMap.put(R.id.menu_paint_cp_change_type_to_flat, LineType.FLAT);
		prefToTypeMap.put(R.id.menu_paint_cp_change_type_to_boundary, LineType.BOUNDARY);
	}

	@Override
	public CpStateMachine getNew() {
		return new ChangeLineSM(getDirectSelectionEnabled());
	}

	@Override
	public HistoryGroup finish(Context context, CreasePattern target) {
		CpState s = getState();

		// linesPicked is copied into a list and its first element taken, so with several picked
		// lines the one used depends on the set's iteration order.
		OriLine[] lines = (new ArrayList<>(s.linesPicked)).toArray(new OriLine[0]);
		OriLine lineToAction = lines[0];

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Missing preferences default to matching any type and converting to mountain.
		int fromTypePref = prefs.getInt(PaintCpFragment.PREF_KEY_CHANGE_LINE_TYPE_FROM, R.id.menu_paint_cp_change_type_from_any);
		int toTypePref = prefs.getInt(PaintCpFragment.PREF_KEY_CHANGE_LINE_TYPE_TO, R.id.menu_paint_cp_change_type_to_mountain);

		HistoryItem state = prepareChangeSingleLine(fromTypePref, toTypePref, lineToAction);

		HistoryGroup addOpGroup = new HistoryGroup(getToolType());
		addOpGroup.add(state);

		return addOpGroup;
	}
	
	/**
	 * A fixed target from the map takes priority. The flip option only swaps MOUNTAIN and VALLEY;
	 * any other line type under flip, or an unmapped id, yields UNDEFINED.
	 */
	private byte getToType(int toTypePref, byte lineType) {
		Byte valueFromMap = prefToTypeMap.get(toTypePref);
		if (valueFromMap != null) {
			return valueFromMap;
		}
		
		// R.id.menu_paint_cp_change_type_to_flip handling.
		if (toTypePref == R.id.menu_paint_cp_change_type_to_flip) {
			if (lineType == LineType.MOUNTAIN) {
				return LineType.VALLEY;
			} else if (lineType == LineType.VALLEY) {
				return LineType.MOUNTAIN;
			}
		}
		
		// UNDEFINED means no change.
		return LineType.UNDEFINED;
	}

	private HistoryItem prepareChangeSingleLine(int fromTypePref, int toTypePref, OriLine lineToAction) {
		byte lineType = lineToAction.type();
		// Unless the filter is "any", a line whose type differs from the mapped filter type
		// returns an empty item and is left unchanged.
		if (fromTypePref != R.id.menu_paint_cp_change_type_from_any &&
				lineType != prefFromTypeMap.get(fromTypePref)) {
			return new HistoryItem();
		}

		// Example: with filter any and target flip, a VALLEY line gives MOUNTAIN, while a FLAT
		// line gives UNDEFINED and returns below.
		byte toType = getToType(toTypePref, lineType);
		// Returns an empty item when there is nothing to do (UNDEFINED) or when the line already
		// has the target type, so no no-op change is recorded.
		if (toType == LineType.UNDEFINED || lineType == toType) {
			return new HistoryItem();
		}

		return changeSingleLine(lineType, toType, lineToAction);
	}

	private HistoryItem changeSingleLine(byte fromType, byte toType, OriLine lineToAction) {
		// The change is recorded with the line's current type before setType runs. The line object
		// is mutated in place; target is not touched.
		HistoryItem state = new HistoryItem();
		state.changeLines.add(new HistoryTypeChange(lineToAction, fromType, toType));
		lineToAction.setType(toType);

		return state;
	}

	@Override
	protected HistoryGroup doBatchLineOperation(Context context, CreasePattern target, Set<OriLine> lines) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int fromTypePref = prefs.getInt(PaintCpFragment.PREF_KEY_CHANGE_LINE_TYPE_FROM, R.id.menu_paint_cp_change_type_from_any);
		int toTypePref = prefs.getInt(PaintCpFragment.PREF_KEY_CHANGE_LINE_TYPE_TO, R.id.menu_paint_cp_change_type_to_mountain);

		// Every line in the set adds one item to the group, including the empty items of skipped
		// lines.
		final HistoryGroup states = new HistoryGroup(getToolType());

		for (OriLine line : lines) {
			states.add(prepareChangeSingleLine(fromTypePref, toTypePref, line));
		}

		return states;
	}

	@Override
	public boolean hasBatchLineOperation() {
		return true;
	}
}
