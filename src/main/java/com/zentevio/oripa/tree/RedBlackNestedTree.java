/*
 * Keeps items in a red-black search tree whose nodes come from the subclass's newNode; an item
 * that compares equal to an existing node goes into that node's nested data instead of becoming a
 * new node. insert descends recursively to place the node, then fixAfterInsert recolors and
 * rotates upward. remove finds the matching node and, unless removeInNested absorbs the item,
 * unlinks it with transplantSubTree and repairs colors with fixAfterDeletion. Rotated nodes and
 * nodes on changed paths are passed to updateNode, and null children count as black leaves
 * throughout.
 */
package com.zentevio.oripa.tree;

/**
 * Red-Black tree (binary search tree) implementation
 */
public abstract class RedBlackNestedTree<T> extends BinaryNestedTree<T> {

    /**
     * Fixes a Red-Black violation after insertion
     *
     * @param inserted The newly inserted node
     */
    private void fixAfterInsert(RedBlackNode inserted) {
        // The loop runs while curNode's parent is red; because the root is kept black, a red
        // parent always has a parent, so ancestor is non-null. The uncle's color picks the case: a
        // red uncle is recolored and the problem moves two levels up, while a black or null uncle
        // is settled by rotations.
        RedBlackNode curNode = inserted, parent, ancestor;
        while (getIsRed(curNode.parent())) {
            parent = curNode.parent();
            ancestor = parent.parent();
            if (parent == ancestor.left()) {
                RedBlackNode uncle = ancestor.right();
                if (getIsBlack(uncle)) {
                    RedBlackNode newSubRoot;
                    // In the inner case a left rotation at parent first produces the outer shape.
                    // Either way, curNode = parent afterwards lands on a node whose parent is
                    // black, which ends the loop.
                    if (curNode == parent.right()) {
                        newSubRoot = parent.right();
                        leftRotate(parent);
                    } else {
                        newSubRoot = parent;
                        parent = curNode;
                    }
                    ancestor.setRed();
                    newSubRoot.setBlack();
                    // After this rotation the black newSubRoot takes ancestor's place with two red
                    // children, so black heights are unchanged.
                    rightRotate(ancestor);
                } else {
                    // Pushing ancestor's black down to both children keeps black heights, but
                    // ancestor may now be red under a red parent, so the next pass checks it.
                    ancestor.setRed();
                    parent.setBlack();
                    uncle.setBlack();
                    parent = ancestor;
                }
            } else {
                RedBlackNode uncle = ancestor.left();
                if (getIsBlack(uncle)) {
                    RedBlackNode newSubRoot;
                    if (curNode == parent.left()) {
                        newSubRoot = parent.left();
                        rightRotate(parent);
                    } else {
                        newSubRoot = parent;
                        parent = curNode;
                    }
                    ancestor.setRed();
                    newSubRoot.setBlack();
                    leftRotate(ancestor);
                } else {
                    ancestor.setRed();
                    parent.setBlack();
                    uncle.setBlack();
                    parent = ancestor;
                }
            }
            curNode = parent;
        }
        // Recoloring can make the root red; blackening it adds one black to every path equally.
        root().setBlack();
    }

    /**
     * "Fixes" a red-black violation after deleting a node
     *
     * @param propagatedParent Representative parent
     *                         (the parent node of the initially removed node)
     * @param child            The child of the removed node,
     *                         possibly null
     */
    private void fixAfterDeletion(RedBlackNode propagatedParent, RedBlackNode child) {
        // child may be null, an empty leaf, so its parent is passed in separately; when child
        // exists, its own parent link is used instead.
        if (child != null) propagatedParent = child.parent();
        // child carries an extra black until it is red or the root. Its sibling is non-null here,
        // because the sibling's path has one more black than the path through child.
        while (propagatedParent != null && getIsBlack(child)) {
            if (child == propagatedParent.left()) {
                RedBlackNode sibling = propagatedParent.right();
                // A red sibling is rotated above propagatedParent so that child gets a black
                // sibling, without changing black heights.
                if (sibling.isRed()) {
                    sibling.setBlack();
                    propagatedParent.setRed();
                    leftRotate(propagatedParent);
                    sibling = propagatedParent.right();
                }
                // When both nephews are black, turning the sibling red takes a black from that
                // side as well, so the shortage moves up one level. If the new child is red, the
                // final setBlack absorbs the shortage.
                if (getIsBlack(sibling.left()) && getIsBlack(sibling.right())) {
                    sibling.setRed();
                    child = propagatedParent;
                    propagatedParent = propagatedParent.parent();
                } else {
                    // When the near nephew is red and the far one black, rotating at the sibling
                    // makes the red nephew the new sibling with a red far child.
                    if (getIsBlack(sibling.right())) {
                        sibling.left().setBlack();
                        sibling.setRed();
                        rightRotate(sibling);
                        sibling = propagatedParent.right();
                    }
                    // Terminal case: after the rotation, the blackened propagatedParent and far
                    // nephew restore both paths. Setting child to the root ends the loop.
                    sibling.setIsBlack(propagatedParent.isBlack());
                    propagatedParent.setBlack();
                    sibling.right().setBlack();
                    leftRotate(propagatedParent);
                    child = root();
                    propagatedParent = null;
                }
            } else {
                // Mirror of the left-child branch, with directions swapped.
                RedBlackNode sibling = propagatedParent.left();
                if (sibling.isRed()) {
                    sibling.setBlack();
                    propagatedParent.setRed();
                    rightRotate(propagatedParent);
                    sibling = propagatedParent.left();
                }
                if (getIsBlack(sibling.left()) && getIsBlack(sibling.right())) {
                    sibling.setRed();
                    child = propagatedParent;
                    propagatedParent = propagatedParent.parent();
                } else {
                    if (getIsBlack(sibling.left())) {
                        sibling.right().setBlack();
                        sibling.setRed();
                        leftRotate(sibling);
                        sibling = propagatedParent.left();
                    }
                    sibling.setIsBlack(propagatedParent.isBlack());
                    propagatedParent.setBlack();
                    sibling.left().setBlack();
                    rightRotate(propagatedParent);
                    child = root();
                    propagatedParent = null;
                }
            }
        }
        if (child != null) child.setBlack();
    }

    /**
     * Replaces oldNode with newNode in the tree
     */
    private void transplantSubTree(RedBlackNode oldNode, RedBlackNode newNode) {
        // Only the parent's link and newNode's parent change; children and updateNode are left to
        // the caller.
        if (oldNode.parent() == null) {
            setRoot(newNode);
        } else if (oldNode == oldNode.parent().left()) {
            oldNode.parent().setLeft(newNode);
        } else {
            oldNode.parent().setRight(newNode);
        }
        if (newNode != null) newNode.setParent(oldNode.parent());
    }

    /**
     * Performs a left rotation,
     * promoting the right child of `node` to the root node of the subtree
     * at `node`.
     */
    private void leftRotate(RedBlackNode node) {
        // Requires a right child. x, with right child y whose left subtree is T2, becomes y's left
        // child and T2 becomes x's right child, which keeps the in-order sequence.
        RedBlackNode _x = node, _y = node.right(), _T2 = _y.left();
        _x.setRight(_T2);
        _y.setLeft(_x);
        // The old parent's link is redirected before x's parent is overwritten below.
        if (_x == root()) {
            setRoot(_y);
        } else if (_x == _x.parent().left()) {
            _x.parent().setLeft(_y);
        } else {
            _x.parent().setRight(_y);
        }
        _y.setParent(_x.parent());
        _x.setParent(_y);
        if (_T2 != null) _T2.setParent(_x);
        // x is refreshed before y because x now sits below y.
        updateNode(_x);
        updateNode(_y);
    }

    /**
     * Performs a right rotation,
     * promoting the left child of `_x` to the root node of the subtree
     * at `_x`.
     */
    private void rightRotate(RedBlackNode node) {
        // Mirror of leftRotate: requires a left child, which is promoted while its right subtree
        // moves under node.
        RedBlackNode _x = node, _y = node.left(), _T2 = _y.right();
        _x.setLeft(_T2);
        _y.setRight(_x);
        if (_x == root()) {
            setRoot(_y);
        } else if (_x == _x.parent().left()) {
            _x.parent().setLeft(_y);
        } else {
            _x.parent().setRight(_y);
        }
        _y.setParent(_x.parent());
        _x.setParent(_y);
        if (_T2 != null) _T2.setParent(_x);
        updateNode(_x);
        updateNode(_y);
    }

    /**
     * Checks if `node` is black, returning true if:
     * * `node` is null
     * * `node` is explicitly black
     */
    private boolean getIsBlack(RedBlackNode node) {
        return node == null || node.isBlack();
    }

    /**
     * Checks if `node` is red, returning true if:
     * * `node` is not null and is red
     */
    private boolean getIsRed(RedBlackNode node) {
        return node != null && node.isRed();
    }

    /**
     * Determines if there is a red black violation in the tree
     *
     * @return True if there is a red-black tree violation
     */
    public boolean hasViolation() {
        return hasViolationRecurse(root()) == 0;
    }

    /**
     * Returns 0 on a violation, and otherwise the black height with each null leaf counted as 1.
     * For example, a black node with two null children gives 1 + 1 = 2. Order is checked only
     * against direct children.
     */
    private int hasViolationRecurse(RedBlackNode node) {
        if (node == null) return 1;
        if (node.isRed() && (getIsRed(node.left()) || getIsRed(node.right()))) {
            System.out.println("red violation");
            return 0;
        } else if ((node.left() != null && node.left().compareTo(node) > 0) ||
                (node.right() != null && node.right().compareTo(node) < 0)) {
            System.out.println("binary tree violation");
            return 0;
        }
        int leftDepth = hasViolationRecurse(node.left());
        int rightDepth = hasViolationRecurse(node.right());
        if (leftDepth == 0 || rightDepth == 0) {
            System.out.println("one or more subtrees invalid: left = " + leftDepth + ", right = " + rightDepth);
            return 0;
        } else if (leftDepth != rightDepth) {
            System.out.println("black violation: left = " + leftDepth + ", right = " + rightDepth);
            return 0;
        } else {
            return leftDepth + (node.isRed() ? 0 : 1);
        }
    }

    @Override
    public RedBlackNode root() {
        return (RedBlackNode) super.root();
    }

    /**
     * Inserts a new item into the tree,
     * or into the nested data of the node that compares equal to it.
     *
     * @param data The item to be inserted
     */
    @Override
    public void insert(T data) {
        // The node is built before the search because insertRecurse compares it with existing
        // nodes.
        RedBlackNode inserted = newNode(data);
        setRoot(insertRecurse(root(), inserted, data));
        fixAfterInsert(inserted);
    }

    /**
     * Returns inserted only for an empty subtree, so the identity check links it just below the
     * last node visited. updateNode then runs bottom-up along the search path.
     */
    private RedBlackNode insertRecurse(RedBlackNode currentNode,
                                       RedBlackNode inserted, T data) {
        if (currentNode == null) return inserted;
        if (inserted.compareTo(currentNode) < 0) {
            if (insertRecurse(currentNode.left(), inserted, data) == inserted) {
                currentNode.setLeft(inserted);
                inserted.setParent(currentNode);
            }
        } else if (inserted.compareTo(currentNode) > 0) {
            if (insertRecurse(currentNode.right(), inserted, data) == inserted) {
                currentNode.setRight(inserted);
                inserted.setParent(currentNode);
            }
        } else {
            insertIntoNested(currentNode, data);
        }
        updateNode(currentNode);
        return currentNode;
    }

    /**
     * Removes a node from the tree
     *
     * @param data The item to be removed
     */
    @Override
    public void remove(T data) {
        // target serves only as a key for compareTo and is never linked into the tree.
        RedBlackNode target = newNode(data);
        removeRecurse(root(), target, data);
    }

    // Finds the node `target` starting from `currentNode`
    // and removes it from the subtree at `currentNode`
    private void removeRecurse(RedBlackNode currentNode, RedBlackNode target,
                               T data) {
        if (currentNode == null) return;
        if (target.compareTo(currentNode) < 0) {
            removeRecurse(currentNode.left(), target, data);
            updateNode(currentNode);
        } else if (target.compareTo(currentNode) > 0) {
            removeRecurse(currentNode.right(), target, data);
            updateNode(currentNode);
        } else {
            // A null item, or removeInNested returning false, means the node itself is unlinked.
            if (data == null || !removeInNested(currentNode, data)) {
                // originalColor records the color of whichever node leaves its position: the
                // removed node if it has at most one child, otherwise the successor.
                boolean originalColor = currentNode.isBlack();
                RedBlackNode reconfiguredParent = currentNode.parent();
                RedBlackNode reconfiguredChild;
                if (currentNode.left() == null) {
                    reconfiguredChild = currentNode.right();
                    transplantSubTree(currentNode, currentNode.right());
                } else if (currentNode.right() == null) {
                    reconfiguredChild = currentNode.left();
                    transplantSubTree(currentNode, currentNode.left());
                } else {
                    // The minimum of the right subtree has no left child, so a single transplant
                    // lifts it out.
                    RedBlackNode successor = (RedBlackNode) getMinNode(currentNode.right());
                    originalColor = successor.isBlack();
                    reconfiguredChild = successor.right();
                    if (successor.parent() == currentNode) {
                        reconfiguredParent = successor;
                    } else {
                        reconfiguredParent = successor.parent();
                        transplantSubTree(successor, successor.right());
                        RedBlackNode curReconfigNode = successor.parent();
                        // Nodes between the successor's old spot and currentNode lost a
                        // descendant, so they are refreshed bottom-up.
                        while (curReconfigNode != currentNode) {
                            updateNode(curReconfigNode);
                            curReconfigNode = curReconfigNode.parent();
                        }
                        successor.setRight(currentNode.right());
                        successor.right().setParent(successor);
                    }
                    transplantSubTree(currentNode, successor);
                    successor.setLeft(currentNode.left());
                    successor.left().setParent(successor);
                    // Taking currentNode's color confines the black-height change to the
                    // successor's old position.
                    successor.setIsBlack(currentNode.isBlack());
                    updateNode(successor);
                }
                // Removing a red node changes no black height, so only black removals need repair.
                if (originalColor) {
                    fixAfterDeletion(reconfiguredParent, reconfiguredChild);
                }
            }
        }
    }

    /**
     * remove also uses this factory to build a search key.
     */
    @Override
    protected abstract RedBlackNode newNode(T value);
}
