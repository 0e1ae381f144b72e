package app.tree;

/**
 * 树形结构内容的标识类
 */
public interface TreeContent {
}
