/*
 * Extracts one delimited field from every line of flat text. nodePath holds the delimiter as its
 * first character and the 1-based field position as the rest, so "|2" selects the text after the
 * second '|' on each line. Delimiters are counted per line, with the count reset at CR or LF. Each
 * hit yields a FindNodeInfo with start, end and value but no name.
 */
package kd.ebg.aqap.common.framework.reconciliation.processor;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.framework.reconciliation.AbstractKDProcessor;
import kd.ebg.aqap.common.framework.reconciliation.find.FindNodeInfo;

public class FileKDProcessor  extends AbstractKDProcessor {

    @Override
    public List<FindNodeInfo> handle(String content, String nodePath) {
        List<FindNodeInfo> nodeInfoList = new ArrayList<>(16);
        // A path shorter than two characters has no position part, so nothing is searched.
        if (nodePath.length() < 2){
            return nodeInfoList;
        }
        char split = nodePath.charAt(0);
        int pos = -1;
        try{
            // A non-numeric position yields an empty list. A position of zero or less never equals
            // the count, which starts at 1.
            pos = Integer.parseInt(nodePath.substring(1));
        }catch (NumberFormatException e){
            return nodeInfoList;
        }
        int flag = 0;
        for(int i = 0; i < content.length(); ++i){
            if (content.charAt(i) == '\r' || content.charAt(i) == '\n'){
                flag = 0;
                continue;
            }
            if (content.charAt(i) == split){
                ++flag;
                // The count keeps rising past pos, so each line yields at most one field. Example:
                // "a|b|c\nd|e|f" with "|2" gives "c" (start 4, end 5) and "f" (start 10, end 11).
                if (flag == pos) {
                    FindNodeInfo nodeInfo = new FindNodeInfo();
                    nodeInfo.setStartIndex(i + 1);
                    String subContent = content.substring(nodeInfo.getStartIndex());
                    int offset = -1;
                    // The field ends at the next delimiter or line break, whichever comes first.
                    for (int j = 0; j < subContent.length(); ++j){
                        char c = subContent.charAt(j);
                        if (c == split || c == '\r' || c == '\n'){
                            offset = j;
                            break;
                        }
                    }
                    if (offset != -1){
                        nodeInfo.setEndIndex(nodeInfo.getStartIndex() + offset);
                    }else{
                        // With no following delimiter or line break the field runs to the end of
                        // content.
                        nodeInfo.setEndIndex(nodeInfo.getStartIndex() + subContent.length());
                    }
                    nodeInfo.setNodeValue(content.substring(nodeInfo.getStartIndex(), nodeInfo.getEndIndex()));

                    nodeInfoList.add(nodeInfo);
                }
            }
        }
        return nodeInfoList;
    }
}
