/*
 * Pulls the string values of one key path out of JSON text with a single character scan instead of
 * a parser. Keys that are segments of nodePath go on a stack together with the brace depth at
 * which they appeared. match compares the stacked names, joined by '/', with the path. A full
 * match records the quoted text after that key, and closing braces or brackets drop keys whose
 * object has ended. Only quoted values are read, and each occurrence of the path adds one entry.
 */
package kd.ebg.aqap.common.framework.reconciliation.processor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import kd.ebg.aqap.common.framework.reconciliation.AbstractKDProcessor;
import kd.ebg.aqap.common.framework.reconciliation.find.FindNodeInfo;
import kd.ebg.egf.common.utils.string.StringUtils;

public class JsonKDProcessor extends AbstractKDProcessor {

    /**
     * Result of match when the stacked key names spell the whole path, so the key's value is read.
     */
    public final static int FULL_MATCH =  2;

    /**
     * Result when the stacked names are a textual prefix of the path, so the key stays stacked and
     * waits for deeper keys.
     */
    public final static int SIMILAR_MATCH = 1;

    /**
     * Result when the names are neither the path nor a prefix of it, so the key is popped at once.
     */
    public final static int NOT_MATCH = 0;
    @Override
    public List<FindNodeInfo> handle(String content, String nodePath) {
        Stack<FindNodeInfo> nodeInfoStack = new Stack<>();
        List<FindNodeInfo> nodeInfoList = new ArrayList<>(16);
        if (StringUtils.isNotEmpty(nodePath)) {
            // A leading slash is dropped, so "/data/amount" and "data/amount" behave the same.
            if (nodePath.startsWith("/")) {
                nodePath = nodePath.substring(1);
            }
            // depth counts the open braces and brackets. keyDepths runs in parallel with
            // nodeInfoStack and holds one depth for each stacked key.
            int depth = 0;
            Stack<Integer> keyDepths = new Stack<>();
            int j = -1;
            for (int i = j + 1; i < content.length(); ++i) {
                // A closing brace or bracket ends the value of each tracked key at that depth or
                // deeper.
                if (content.charAt(i) == '{' || content.charAt(i) == '[') {
                    ++depth;
                } else if (content.charAt(i) == '}' || content.charAt(i) == ']') {
                    --depth;
                    while (!keyDepths.isEmpty() && keyDepths.peek() >= depth) {
                        keyDepths.pop();
                        nodeInfoStack.pop();
                    }
                }
                // Requiring that the quote is not followed by ':' skips the closing quote of a
                // key. The inner loop then looks for a quote that is followed by ':', which marks
                // the end of a key.
                if (content.charAt(i) == '"' && i < content.length() - 1 && content.charAt(i + 1) != ':'){
                    for (j = i + 1;  j < content.length(); ++j){
                        if (content.charAt(j) == '"'){
                            if (j < content.length() - 1 && content.charAt(j + 1) == ':') {
                                String tempNodeName = content.substring(i + 1, j);
                                // Only keys that occur as a whole segment of nodePath are tracked on
                                // the stack; every other key is ignored.
                                if (("/" + nodePath + "/").contains("/" + tempNodeName + "/")) {
                                    FindNodeInfo nodeInfo = new FindNodeInfo();
                                    nodeInfo.setNodeName(tempNodeName);
                                    nodeInfoStack.push(nodeInfo);
                                    keyDepths.push(depth);
                                    // Example: with path "data/amount", "data" alone returns
                                    // SIMILAR_MATCH and stays on the stack. Pushing "amount" on
                                    // top of it then gives FULL_MATCH.
                                    int matchResult = match(nodeInfoStack, nodePath);
                                    if (matchResult == FULL_MATCH) {
                                        nodeInfo = nodeInfoStack.pop();
                                        keyDepths.pop();
                                        // vi1 is measured from j+1, so the value's opening quote
                                        // sits at j+1+vi1 and the value starts one character
                                        // later. For "amount":"5" that start is j+3, and vi2 = 1
                                        // gives the end j+4 and the value "5".
                                        int vi1 = content.substring(j + 1).indexOf("\"");
                                        int vi2 = content.substring(j + 2 + vi1).indexOf("\"");
                                        String value = content.substring(j + 2 + vi1, j + 2 + vi1 + vi2);
                                        nodeInfo.setStartIndex(j + 2 + vi1);
                                        nodeInfo.setEndIndex(j + 2 + vi1 + vi2);
                                        nodeInfo.setNodeValue(value);
                                        nodeInfoList.add(nodeInfo);
                                        j = nodeInfo.getEndIndex();
                                        break;
                                    } else if (matchResult == NOT_MATCH) {
                                        nodeInfoStack.pop();
                                        keyDepths.pop();
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return nodeInfoList;
    }

    /**
     * Joins the stack from bottom to top with '/', drops the trailing slash and compares the
     * result with pattern. startsWith is a plain string prefix test and does not check whole
     * segments.
     */
    private int match(Stack<FindNodeInfo> stack, String pattern){
        StringBuilder sb = new StringBuilder();
        Iterator<FindNodeInfo> infoIterator = stack.iterator();
        while (infoIterator.hasNext()){
            sb.append(infoIterator.next().getNodeName()).append('/');
        }
        String compareStr = sb.toString();
        if (compareStr.endsWith("/")){
            compareStr = compareStr.substring(0, compareStr.length() - 1);
        }
        if (pattern.equals(compareStr)){
            return FULL_MATCH;
        }else if (pattern.startsWith(compareStr)){
            return SIMILAR_MATCH;
        }
        return NOT_MATCH;
    }
}
