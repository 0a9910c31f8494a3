/*
 * Tracks which server nodes of this application are alive by comparing the live service registry
 * with the instance registrations stored in the database. getServerNodes keeps only registry
 * services whose app name matches the appName system property and caches an InstanceReg per node
 * key. getInValidNodes reconciles the stored rows against that list, saves only changed, newly
 * dead or new nodes, and returns the dead ones. isRestart reads start times from the same cache
 * and fills it first if it is empty.
 */
package kd.ebg.aqap.common.framework.services;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.mservice.ServiceInfoFactory;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.ebg.aqap.common.model.InstanceReg;
import kd.ebg.aqap.common.model.repository.InstanceRegRepository;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EBGNodeService {

    EBGLogger logger = EBGLogger.getInstance().getLogger(EBGNodeService.class);

    /**
     * Keyed by InstanceReg.getNodeInfo(). Entries are added or replaced on each registry read and
     * never removed here, so a node that disappears keeps its last entry.
     */
    private Map<String, InstanceReg> instanceRegsCache = new ConcurrentHashMap<>(16);
    @Autowired
    private InstanceRegRepository instanceRegRepository;

    /**
     * 聚合 Agent server 节点信息
     *
     * @return 节点信息
     */
    private List<String> getServerNodes() {
        List<String> nodeList = new ArrayList<>(1);

        // 增加过滤，过滤掉非本应用名字的节点
        String appName = System.getProperty("appName");

        // 从服务获取节点信息 包含有老版本无用的服务信息，过滤一下
        List<ServiceInfo> serviceInfoList = ServiceInfoFactory.get().getServiceList();

        for (ServiceInfo serviceInfo :
                serviceInfoList) {
            if (!appName.equalsIgnoreCase(serviceInfo.getAppName())) {
                continue;
            }
            InstanceReg instanceReg = new InstanceReg();
            instanceReg.setAppName(serviceInfo.getAppName());
            instanceReg.setClusterName(serviceInfo.getClusterName());
            instanceReg.setHostIp(serviceInfo.getHostIp());
            instanceReg.setConfigAppName(serviceInfo.getConfigAppName());
            instanceReg.setHostName(serviceInfo.getHostName());
            instanceReg.setInstanceId(serviceInfo.getInstanceId());
            instanceReg.setMonitorPort(parseInt(serviceInfo.getMonitorPort()));
            instanceReg.setNodePath(serviceInfo.getNodePath());
            instanceReg.setIp(serviceInfo.getIp());
            instanceReg.setWebPort(parseInt(serviceInfo.getWebPort()));
            instanceReg.setStartTime(parseTime(serviceInfo.getStartTime()));
            instanceReg.setValid(true);
            instanceReg.setType("ebg");
            // The same node key indexes the cache and the returned list, which lets
            // getInValidNodes look up the cached registration for any running node.
            String nodeId = instanceReg.getNodeInfo();
            instanceRegsCache.put(nodeId, instanceReg);
            nodeList.add(nodeId);
        }
        return nodeList;
    }

    /**
     * string transfer to integer, 0 when empty or invalid
     */
    private int parseInt(String str) {
        // A port of "8080" becomes 8080, while null, "" or "n/a" give 0 instead of failing the
        // whole registry read.
        if (StringUtils.isNotEmpty(str)) {
            try {
                return Integer.parseInt(str);
            } catch (Throwable t) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * string transfer to time, now when empty or invalid
     */
    private LocalDateTime parseTime(String timeString) {
        LocalDateTime time = LocalDateTime.now();
        if (StringUtils.isNotEmpty(timeString)) {
            try {
                // Only the yyyy-MM-dd HH:mm:ss layout is accepted. Any other layout is logged as a
                // monitor error, and the start time stays at the current time.
                time = LocalDateTime.parse(timeString, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            } catch (Throwable t) {
                logger.monitorError("string transfer to time error", t);
            }
        }
        return time;
    }

    /**
     * invalid agent server node
     *
     * @return 已失效的节点
     */
    public List<String> getInValidNodes() {
        instanceRegRepository.clearHistory();
        List<String> nonExistences = new ArrayList<>(1);
        List<String> runningInstances = getServerNodes();
        List<InstanceReg> instanceRegs = instanceRegRepository.findAll();
        List<InstanceReg> updateInstanceRegs = new ArrayList<>(1);
        for (InstanceReg instanceReg : instanceRegs) {
            String node = instanceReg.getNodeInfo();
            boolean isValid = instanceReg.isValid();
            // Only a change from valid to invalid is written back. A row that was already invalid
            // is reported again in the result but not saved.
            instanceReg.setValid(runningInstances.contains(node));
            if (!instanceReg.isValid()) {
                if (isValid) {
                    updateInstanceRegs.add(instanceReg);
                }
                nonExistences.add(node);
                continue;
            }

            // 如果不相等，更新集群名称等节点信息
            // 全等，不更新，减少数据库IO
            if (!instanceReg.equals(instanceRegsCache.get(node))) {
                instanceReg.setClusterName(instanceRegsCache.get(node).getClusterName());
                instanceReg.setAppName(instanceRegsCache.get(node).getAppName());
                instanceReg.setNodePath(instanceRegsCache.get(node).getNodePath());
                instanceReg.setMonitorPort(instanceRegsCache.get(node).getMonitorPort());
                instanceReg.setStartTime(instanceRegsCache.get(node).getStartTime());
                instanceReg.setInstanceId(instanceRegsCache.get(node).getInstanceId());
                instanceReg.setHostName(instanceRegsCache.get(node).getHostName());
                updateInstanceRegs.add(instanceReg);
            }
            // Removing matched nodes leaves in runningInstances only nodes with no stored row, and
            // these are inserted below. A second stored row with the same node key no longer finds
            // it in the list and is marked invalid.
            runningInstances.remove(node);
        }
        // 将查询库中没有的数据，添加如库中
        for (String node : runningInstances) {
            updateInstanceRegs.add(instanceRegsCache.get(node));
        }
        instanceRegRepository.save(updateInstanceRegs);
        return nonExistences;
    }

    /**
     * 判断节点是否重启过
     *
     * @param node
     * @param recTime
     * @return
     */
    public boolean isRestart(String node, LocalDateTime recTime) {
        // An empty cache means no registry read has happened yet, so one full reconciliation,
        // including its database writes, runs first.
        if (instanceRegsCache.isEmpty()) {
            getInValidNodes();
        }
        if (instanceRegsCache.containsKey(node)) {
            InstanceReg instanceReg = instanceRegsCache.get(node);
            // A null receive time never counts as a restart. Otherwise, a time of 10:00 against a
            // node start of 10:05 means the node restarted after the time was recorded. A node
            // absent from the cache is treated as restarted.
            return recTime != null && recTime.isBefore(instanceReg.getStartTime());
        }
        return true;
    }
}
