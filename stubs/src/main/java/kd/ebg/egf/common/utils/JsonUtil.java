// Stand-in for the gateway framework's JSON utilities (over fastjson).
package kd.ebg.egf.common.utils;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static String toJson(Object value) {
        return JSON.toJSONString(value, SerializerFeature.WriteDateUseDateFormat);
    }

    /**
     * The value as JSON on one line, nulls included, for logs.
     */
    public static String toJsonLine(Object value) {
        return JSON.toJSONString(value, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static <T> List<T> json2Array(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }
}
