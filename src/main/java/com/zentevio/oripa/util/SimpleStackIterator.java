package com.zentevio.oripa.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a chain of stack nodes from the given head, newest element first.
 */
class SimpleStackIterator<E> implements Iterator<E> {
    private StackNode<E> node;

    SimpleStackIterator(StackNode<E> head) {
        this.node = head;
    }

    @Override
    public boolean hasNext() {
        return node != null;
    }

    @Override
    public E next() {
        if (node == null) {
            throw new NoSuchElementException();
        }
        E value = node.value();
        node = node.next();
        return value;
    }
}
