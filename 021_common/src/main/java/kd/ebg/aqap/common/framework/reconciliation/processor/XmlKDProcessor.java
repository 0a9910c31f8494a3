/*
 * Collects the inner text of every element whose chain of open ancestors spells nodePath, using a
 * character scan instead of an XML parser. At an opening tag, an element whose name is in the path
 * is pushed on a stack with the index just past '>'. At a closing tag that names the stack top,
 * isMatch compares the whole stack with the path. On a match, the text between the opening tag and
 * the '<' of the closing tag becomes the value, nested markup included; otherwise the element is
 * simply popped.
 */
package kd.ebg.aqap.common.framework.reconciliation.processor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import kd.ebg.aqap.common.framework.reconciliation.AbstractKDProcessor;
import kd.ebg.aqap.common.framework.reconciliation.find.FindNodeInfo;
import kd.ebg.egf.common.utils.string.StringUtils;

public class XmlKDProcessor extends AbstractKDProcessor {
    @Override
    public List<FindNodeInfo> handle(String content, String nodePath) {
        Stack<FindNodeInfo> nodeInfoStack = new Stack<>();
        List<FindNodeInfo> nodeInfoList = new ArrayList<>(16);
        // Serves as a set of path segment names. An element whose name is not a segment is never
        // stacked, so tags outside the path leave the stack unchanged.
        Map<String, String> nodePathMap = new LinkedHashMap<>(16);
        if (StringUtils.isNotEmpty(nodePath)) {
            if (nodePath.startsWith("/")) {
                nodePath = nodePath.substring(1);
            }
            String[] nodes = nodePath.split("/");
            for (String node: nodes) {
                nodePathMap.put(node, node);
            }
            int j = -1;
            for (int i = j + 1; i < content.length(); ++i) {
                // Skips closing tags and declarations that begin with "<?".
                if (content.charAt(i) == '<' && i < content.length() - 1 && content.charAt(i + 1) != '/' && content.charAt(i + 1) != '?') {
                    for (j = i + 1;  j < content.length(); ++j){
                        if (content.charAt(j) == '>') {
                            String tempNodeName = getTempNodeName(content.substring(i + 1, j));
                            // A self-closing tag, whose last character before '>' is '/', has no
                            // content and is not stacked. This name lookup is case-sensitive.
                            if (nodePathMap.containsKey(tempNodeName) && content.charAt(j - 1) != '/'){
                                FindNodeInfo nodeInfo = new FindNodeInfo();
                                nodeInfo.setNodeName(tempNodeName);
                                // The content starts right after the '>' of the opening tag.
                                nodeInfo.setStartIndex(j + 1);
                                nodeInfoStack.push(nodeInfo);
                            }
                            break;
                        }
                    }
                } else if(content.charAt(i) == '<'&& i < content.length() - 1 && content.charAt(i + 1) == '/'){
                    for (j = i + 1;  j < content.length(); ++j){
                        if (content.charAt(j) == '>') {
                            String tempNodeName = getTempNodeName(content.substring(i + 2, j));
                            // The closing name is compared, case-insensitively, with the stack top
                            // only. A closing tag for an element that was never stacked leaves the
                            // stack alone.
                            if (!nodeInfoStack.isEmpty() && nodeInfoStack.peek().getNodeName().equalsIgnoreCase(tempNodeName)) {
                                // Example: path "/root/acct/bal" over
                                // "<root><acct><bal>12</bal></acct></root>" gives one entry with
                                // the value "12". At "</acct>" the stack spells "root/acct", so
                                // that element is only popped.
                                if (isMatch(nodeInfoStack, nodePath)) {
                                    FindNodeInfo nodeInfo = nodeInfoStack.pop();
                                    nodeInfo.setEndIndex(i);
                                    String value = content.substring(nodeInfo.getStartIndex(), nodeInfo.getEndIndex());
                                    nodeInfo.setNodeValue(value);
                                    nodeInfoList.add(nodeInfo);
                                    break;
                                }else{
                                    nodeInfoStack.pop();
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        return nodeInfoList;
    }

    /**
     * Joins the stacked names from bottom to top with '/' and requires exact, case-sensitive
     * equality with pattern.
     */
    private boolean isMatch(Stack<FindNodeInfo> stack, String pattern){
        StringBuilder sb = new StringBuilder();
        Iterator<FindNodeInfo> infoIterator = stack.iterator();
        while (infoIterator.hasNext()){
            sb.append(infoIterator.next().getNodeName()).append('/');
        }
        String compareStr = sb.toString();
        if (compareStr.endsWith("/")){
            compareStr = compareStr.substring(0, compareStr.length() - 1);
        }
        return pattern.equals(compareStr);
    }

    /**
     * Cuts the tag text at the first space so that attributes are ignored; "acct id=\"1\"" becomes
     * "acct".
     */
    private String getTempNodeName(String tempNodeName){
        int index = tempNodeName.indexOf(" ");
        if (index != -1){
            tempNodeName = tempNodeName.substring(0, index);
        }
        return tempNodeName;
    }
}
