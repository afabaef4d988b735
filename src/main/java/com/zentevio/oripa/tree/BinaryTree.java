/*
 * Holds the root shared by all tree subclasses, offering in-order iteration and min/max lookups.
 * Subclasses replace the root through setRoot and supply updateNode to refresh per-node data after
 * their children change.
 */
package com.zentevio.oripa.tree;

import android.support.annotation.NonNull;

import java.util.Iterator;

/**
 * Define binary tree structure.
 */
public abstract class BinaryTree implements Iterable<BinaryNode> {

    private BinaryNode root = null;

    /**
     * Define common methods for managing root attribute.
     */
    BinaryNode root() {
        return root;
    }

    void setRoot(BinaryNode root) {
        this.root = root;
    }

    /** Common methods. */
    public void clear() {
        root = null;
    }

    public boolean isEmpty() {
        return root == null;
    }

    @NonNull
    @Override
    public Iterator<BinaryNode> iterator() {
        return new BinaryIterator(root);
    }

    /**
     * Base must be non-null; it returns the leftmost node of the subtree.
     */
    protected BinaryNode getMinNode(BinaryNode base) {
        while (base.left() != null) {
            base = base.left();
        }

        return base;
    }

    /**
     * Returns null for an empty subtree, otherwise the rightmost node.
     */
    protected BinaryNode getMaxNode(BinaryNode base) {
        if (base == null) {
            return null;
        }

        while (base.right() != null) {
            base = base.right();
        }

        return base;
    }

    /**
     * Define method to update individual nodes.
     */
    protected abstract void updateNode(BinaryNode node);
}
