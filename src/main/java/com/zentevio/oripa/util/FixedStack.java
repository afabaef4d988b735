/*
 * Bounded stack on a doubly linked list, with head as the top and tail as the oldest entry. push
 * adds at head and, when size has reached maxSize, first drops the tail so the oldest element
 * falls out. pop, peek and iteration start at head, newest first.
 */
package com.zentevio.oripa.util;

import android.support.annotation.NonNull;

import java.util.EmptyStackException;
import java.util.Iterator;

/**
 * A stack of fixed maximum size, after which the oldest element in the stack
 * will rotate out
 */
public class FixedStack<E> implements Stack<E> {
    /**
     * push assumes that a full stack has a tail to drop.
     */
    private final int maxSize;
    private DoubleLinkStackNode<E> head = null;
    private DoubleLinkStackNode<E> tail = null;
    private int size = 0;

    public FixedStack(int maxSize) {
        this.maxSize = maxSize;
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        return new SimpleStackIterator<>(head);
    }

    @Override
    public boolean isEmpty() {
        return head == null;
    }

    @Override
    public E peek() {
        if (isEmpty()) {
            throw new EmptyStackException();
        } else {
            return head.value();
        }
    }

    @Override
    public E pop() {
        if (isEmpty()) {
            throw new EmptyStackException();
        } else {
            E value = head.value();
            head = head.next();
            // tail is not reset when the last element leaves; push resets it, because isEmpty
            // reads only head.
            if (head != null) head.setPrev(null);
            --size;
            return value;
        }
    }

    @Override
    public void push(E e) {
        // Example: with maxSize 3 holding c, b, a (a oldest), pushing d drops a and leaves d, c, b
        // with size 3.
        if (size == maxSize) {
            tail = tail.prev();
            // With room for one element the dropped tail is also the head.
            if (tail == null) head = null; else tail.setNext(null);
            --size;
        }
        DoubleLinkStackNode<E> node = new DoubleLinkStackNode<>(e);
        node.setNext(head);
        // Emptiness is checked before head is replaced, so the first node also becomes the tail.
        if (isEmpty()) {
            tail = node;
        } else {
            head.setPrev(node);
        }
        head = node;
        ++size;
    }

    @Override
    public void clear() {
        head = null;
        tail = null;
        size = 0;
    }

    static class DoubleLinkStackNode<E> implements StackNode<E> {
        private final E value;
        private DoubleLinkStackNode<E> prev = null;
        private DoubleLinkStackNode<E> next = null;

        DoubleLinkStackNode(E value) {
            this.value = value;
        }

        @Override
        public E value() {
            return value;
        }

        @Override
        public DoubleLinkStackNode<E> next() {
            return next;
        }

        @Override
        public void setNext(StackNode<E> next) {
            // Stores by cast, so only DoubleLinkStackNode instances may be passed.
            this.next = (DoubleLinkStackNode<E>) next;
        }

        DoubleLinkStackNode<E> prev() {
            return prev;
        }

        void setPrev(StackNode<E> prev) {
            this.prev = ((DoubleLinkStackNode<E>) prev);
        }
    }
}
