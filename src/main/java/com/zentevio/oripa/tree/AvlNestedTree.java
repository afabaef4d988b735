/*
 * Keeps a self-balancing binary search tree in which each node holds a nested collection of items
 * that compare equal. An item is wrapped by newNode into a probe node that is compared against
 * tree nodes: on a match the item goes into, or comes out of, that node's nested collection;
 * otherwise insert links the probe in as a new node. After each structural change, the recursion
 * unwinds, recomputing heights with updateNode and restoring balance with rotations.
 */
package com.zentevio.oripa.tree;

/**
 * Implement {@link BinaryNestedTree} with AVL tree structure.
 * <div>This code suggests an example way to extend {@link BinaryNestedTree}</div>
 */
public abstract class AvlNestedTree<T> extends BinaryNestedTree<T> {

    /**
     * The balance factor is the left height minus the right height. A node is left-heavy above 1
     * and right-heavy below -1. A child leaning the same way, or balanced, needs a single rotation;
     * otherwise a double rotation is used.
     */
    private AvlNode balance(AvlNode node) {
        // Example: inserting 1, 2 and 3 in order leaves 1 with factor -1 - 1 = -2 and its right
        // child with -1, so one left rotation makes 2 the root.
        int balance = getBalanceFactor(node);
        if (balance > 1 && getBalanceFactor(node.left()) >= 0) {
            return rightRotate(node);
        } else if (balance < -1 && getBalanceFactor(node.right()) <= 0) {
            return leftRotate(node);
        } else if (balance > 1 && getBalanceFactor(node.left()) < 0) {
            node.setLeft(leftRotate(node.left()));
            return rightRotate(node);
        } else if (balance < -1 && getBalanceFactor(node.right()) > 0) {
            node.setRight(rightRotate(node.right()));
            return leftRotate(node);
        }

        return node;
    }

    private AvlNode leftRotate(AvlNode node) {
        AvlNode right = node.right();

        // The pivot's inner subtree moves across to the old parent, which keeps in-order order
        // intact.
        node.setRight(right.left());
        right.setLeft(node);

        // The lowered node is updated first, since the new subtree top's height is computed from
        // it.
        updateNode(node);
        updateNode(right);

        return right;
    }

    private AvlNode rightRotate(AvlNode node) {
        AvlNode left = node.left();

        node.setLeft(left.right());
        left.setRight(node);

        updateNode(node);
        updateNode(left);

        return left;
    }

    @Override
    protected void updateNode(BinaryNode node) {
        // Null children can be passed in, and there is no height to set for them.
        if (node == null) {
            return;
        }

        updateHeight((AvlNode) node);
    }

    private void updateHeight(AvlNode node) {
        node.setHeight(Math.max(getHeight(node.left()), getHeight(node.right())) + 1);
    }

    private int getHeight(AvlNode node) {
        // A missing child counts as -1, so a new leaf gets height 0, matching AvlNode's initial
        // value.
        return node == null ? -1 : node.height();
    }

    private int getBalanceFactor(AvlNode node) {
        return node == null ? 0 : getHeight(node.left()) - getHeight(node.right());
    }

    /**
     * Implement method to cast root as AVL node.
     *
     * @return root of the tree in AVL node type
     */
    @Override
    public AvlNode root() {
        return (AvlNode) super.root();
    }

    @Override
    protected abstract AvlNode newNode(T nestedItem);

    /**
     * Override other methods from binary tree.
     */
    @Override
    public void insert(T nestedItem) {
        // The probe node from newNode is only linked into the tree if no node compares equal to
        // it.
        setRoot(insertRecurse(root(), newNode(nestedItem), nestedItem));
    }

    private AvlNode insertRecurse(AvlNode node, AvlNode target, T nestedItem) {
        if (node == null) {
            return target;
        }

        if (target.compareTo(node) < 0) {
            node.setLeft(insertRecurse(node.left(), target, nestedItem));
        } else if (target.compareTo(node) > 0) {
            node.setRight(insertRecurse(node.right(), target, nestedItem));
        } else {
            // An equal node already exists, so the tree's shape is unchanged and no rebalancing is
            // needed.
            insertIntoNested(node, nestedItem);
            return node;
        }

        updateNode(node);

        return balance(node);
    }

    @Override
    public void remove(T nestedItem) {
        setRoot(removeRecurse(root(), newNode(nestedItem), nestedItem));
    }

    private AvlNode removeRecurse(AvlNode node, AvlNode target, T nestedItem) {
        if (node == null) {
            return null;
        }

        if (target.compareTo(node) < 0) {
            node.setLeft(removeRecurse(node.left(), target, nestedItem));
        } else if (target.compareTo(node) > 0) {
            node.setRight(removeRecurse(node.right(), target, nestedItem));
        } else if (nestedItem == null || !removeInNested(node, nestedItem)) {
            if (node.left() == null && node.right() == null) {
                return null;
            } else if (node.left() == null) {
                return node.right();
            } else if (node.right() == null) {
                return node.left();
            }

            // Replaces the removed node with the smallest node of its right subtree, which keeps
            // the search order.
            AvlNode next = (AvlNode) getMinNode(node.right());
            // This must run before setLeft: when the recursion reaches next, its left child is
            // still null, so it is replaced by its right child.
            next.setRight(removeRecurse(node.right(), next, null));
            next.setLeft(node.left());

            node = next;
        } else {
            // The item was removed from the nested collection, so the node stays and its heights
            // are unchanged.
            return node;
        }

        updateNode(node);

        return balance(node);
    }
}
