// Stand-in for part of the gateway framework's code-less parser: reads values and repeated records
// out of an XML or JSON message by path (see CodeLessConfig).
package kd.ebg.egf.common.codeless;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.ebg.egf.common.utils.xml.JDomUtils;

public final class MessagePaths {
    private MessagePaths() {
    }

    static boolean isXml(String message) {
        return message.trim().startsWith("<");
    }

    /**
     * The text at the path, or null when the message has nothing there.
     */
    public static String getValue(String message, String path) {
        if (message == null || path == null || path.trim().isEmpty()) {
            return null;
        }
        if (isXml(message)) {
            Element element = xmlElement(JDomUtils.string2Root(message, "UTF-8"), segments(path, "/"));
            return element == null ? null : element.getTextTrim();
        }
        Object value = jsonValue(JSON.parse(message), segments(path, "\\."));
        return value == null ? null : value.toString();
    }

    /**
     * The records at the path, each as field name to text; empty when there are none.
     */
    public static List<Map<String, Object>> getRecords(String message, String path) {
        List<Map<String, Object>> records = new ArrayList<>();
        if (message == null || path == null || path.trim().isEmpty()) {
            return records;
        }
        if (isXml(message)) {
            String[] segments = segments(path, "/");
            String[] parentPath = new String[segments.length - 1];
            System.arraycopy(segments, 0, parentPath, 0, parentPath.length);
            Element parent = xmlElement(JDomUtils.string2Root(message, "UTF-8"), parentPath);
            if (parent != null) {
                for (Element record : parent.getChildren(segments[segments.length - 1])) {
                    Map<String, Object> fields = new LinkedHashMap<>();
                    for (Element field : record.getChildren()) {
                        fields.put(field.getName(), field.getTextTrim());
                    }
                    records.add(fields);
                }
            }
            return records;
        }
        Object value = jsonValue(JSON.parse(message), segments(path, "\\."));
        if (value instanceof JSONArray) {
            for (Object item : (JSONArray) value) {
                if (item instanceof JSONObject) {
                    Map<String, Object> fields = new LinkedHashMap<>();
                    for (Map.Entry<String, Object> entry : ((JSONObject) item).entrySet()) {
                        fields.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
                    }
                    records.add(fields);
                }
            }
        }
        return records;
    }

    private static String[] segments(String path, String separator) {
        return path.trim().replaceAll("^[/.]+", "").split(separator);
    }

    /**
     * Follows the element names from the root; a first name equal to the root's own is skipped.
     */
    private static Element xmlElement(Element root, String[] segments) {
        Element current = root;
        int start = segments.length > 0 && segments[0].equals(root.getName()) ? 1 : 0;
        for (int i = start; i < segments.length && current != null; i++) {
            current = current.getChild(segments[i]);
        }
        return current;
    }

    private static Object jsonValue(Object current, String[] segments) {
        for (String segment : segments) {
            if (current instanceof JSONObject) {
                current = ((JSONObject) current).get(segment);
            } else if (current instanceof JSONArray && segment.matches("\\d+")) {
                JSONArray array = (JSONArray) current;
                int index = Integer.parseInt(segment);
                current = index < array.size() ? array.get(index) : null;
            } else {
                return null;
            }
        }
        return current;
    }
}
