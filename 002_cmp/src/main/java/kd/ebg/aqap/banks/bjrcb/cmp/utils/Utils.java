package kd.ebg.aqap.banks.bjrcb.cmp.utils;

import java.lang.reflect.Array;
import java.util.List;

public class Utils {

    /**
     * The list as an array of its elements' class; null for a null or empty list, which the packers
     * reject as an empty payment list.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] listToArray(List<T> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // The array type comes from the first element's runtime class. A later element of an
        // unrelated subclass makes toArray throw ArrayStoreException.
        return list.toArray((T[]) Array.newInstance(list.get(0).getClass(), list.size()));
    }
}
