// Stand-in for the gateway framework's node id of this gateway process (a single node): the host
// name and the process id, fixed for the life of the process.
package kd.ebg.egf.common.zookeeper.node;

import java.lang.management.ManagementFactory;

import org.springframework.stereotype.Component;

@Component
public class SingleNodeIDGetter {
    private static final String NODE_ID = ManagementFactory.getRuntimeMXBean().getName();

    public String nodeID() {
        return NODE_ID;
    }
}
