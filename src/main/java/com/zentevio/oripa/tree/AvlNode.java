package com.zentevio.oripa.tree;

/**
 * Implement {@link BinaryNode} with AVL tree node.
 * <div>This code suggests an example way to extend {@link BinaryNode}</div>
 */
public abstract class AvlNode implements BinaryNode {

    /**
     * A new node is a leaf of height 0, matching a missing child counted as -1.
     */
    private int height = 0;

    /**
     * Define AVL tree related methods that manage attributes of AVL nodes.
     */
    public int height() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Implement methods to cast left/right nodes as AVL node.
     */
    @Override
    public abstract AvlNode left();

    @Override
    public abstract AvlNode right();
}
