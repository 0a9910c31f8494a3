package kd.ebg.aqap.mservice.facade.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class CommonUtils {

    /**
     * Indents a JSON text for the log; a text that is not JSON is returned as it is.
     */
    public static String prettyJson(String json) {
        try {
            // WriteMapNullValue keeps keys whose value is null, so the log shows every field the
            // message carried.
            return JSON.toJSONString(JSON.parse(json), SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue);
        } catch (RuntimeException e) {
            return json;
        }
    }
}
