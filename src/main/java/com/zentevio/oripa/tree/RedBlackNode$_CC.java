package com.zentevio.oripa.tree;

public final class RedBlackNode$_CC {
    /**
     * Forwards to the node's own `left()` and `right()`, returned as `BinaryNode`.
     */
    public static BinaryNode $default$left(RedBlackNode $this) {
        return $this.left();
    }

    public static BinaryNode $default$right(RedBlackNode $this) {
        return $this.right();
    }
}
