/*
 * Byte codes for the step a tool's state machine expects next.
 */
package com.zentevio.oripa.model.statemachine;

final class CpEvent {
    static final byte SET_TEMP_POINT = 0, CONFIRM_POINT = 1, SET_TEMP_LINE = 2, CONFIRM_LINE = 3, FINISH = 4;

    private CpEvent() {}
}
