// Stand-in for the host platform's service dispatcher: calls a business service by cloud, app, service
// and method name; the host registers the handler of each such name.
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.KDException;

public final class DispatchServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();

    private DispatchServiceHelper() {
    }

    public static void register(String cloudId, String appId, String serviceName, String methodName,
            Function<Object[], Object> handler) {
        HANDLERS.put(name(cloudId, appId, serviceName, methodName), handler);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        Function<Object[], Object> handler = HANDLERS.get(name(cloudId, appId, serviceName, methodName));
        if (handler == null) {
            throw new KDException("no service " + name(cloudId, appId, serviceName, methodName));
        }
        return handler.apply(args);
    }

    private static String name(String cloudId, String appId, String serviceName, String methodName) {
        return cloudId + "." + appId + "." + serviceName + "." + methodName;
    }
}
