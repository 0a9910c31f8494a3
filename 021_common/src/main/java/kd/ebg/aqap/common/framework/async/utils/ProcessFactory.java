/*
 * Spring bean that picks the IProcess for a BankRequest. At construction it groups every injected
 * IProcess bean by the request class named in its generic interface. getProcess then looks up the
 * request's exact runtime class and returns the first process in that group whose match accepts
 * the request. getInstance fetches the bean from the Spring context for code that does not receive
 * it by injection.
 */
package kd.ebg.aqap.common.framework.async.utils;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.async.IProcess;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

import org.springframework.stereotype.Component;

@Component
public class ProcessFactory {

    // 注册bean
    private final List<IProcess> processList;

    // 请求 与 处理器 的对应关系
    private final Map<Class<?>, List<IProcess>> processMap;

    public ProcessFactory(List<IProcess> processes) {

        this.processList = processes;

        // 组装 请求类型 和 处理引擎的对应关系
        Map<Class<?>, List<IProcess>> map = new HashMap<>(16);
        // Within a group, processes keep the order in which they were injected, and getProcess
        // tries them in that order.
        for (IProcess process : processes) {
            Class<?> requestClass = getRequestClass(process);

            if (!map.containsKey(requestClass)) {
                map.put(requestClass, new ArrayList<>(1));
            }

            List<IProcess> processList = map.get(requestClass);

            processList.add(process);
        }

        processMap = Collections.unmodifiableMap(map);


    }

    /**
     * 使用静态方法 获取工厂实例
     */
    public static ProcessFactory getInstance() {
        return SpringContextUtil.getBean(ProcessFactory.class);
    }

    private Class<?> getRequestClass(IProcess process) {
        // Reads the first type argument of the first interface that the process class declares
        // directly, so a class declared as implementing I<R> is filed under R. A class whose first
        // interface is not parameterized, or whose argument is not a concrete class, fails here
        // with ClassCastException.
        return (Class<?>) ((ParameterizedType) process.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
    }

    public IProcess getProcess(BankRequest request) {
        if (Objects.isNull(request)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("请求对象为空。", "ProcessFactory_0", "ebg-aqap-common", new Object[0]));
        }

        // The lookup uses the exact class, so a subclass of a registered request type finds no
        // process.
        if (!processMap.containsKey(request.getClass())) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("没有处理：%s 的处理器。", "ProcessFactory_5", "ebg-aqap-common", new Object[0]), request.getClass().getName()));
        }

        IProcess result = null;
        for (IProcess process : processMap.get(request.getClass())) {
            if (process.match(request)) {
                result = process;
                break;
            }
        }

        if (Objects.isNull(result)) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("request 参数类型:%s 没有找到合适的 process。", "ProcessFactory_6", "ebg-aqap-common", new Object[0]), request.getClass().getName()));
        }

        return result;
    }
}
