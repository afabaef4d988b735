/*
 * Holds a tool's current selection. pointsPicked keeps insertion order because it is a
 * LinkedHashSet, linesPicked has no order, and both temp fields start as null.
 */
package com.zentevio.oripa.model.statemachine;

import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class CpState {
    public final Set<OriPoint> pointsPicked = new LinkedHashSet<>();
    public final Set<OriLine> linesPicked = new HashSet<>();
    public OriPoint tempPointPicked = null;
    public OriLine tempLinePicked = null;
}
