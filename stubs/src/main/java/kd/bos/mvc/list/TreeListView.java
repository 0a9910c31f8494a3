// Stand-in for the host platform's tree beside a list: its root node and its model.
package kd.bos.mvc.list;

import kd.bos.entity.tree.TreeNode;

public class TreeListView {

    private TreeNode root;
    private final TreeListModel treeModel = new TreeListModel();

    /** The root node, or null while the tree has none. */
    public TreeNode getRoot() {
        return root;
    }

    public TreeListModel getTreeModel() {
        return treeModel;
    }
}
