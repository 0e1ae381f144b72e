/*
 * Node of a generic tree, holding content, a parent link, a children list, an expanded flag and a
 * cached depth. addChild and setChildren set each child's parent to this node, and getDepth
 * recomputes depth by walking up the parent links.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形结构节点内容类
 */
public class TreeNode<T extends TreeContent> implements Cloneable {

    public TreeNode<T> parent;

    public T content;

    public List<TreeNode<T>> children;

    public boolean expanded;

    /**
     * Stays -1 until getDepth is called, and is refreshed on every call.
     */
    public int depth = -1;

    public TreeNode(T data) {
        content = data;
        children = new ArrayList<>();
    }

    public TreeNode<T> addChild(TreeNode<T> child) {
        if (children == null)
            children = new ArrayList<>();
        children.add(child);
        child.parent = this;
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public TreeNode<T> clone() throws CloneNotSupportedException {
        super.clone();
        // The copy shares content, the children list and the parent with this node; depth is not
        // copied and stays -1.
        TreeNode newNode = new TreeNode<>(content);
        newNode.expanded = this.expanded;
        newNode.children = this.children;
        newNode.parent = this.parent;
        return newNode;
    }

    public boolean toggleExpanded() {
        return expanded = !expanded;
    }

    public int getDepth() {
        // A root gives 0 and a grandchild of the root gives 2, found by recursion up the parent
        // chain.
        depth = parent == null ? 0 : parent.getDepth() + 1;
        return depth;
    }

    public boolean isLeaf() {
        return children == null || children.isEmpty();
    }

    public void expand() {
        if (!expanded)
            expanded = true;
    }

    public void setChildren(List<TreeNode<T>> children) {
        // Each child is re-added through addChild so its parent link points to this node.
        this.children.clear();
        for (TreeNode<T> child : children)
            this.addChild(child);
    }

    @Override
    public String toString() {
        // The parent is printed by its content rather than by the node itself, so printing does
        // not recurse back up through the parent.
        return new StringBuilder("TreeNode{")
                .append("content=").append(content.toString()).append(", ")
                .append("parent=").append(parent == null ? "null" : parent.content.toString()).append(", ")
                .append("childList=").append(children == null ? "null" : children).append(", ")
                .append("isExpand=").append(expanded).append('}')
                .toString();
    }

}
