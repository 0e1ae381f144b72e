package app.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class TreeNodeTest {

    static class Item implements TreeContent {}

    @Test
    public void depthCountsUpToTheRoot() {
        TreeNode<Item> root = new TreeNode<>(new Item());
        TreeNode<Item> child = new TreeNode<>(new Item());
        TreeNode<Item> grandChild = new TreeNode<>(new Item());
        root.addChild(child);
        child.addChild(grandChild);
        assertEquals(0, root.getDepth());
        assertEquals(2, grandChild.getDepth());
    }

    @Test
    public void setChildrenReplacesTheChildrenAndAdoptsThem() {
        TreeNode<Item> root = new TreeNode<>(new Item());
        TreeNode<Item> other = new TreeNode<>(new Item());
        TreeNode<Item> old = new TreeNode<>(new Item());
        TreeNode<Item> a = new TreeNode<>(new Item());
        TreeNode<Item> b = new TreeNode<>(new Item());
        root.addChild(old);
        other.addChild(root);

        root.setChildren(Arrays.asList(a, b));

        assertEquals(Arrays.asList(a, b), root.children);
        assertSame(root, b.parent);
        assertEquals(2, b.getDepth());
    }
}
