/*
 * Gives bank versions a base class in which every required collector method is a stub returning
 * null, so a subclass overrides only what it supports. It adds shared test-server-date login
 * settings, built once as static fields, and a helper that produces the three concurrency lease
 * settings. The default lease count for query and payment comes from a JVM system property. That
 * property's key is built from the inherited bankVersionID, read when getConcurrencyConfig is
 * called.
 */
package kd.ebg.aqap.common.framework.bank.meta.template;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataInfo;
import kd.ebg.aqap.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public abstract class BaseMetaDataTemplate extends BankMetaDataInfo implements BankMetaDataCollector {

    public static final String testServerDate8Key = "testServerDate8";
    public static final String testServerDateKey = "testServerDate";

    /**
     * Both test-date settings share this display name. A new bridge is created on each call.
     */
    private static MultiLangEnumBridge getTestServerDateName(){
        return new MultiLangEnumBridge("银行测试系统日期", "BaseMetaDataTemplate_10", "ebg-aqap-common");
    }
    /**
     * Uses the same name and description as testServerDate, with an empty default value. The
     * difference is that set2Date8 fixes it to an eight-digit date format.
     */
    public static final BankLoginConfig testServerDate8 = BankLoginConfigUtil.getMlBankLoginConfig(testServerDate8Key, getTestServerDateName(),
            new MultiLangEnumBridge("测试服务器日期非当前系统日期时设置，正式环境留空", "BaseMetaDataTemplate_11", "ebg-aqap-common"), "", false, true)
            .set2Date8();

    /**
     *  不指定日期格式，由子类自行设置
     */
    public static final BankLoginConfig testServerDate = BankLoginConfigUtil.getMlBankLoginConfig(testServerDateKey, getTestServerDateName(),
            new MultiLangEnumBridge("测试服务器日期非当前系统日期时设置，正式环境留空", "BaseMetaDataTemplate_11", "ebg-aqap-common"), "", false, true);

    /**
     * The stubs from here to getPropertyConfig all return null. A subclass must override any of
     * them that its callers rely on.
     */
    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        return null;
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        return null;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return null;
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return null;
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return null;
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return null;
    }

    /**
     * Both init hooks are empty here, and a subclass adds its setup by overriding them.
     */
    @Override
    public void baseConfigInit() {

    }

    @Override
    public void metaDataInit() {

    }

    /**
     * 返回并发数的配置项
     * @return
     */
    public List<BankLoginConfig> getConcurrencyConfig() {
        // Only the query-and-payment lease takes this derived default; the receipt and note leases
        // are fixed at "1". All three are integers limited to the range 1 through 50. Their
        // read-only flag comes from the inherited isConcurrentCountReadonly.
        String defaultLockNum = getDefaultLockNum();
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(LEASE_NUM,
                        new MultiLangEnumBridge("查询与支付并发锁数量", "BaseMetaDataTemplate_1",
                                "ebg-aqap-common"),
                        new MultiLangEnumBridge("默认1，查询与支付业务的前置机连接并发数设置，设置之前必须向银行确认当前前置机版本支持的并发访问线程最大数，并发锁数量之和不能超出最大值，重启服务生效。", "BaseMetaDataTemplate_4", "ebg-aqap-common"),
                        defaultLockNum,
                        isConcurrentCountReadonly, false)
                        .set2Integer()
                        .set2MinValueNum(1)
                        .set2MaxValueNum(50),
                BankLoginConfigUtil.getMlBankLoginConfig(RECEIPT_LEASE_NUM,
                        new MultiLangEnumBridge("回单并发锁数量", "BaseMetaDataTemplate_2", "ebg-aqap-common"),
                        new MultiLangEnumBridge("默认1，电子回单业务的前置机连接并发数设置，设置之前必须向银行确认当前前置机版本支持的并发访问线程最大数，并发锁数量之和不能超出最大值，重启服务生效。", "BaseMetaDataTemplate_5", "ebg-aqap-common"),
                        "1",
                        isConcurrentCountReadonly, false)
                        .set2Integer()
                        .set2MinValueNum(1).set2MaxValueNum(50),
                BankLoginConfigUtil.getMlBankLoginConfig(NOTE_LEASE_NUM,
                        new MultiLangEnumBridge("电票并发锁数量", "BaseMetaDataTemplate_3", "ebg-aqap-common"),
                        new MultiLangEnumBridge("默认1，电票业务的前置机连接并发数设置，设置之前必须向银行确认当前前置机版本支持的并发访问线程最大数，并发锁数量之和不能超出最大值，重启服务生效。", "BaseMetaDataTemplate_6", "ebg-aqap-common"),
                        "1",
                        isConcurrentCountReadonly, false)
                        .set2Integer()
                        .set2MinValueNum(1)
                        .set2MaxValueNum(50)
        );
    }

    // 默认并发数可通过系统属性 "<bankVersionID>_concurrentCount" 指定，未设置时为 1
    private String getDefaultLockNum() {
        // Long.getLong reads a system property and returns null when it is missing or is not a
        // valid long. For example, bankVersionID "ABC" with -DABC_concurrentCount=4 gives "4", and
        // with no such property it gives "1". The value is not checked against the 1 to 50 range
        // here.
        String key = bankVersionID + "_concurrentCount";
        Long value = Long.getLong(key);
        if (value == null) {
            return "1";
        }
        return value.toString();
    }
}
