/*
 * Minimal LIFO contract that can also be iterated over.
 */
package com.zentevio.oripa.util;

public interface Stack<E> extends Iterable<E> {

    boolean isEmpty();

    E peek();

    E pop();

    void push(E element);

    void clear();
}
