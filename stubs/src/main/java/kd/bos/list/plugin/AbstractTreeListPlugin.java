// Stand-in for the host platform's tree list plug-in base: a list plug-in of a list with a tree
// beside it, told when the tree's toolbar is set up.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {

    public void initTreeToolbar(EventObject e) {
    }

    public TreeListView getTreeListView() {
        return ((ListView) getView()).getTreeListView();
    }
}
