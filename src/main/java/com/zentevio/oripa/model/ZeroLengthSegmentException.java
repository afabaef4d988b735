/*
 * Unchecked exception that carries no message or cause, so callers can throw it without declaring
 * it.
 */
package com.zentevio.oripa.model;

public class ZeroLengthSegmentException extends RuntimeException {
    public ZeroLengthSegmentException(){
        super();
    }
}
