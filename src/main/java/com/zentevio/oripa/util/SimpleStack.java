/*
 * Singly linked stack: push links a new node in front of head, pop and peek read head, and
 * iteration starts at head, so elements come out newest first. clear only drops the head
 * reference.
 */
package com.zentevio.oripa.util;

import android.support.annotation.NonNull;

import java.util.EmptyStackException;
import java.util.Iterator;

/**
 * A simple implementation of <code>Stack</code> that contains some basic
 * stack operation.
 */
public class SimpleStack<E> implements Stack<E> {

    static class SimpleStackNode<E> implements StackNode<E> {

        private final E value;

        private SimpleStackNode<E> next = null;

        SimpleStackNode(E value) {
            this.value = value;
        }

        @Override
        public E value() {
            return value;
        }

        @Override
        public SimpleStackNode<E> next() {
            return next;
        }

        @Override
        public void setNext(StackNode<E> next) {
            // Only SimpleStackNode values or null may be passed; any other StackNode type fails
            // this cast.
            this.next = (SimpleStackNode<E>)next;
        }
    }

    private SimpleStackNode<E> head = null;

    @Override
    @NonNull
    public Iterator<E> iterator() {
        return new SimpleStackIterator<>(head);
    }

    @Override
    public boolean isEmpty() {
        return head == null;
    }

    @Override
    public E peek() {
        // Both peek and pop throw EmptyStackException on an empty stack instead of returning null,
        // so callers check isEmpty first.
        if (isEmpty()) {
            throw new EmptyStackException();
        }
        return head.value();
    }

    @Override
    public E pop() {
        if (isEmpty()) {
            throw new EmptyStackException();
        }

        E e = head.value();
        head = head.next();
        return e;
    }

    @Override
    public void push(E element) {
        SimpleStackNode<E> node = new SimpleStackNode<>(element);
        // Linking to the old head before replacing it keeps the rest of the chain reachable.
        node.setNext(head);
        head = node;
    }

    @Override
    public void clear() {
        head = null;
    }
}
