// Stand-in for the host platform's tree control: its state (the focused node) and the nodes
// updated on it, which are recorded in the view.
package kd.bos.form.control;

import java.util.Collections;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {

    private final TreeState treeState = new TreeState();

    public TreeState getTreeState() {
        return treeState;
    }

    public void updateNode(TreeNode node) {
        append("updatedNodes", Collections.singletonList(node));
    }

    /** The state of a tree: the node that has the focus, as its properties (id, text, ...). */
    public static class TreeState {

        private Map<String, Object> focusNode;

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }

        public void setFocusNode(Map<String, Object> focusNode) {
            this.focusNode = focusNode;
        }
    }
}
