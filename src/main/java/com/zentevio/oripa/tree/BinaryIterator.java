/*
 * Walks a binary tree in order, smallest first, using a stack of nodes whose left side has been
 * visited but which have not yet been returned.
 */
package com.zentevio.oripa.tree;

import com.zentevio.oripa.util.SimpleStack;

import java.util.Iterator;

/**
 * Define common binary iterator.
 *
 * <p>This class is visible only for binary tree.
 */
class BinaryIterator implements Iterator<BinaryNode> {

    private final SimpleStack<BinaryNode> stack = new SimpleStack<>();

    /**
     * Pushes the leftmost path, so the minimum node is on top.
     */
    BinaryIterator(BinaryNode node) {
        while (node != null) {
            stack.push(node);
            node = node.left();
        }
    }

    @Override
    public boolean hasNext() {
        return !stack.isEmpty();
    }

    @Override
    public BinaryNode next() {
        BinaryNode node = stack.pop();

        // After a node is returned, its right subtree's leftmost path is pushed next.
        BinaryNode next = node.right();
        while (next != null) {
            stack.push(next);
            next = next.left();
        }

        return node;
    }
}
