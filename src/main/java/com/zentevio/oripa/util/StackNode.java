/*
 * A linked stack node: a value plus its successor.
 */
package com.zentevio.oripa.util;

public interface StackNode<E> {

    public E value();

    public StackNode<E> next();

    public void setNext(StackNode<E> next);
}
