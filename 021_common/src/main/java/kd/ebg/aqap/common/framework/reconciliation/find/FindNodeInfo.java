/*
 * Carries a node name and value together with a start and an end index, each set separately. The
 * indexes are boxed Integers, so an index that was never set reads as null rather than zero, and
 * unboxing it into an int throws NullPointerException.
 */
package kd.ebg.aqap.common.framework.reconciliation.find;

import java.io.Serializable;

/**
 * FindNodeInfo
 */
public class FindNodeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer startIndex;
    private Integer endIndex;
    private String nodeValue;
    private String nodeName;

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public Integer getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(Integer endIndex) {
        this.endIndex = endIndex;
    }

    public String getNodeValue() {
        return nodeValue;
    }

    public void setNodeValue(String nodeValue) {
        this.nodeValue = nodeValue;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
}
