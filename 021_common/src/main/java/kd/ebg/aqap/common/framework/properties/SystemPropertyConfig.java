/*
 * Defines the gateway-wide system configuration as a Spring component with two true/false items.
 * Their values are stored under the object id "system" and grouped under PropertyName.SYSTEM. Each
 * item offers the yes/no labels paired by position with "true" and "false", must be filled in, and
 * is checked by trueFalseChecker. getAllPropertyConfigItems returns both items in a new list on
 * each call.
 */
package kd.ebg.aqap.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

import org.springframework.stereotype.Component;

/**
 * Gateway-wide switches: whether requests other than payments may reach the banks, and whether the
 * scheduled tasks write their own log.
 */
@Component
public class SystemPropertyConfig implements PropertyConfig {

    /**
     * Defaults to "true", so requests other than payments are allowed until the switch is turned
     * off.
     */
    public static final PropertyConfigItem NOT_PAYMENT_ALLOW = PropertyConfigItem.builder()
            .key("not_payment_allow")
            .mlName(new MultiLangEnumBridge("非支付通道开关", "SystemPropertyConfig_0", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("开启：允许非支付类型的指令提交到银行；关闭：禁止提交。",
                    "SystemPropertyConfig_1", "ebg-aqap-common")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .checkers(Lists.newArrayList(trueFalseChecker))
            .mustInput(true)
            .build();

    /**
     * Defaults to "false", so scheduled tasks write their own log only after the switch is turned
     * on.
     */
    public static final PropertyConfigItem SCHEDULE_LOG_OPEN = PropertyConfigItem.builder()
            .key("schedule_log_open")
            .mlName(new MultiLangEnumBridge("调度任务日志开关", "SystemPropertyConfig_2", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("开启：调度任务单独记录日志。",
                    "SystemPropertyConfig_3", "ebg-aqap-common")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .checkers(Lists.newArrayList(trueFalseChecker))
            .mustInput(true)
            .build();

    public static boolean isScheduleLogOpen() {
        // Reads the stored value through GlobalPropertyConfig on every call, so a change takes
        // effect at the next call. How a value that is not a boolean string is read is left to
        // getConfigValueAsBoolean.
        return SCHEDULE_LOG_OPEN.getCurrentValueAsBoolean();
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList(NOT_PAYMENT_ALLOW, SCHEDULE_LOG_OPEN);
    }

    @Override
    public String getPropertyConfigID() {
        return "system";
    }

    @Override
    public PropertyName getPropertyName() {
        return PropertyName.SYSTEM;
    }

    @Override
    public String getConfigName() {
        return ResManager.loadKDString("系统配置", "SystemPropertyConfig_4", "ebg-aqap-common");
    }

    @Override
    public String getConfigDesc() {
        return ResManager.loadKDString("银企平台系统级配置。", "SystemPropertyConfig_5", "ebg-aqap-common");
    }
}
