package kd.ebg.aqap.common.utils;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives code that is not a Spring bean access to the beans of the application context that
 * loaded the gateway. Being a bean factory post-processor, it is made before any other bean, so
 * beans may look others up while they are constructed.
 */
@Component
public class SpringContextUtil implements ApplicationContextAware, BeanFactoryPostProcessor {

    /**
     * Static so that static callers share it; if several contexts load, the last one set wins.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        // Spring calls this when the bean is made, which is before other beans because of the
        // post-processor role.
        setContext(context);
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
        // nothing to change: being made early is all this is for
    }

    private static synchronized void setContext(ApplicationContext context) {
        applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        // Null until a context has set it.
        return applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        // Fails with a clear message, not a NullPointerException, when called before Spring has
        // loaded.
        if (applicationContext == null) {
            throw new IllegalStateException("application context not loaded");
        }
        return applicationContext.getBean(clazz);
    }
}
