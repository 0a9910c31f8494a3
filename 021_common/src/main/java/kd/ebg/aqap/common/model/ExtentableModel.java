package kd.ebg.aqap.common.model;

import java.io.Serializable;

import com.alibaba.fastjson.JSONObject;

/**
 * A record with two open sets of extra values, system values and business values. Each set is
 * kept as a JSON object text (the reversed sys/biz fields), which is what gets stored, so a value
 * set here is saved with the record and read back after loading.
 */
public class ExtentableModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String reversedSysField;
    private String reversedBizField;

    public String getSys(String key) {
        return read(reversedSysField, key);
    }

    public void setSys(String key, String value) {
        reversedSysField = write(reversedSysField, key, value);
    }

    public String getBiz(String key) {
        return read(reversedBizField, key);
    }

    public void setBiz(String key, String value) {
        reversedBizField = write(reversedBizField, key, value);
    }

    public String getReversedSysField() {
        return reversedSysField;
    }

    public void setReversedSysField(String reversedSysField) {
        this.reversedSysField = reversedSysField;
    }

    public String getReversedBizField() {
        return reversedBizField;
    }

    public void setReversedBizField(String reversedBizField) {
        this.reversedBizField = reversedBizField;
    }

    private static String read(String json, String key) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        // Malformed text makes fastjson throw here; a missing key returns null.
        return JSONObject.parseObject(json).getString(key);
    }

    private static String write(String json, String key, String value) {
        // Each write parses the whole text and writes it back out. Stored text that is not a JSON
        // object fails here before anything changes.
        JSONObject object = json == null || json.trim().isEmpty() ? new JSONObject() : JSONObject.parseObject(json);
        // A null value removes the key instead of storing null, so getSys or getBiz returns null
        // either way.
        if (value == null) {
            object.remove(key);
        } else {
            object.put(key, value);
        }
        return object.toJSONString();
    }
}
