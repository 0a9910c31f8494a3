// Stand-in for the host platform's service registry: this process is the only node, described from
// its system properties ("appName", "clusterName", "configAppName", "webPort", "monitorPort") and host.
package kd.bos.mservice;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.mservice.monitor.ServiceInfo;

public class ServiceInfoFactory {

    private static final ServiceInfoFactory INSTANCE = new ServiceInfoFactory();

    public static ServiceInfoFactory get() {
        return INSTANCE;
    }

    public List<ServiceInfo> getServiceList() {
        ServiceInfo info = new ServiceInfo();
        info.setAppName(System.getProperty("appName"));
        info.setClusterName(System.getProperty("clusterName"));
        info.setConfigAppName(System.getProperty("configAppName", System.getProperty("appName")));
        info.setWebPort(System.getProperty("webPort"));
        info.setMonitorPort(System.getProperty("monitorPort"));
        try {
            InetAddress host = InetAddress.getLocalHost();
            info.setHostName(host.getHostName());
            info.setHostIp(host.getHostAddress());
            info.setIp(host.getHostAddress());
        } catch (UnknownHostException e) {
            info.setHostName("localhost");
            info.setHostIp("127.0.0.1");
            info.setIp("127.0.0.1");
        }
        String process = ManagementFactory.getRuntimeMXBean().getName();
        info.setInstanceId(process);
        info.setNodePath("/" + info.getAppName() + "/" + process);
        info.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(ManagementFactory.getRuntimeMXBean().getStartTime())));
        List<ServiceInfo> list = new ArrayList<>(1);
        list.add(info);
        return list;
    }
}
