/*
 * Node contract for the red-black tree: links narrowed to RedBlackNode so rotations and recoloring
 * need no casts, plus color accessors.
 */
package com.zentevio.oripa.tree;

public interface RedBlackNode extends BinaryNode{

    public RedBlackNode left();

    public RedBlackNode right();

    public RedBlackNode parent();

    public boolean isRed();

    public boolean isBlack();

    public void setBlack();

    public void setRed();

    public void setIsBlack(boolean isBlack);

    public void setParent(RedBlackNode parent);

}
