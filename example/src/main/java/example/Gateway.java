package example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.orm.store.MemoryStore;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.threads.ThreadPools;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.mservice.facade.AqapServiceFacade;
import kd.ebg.egf.common.entity.base.EBRequest;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * Plays the host for the gateway: fills the host's store from a data file, loads the gateway and its
 * bank plug-ins into a Spring context, and sends requests to the services by name.
 *
 * <pre>Gateway &lt;data.json&gt; &lt;service|TaskClass&gt; &lt;request.json&gt; [...]</pre>
 *
 * The data file maps entity names to rows; its "$host" entry gives the tenant the requests run for
 * ("tenantId", "accountId", "userId", "userName") and the host's settings ("properties").
 */
public class Gateway implements AutoCloseable {

    private final AnnotationConfigApplicationContext spring;
    private final AqapServiceFacade facade;

    private Gateway(AnnotationConfigApplicationContext spring) {
        this.spring = spring;
        this.facade = spring.getBean(AqapServiceFacade.class);
    }

    public static Gateway start(String dataFile) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        // "$host" is taken out so it is not loaded as an entity's rows.
        JSONObject host = (JSONObject) data.remove("$host");
        // Cleared first, so each start begins from this data file alone; rows left by an earlier
        // gateway in the same JVM are dropped.
        MemoryStore.clear();
        MemoryStore.load(new ByteArrayInputStream(data.toJSONString().getBytes(StandardCharsets.UTF_8)));
        RequestContext context = new RequestContext();
        if (host != null) {
            context.setTenantId(host.getString("tenantId"));
            context.setAccountId(host.getString("accountId"));
            context.setUserId(host.getString("userId"));
            context.setUserName(host.getString("userName"));
            JSONObject properties = host.getJSONObject("properties");
            if (properties != null) {
                // These become JVM-wide system properties. They overwrite ones of the same name
                // and stay after close.
                properties.forEach((key, value) -> System.setProperty(key, String.valueOf(value)));
            }
        }
        // Set before the Spring context is built and refreshed, so the context is in place while
        // the beans start.
        RequestContext.set(context);

        AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
        spring.scan("kd.ebg.aqap", "kd.ebg.egf");
        ClassPathScanningCandidateComponentProvider plugins = new ClassPathScanningCandidateComponentProvider(false);
        // With default filters off, a class is found only by implementing one of these two types,
        // with or without a component annotation.
        plugins.addIncludeFilter(new AssignableTypeFilter(BankMetaDataCollector.class));
        plugins.addIncludeFilter(new AssignableTypeFilter(AtomicBizMetaCollector.class));
        for (BeanDefinition plugin : plugins.findCandidateComponents("kd.ebg.aqap")) {
            // Scanning names beans by short name, so the full class name alone may miss them.
            // isRegistered also checks every bean's class, so no plug-in is defined twice.
            if (!spring.containsBeanDefinition(plugin.getBeanClassName()) && !isRegistered(spring, plugin.getBeanClassName())) {
                spring.registerBeanDefinition(plugin.getBeanClassName(), plugin);
            }
        }
        // Refreshed once, after all plug-ins are registered; this context cannot be refreshed
        // again.
        spring.refresh();
        return new Gateway(spring);
    }

    private static boolean isRegistered(AnnotationConfigApplicationContext spring, String className) {
        for (String name : spring.getBeanDefinitionNames()) {
            if (className.equals(spring.getBeanDefinition(name).getBeanClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends one request, given as JSON, to a service by name; or runs a scheduled task by class
     * name with the JSON as its parameters. Returns what the service answered.
     */
    public Object call(String service, String json) throws ReflectiveOperationException {
        // A dot marks a task class name; names without one are services.
        if (service.contains(".")) {
            // createBean makes a new, autowired task on every call.
            AbstractTask task = (AbstractTask) spring.getAutowireCapableBeanFactory().createBean(Class.forName(service));
            // A null or blank text gives empty parameters.
            Map<String, Object> params = json == null || json.trim().isEmpty() ? new JSONObject() : JSON.parseObject(json);
            task.execute(RequestContext.get(), params);
            // The answer is the parameter map, as the task left it.
            return params;
        }
        EBRequest request = (EBRequest) JSON.parseObject(json, facade.requestType(service));
        return facade.invoke(service, request);
    }

    @Override
    public void close() {
        spring.close();
    }

    public static void main(String[] args) throws Exception {
        // Arguments are the data file, then service and request file pairs, so the count is odd
        // and at least 3.
        if (args.length < 3 || args.length % 2 == 0) {
            System.err.println("usage: Gateway <data.json> <service|TaskClass> <request.json> [...]");
            System.exit(2);
        }
        try (Gateway gateway = start(args[0])) {
            for (int i = 1; i < args.length; i += 2) {
                String json = new String(Files.readAllBytes(Paths.get(args[i + 1])), StandardCharsets.UTF_8);
                Object response = gateway.call(args[i], json);
                System.out.println(JSON.toJSONString(response, SerializerFeature.PrettyFormat));
                // a payment goes to the bank on its own thread: let it end before the next request
                ThreadPools.awaitOnceTasks(60000);
            }
        }
        System.exit(0);
    }
}
