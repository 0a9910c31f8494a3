// Stand-in for the host platform's serialisation helpers: JSON text to objects.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {

    private SerializationUtils() {
    }

    /** The elements of a JSON array, each read as the element type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> List<T> fromJsonStringToList(String json, Class<?> elementType) {
        return (List<T>) (List) JSON.parseArray(json, elementType);
    }
}
