// Stand-in for the gateway framework's cluster coordinator: a single node, whose node tree (for
// example the front-end machine locks) is kept in memory.
package kd.ebg.egf.common.zookeeper.cluster;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class ClusterManager {
    private static final Set<String> NODES = ConcurrentHashMap.newKeySet();

    /**
     * Creates the node; false when it already exists.
     */
    public boolean createNode(String path) {
        return NODES.add(path);
    }

    public boolean isExistedNode(String path) {
        return NODES.contains(path);
    }

    public boolean deleteNode(String path) {
        return NODES.remove(path);
    }
}
