/*
 * Byte codes naming each crease-pattern tool, numbered 0 to 13 without gaps. CpStateMachine stores
 * one at construction, returns it from getToolType and uses it as the type of each HistoryGroup
 * its base batch methods return.
 */
package com.zentevio.oripa.model.statemachine;

public final class CpToolType {
    public static final byte ADD_SEGMENT = 0;
    public static final byte ADD_LINE = 1;
    public static final byte ADD_PERPENDICULAR_BISECTOR = 2;
    public static final byte ADD_ANGLE_BISECTOR = 3;
    public static final byte ADD_TRIANGLE_INCENTER = 4;
    public static final byte ADD_PERPENDICULAR_SEGMENT = 5;
    public static final byte ADD_SYMMETRICAL_SEGMENT = 6;
    public static final byte ADD_LINE_EXTENSION = 7;
    public static final byte ADD_MIRRORED_LINES = 8;
    public static final byte ADD_SEGMENT_BY_VALUE = 9;
    public static final byte CHANGE_LINE = 10;
    public static final byte SELECT_LINE = 11;
    public static final byte DELETE_LINE = 12;
    public static final byte DELETE_VERTEX = 13;

    private CpToolType() {}
}
