/*
 * Describes one registered application instance as a serializable bean: cluster and app names,
 * host and address, web and monitor ports, a node path, a type, a start time and a valid flag.
 * getNodeInfo builds a key from the address and web port. equals and hashCode compare most
 * descriptive fields but never id or valid, so the same instance registered twice with different
 * ids or validity compares equal.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Objects;

/**
 * InstanceReg
 */
public class InstanceReg implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not part of equals or hashCode, so flipping it leaves an instance equal to its earlier copy
     * and keeps its hash unchanged.
     */
    private boolean valid;
    private LocalDateTime startTime;
    private String type;
    private String clusterName;
    private String appName;
    private String nodePath;
    private int monitorPort;
    private String instanceId;
    private String hostName;
    private String id;
    private String hostIp;
    private String configAppName;
    private String ip;
    private int webPort;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }

    public int getMonitorPort() {
        return monitorPort;
    }

    public void setMonitorPort(int monitorPort) {
        this.monitorPort = monitorPort;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHostIp() {
        return hostIp;
    }

    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }

    public String getConfigAppName() {
        return configAppName;
    }

    public void setConfigAppName(String configAppName) {
        this.configAppName = configAppName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getWebPort() {
        return webPort;
    }

    public void setWebPort(int webPort) {
        this.webPort = webPort;
    }

    /**
     * The key of the node: its address and web port.
     */
    public String getNodeInfo() {
        // Joins ip and webPort with a colon: ip "node-a" and webPort 8080 give "node-a:8080"; a
        // null ip gives "null:8080", and monitorPort is left out, so unequal instances can share
        // this key.
        return ip + ":" + webPort;
    }

    @Override
    public boolean equals(Object o) {
        // Identity shortcut before the field-by-field comparison.
        if (this == o) {
            return true;
        }
        // instanceof also rejects null and accepts subclasses.
        if (!(o instanceof InstanceReg)) {
            return false;
        }
        InstanceReg that = (InstanceReg) o;
        // Compares twelve fields; Objects.equals treats two nulls as equal, and valid and id are
        // ignored.
        return monitorPort == that.monitorPort && webPort == that.webPort
                && Objects.equals(appName, that.appName) && Objects.equals(clusterName, that.clusterName)
                && Objects.equals(hostIp, that.hostIp) && Objects.equals(configAppName, that.configAppName)
                && Objects.equals(hostName, that.hostName) && Objects.equals(instanceId, that.instanceId)
                && Objects.equals(nodePath, that.nodePath) && Objects.equals(ip, that.ip)
                && Objects.equals(startTime, that.startTime) && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        // Hashes nine of the fields that equals compares, leaving out configAppName, nodePath and
        // type; equal objects still get equal hashes because every hashed field is also compared.
        return Objects.hash(appName, clusterName, hostIp, hostName, instanceId, ip, webPort, monitorPort, startTime);
    }
}
