/*
 * Holds one current CpStateMachine and forwards every BasicCpStateMachine call to it unchanged, so
 * callers can switch tools by swapping a single reference. The constructor leaves the machine
 * null, so newMachine must be called before resetMachine or any forwarding method, all of which
 * dereference it.
 */
package com.zentevio.oripa.model.statemachine;

import android.content.Context;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.model.history.HistoryGroup;
import com.zentevio.oripa.util.PointDouble;

public class StateMachineManager implements BasicCpStateMachine {
	
    private CpStateMachine currentStateMachine;
    public StateMachineManager() {
        this.currentStateMachine = null;
    }
    public CpStateMachine getCurrentMachine() {
        return currentStateMachine;
    }
    //Resets state machine. 
    public void resetMachine() {
        // getNew on each tool shown builds a new machine of the same class with the same
        // direct-selection flag, so the picks held by the old machine's state are not carried
        // over.
        currentStateMachine = currentStateMachine.getNew();
    }
    /**
     * The previous machine is dropped as it is, and its picks are not copied to the new one.
     */
    public void newMachine(CpStateMachine newMachine) {
        currentStateMachine = newMachine;
    }
	
    @Override
    public boolean getDirectSelectionEnabled() {
        return currentStateMachine.getDirectSelectionEnabled();
    }
    @Override
    public byte getToolType() {
        return currentStateMachine.getToolType();
    }
    @Override
    public CpState getState() {
        return currentStateMachine.getState();
    }
    @Override
    public byte doTransition(CreasePattern cp, boolean auxOn, PointDouble p, double nearnessEps) {
        return currentStateMachine.doTransition(cp, auxOn, p, nearnessEps);
    }
    @Override
    public byte doLongTransition(CreasePattern cp, boolean auxOn, PointDouble p, double nearnessEps) {
        return currentStateMachine.doLongTransition(cp, auxOn, p, nearnessEps);
    }
    @Override
    public boolean hasBatchPointOperation() {
        return currentStateMachine.hasBatchPointOperation();
    }
    @Override
    public boolean hasBatchLineOperation() {
        return currentStateMachine.hasBatchLineOperation();
    }
    @Override
    public HistoryGroup doBatchLineOperation(Context c, CreasePattern cp, OriPoint startCp, OriPoint endCp) {
        return currentStateMachine.doBatchLineOperation(c, cp, startCp, endCp);
    }
    @Override
    public HistoryGroup doBatchPointOperation(Context c, CreasePattern cp, OriPoint startCp, OriPoint endCp) {
        return currentStateMachine.doBatchPointOperation(c, cp, startCp, endCp);
    }
    @Override
    public HistoryGroup finish(Context c, CreasePattern cp) {
        return currentStateMachine.finish(c, cp);
    }
}
