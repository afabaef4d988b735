/*
 * Child links and ordering that the trees use to search, rotate and iterate.
 */
package com.zentevio.oripa.tree;

/**
 * Define binary node structure.
 */
public interface BinaryNode extends Comparable<BinaryNode> {

    BinaryNode left();

    void setLeft(BinaryNode left);

    BinaryNode right();

    void setRight(BinaryNode right);
}
