/*
 * Declares what a bank version must supply to describe itself: version info, property and login
 * configuration, and the classes that run business calls and create batch and detail sequence
 * numbers. Methods without a body are required. The default methods are overridden only where a
 * bank differs. Several list defaults return null rather than an empty list, so callers must check
 * for null. The three lease-number keys are shared with the template class, which builds the
 * concurrency login settings from them.
 */
package kd.ebg.aqap.common.framework.bank.meta;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyFunItem;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.BankConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public interface BankMetaDataCollector {

    /**
     * Keys for the three concurrency settings: query and payment, electronic receipts, and
     * electronic notes. The template turns each key into an integer login setting.
     */
    String LEASE_NUM = "leaseNum";
    String RECEIPT_LEASE_NUM = "receipt_leaseNum";
    String NOTE_LEASE_NUM = "note_leaseNum";

    /**
     * 获取银行版本信息
     *
     * @return
     */
    public BankVersionMetaInfo getBankVersionMetaInfo();

    /**
     * 获取银行版本私有信息
     *
     * @return
     */
    public default List<BankVersionMetaInfo> getBankVersionExtMetaInfos() {
        // Null, not an empty list, means there is no private version info.
        return null;
    }

    /**
     * 银行是否已经发布，不对外部使用
     *
     * @return
     */
    public default boolean isPublished() {
        return true;
    }

    /**
     * 银行版本是否展示在集团数字账户企业端，默认不展示
     *
     * @return
     */
    public default boolean showInJdy() {
        return false;
    }

    /**
     * 银行登录时，是否需要选择作业方式，默认选择
     *
     * @return
     */
    public default boolean showAchieveWay() {
        return true;
    }

    /**
     * 保存配置属性图的xml
     *
     * @return
     */
    public BankPropertyConfig getPropertyConfig();

    /**
     * 获取属性功能项列表
     *
     * @return
     */
    public default List<BankPropertyFunItem> getBankPropertyFunItems() {
        return null;
    }

    /**
     * 银行登录信息(用户个性配置信息）
     *
     * @return
     */
    public List<BankLoginConfig> getBankLoginConfig();

    /**
     * 银行配置信息，默认返回空列表
     *
     * @return
     */
    public default List<BankConfig> getBankConfig() {
        // Returns a new mutable list on each call, unlike the null defaults elsewhere in this
        // interface.
        return Lists.newArrayList();
    }

    /**
     * 业务实现的类
     *
     * @return
     */
    public List<Class<? extends IBankService>> getBizImplClasses();

    /**
     * 批次号生成器实现类
     *
     * @return
     */
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses();

    /**
     * 明细流水号生成器实现类
     *
     * @return
     */
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses();

    /**
     * 明细身份定义，默认按账号、对方账号、交易日期、金额、借贷标志和流水号组合
     *
     * @return
     */
    public default Map<String, Map<String, String>> getDetailNoRule() {
        // Builds one rule set under the key "default" in which each of six field names maps to
        // itself. Both maps are rebuilt on every call, so a caller may change the result without
        // affecting later calls.
        Map<String, Map<String, String>> mapMap = new HashMap<>(16);
        Map<String, String> map = new HashMap<>(16);
        map.put("accNo", "accNo");
        map.put("oppAccNo", "oppAccNo");
        map.put("transDate", "transDate");
        map.put("Amount", "Amount");
        map.put("cdFlag", "cdFlag");
        map.put("serialNo", "serialNo");
        mapMap.put("default", map);
        return mapMap;
    }

    /**
     * 明细唯一性规则，默认为空
     *
     * @return
     */
    public default Map<String, String> getDetailUniqueRule() {
        // An empty map means there is no uniqueness rule unless an implementation overrides this.
        Map<String, String> map = new HashMap<>();
        return map;
    }

    /**
     * 判断是否支持多币种，不支持的话，明细查询会按照活期明细去拆分，默认不支持
     *
     * @return
     */
    public default boolean isDetailSupportMultiCurrency() {
        return false;
    }


    /**
     * 海外业务处理类列表，用于与银行设置的银行国家配合使用
     *
     * @return
     */
    public default List<Class<? extends AbstractBizHandler>> getOverseaHandlerClasses() {
        // Null means there are no overseas handlers, so callers must check for null before
        // iterating.
        return null;
    }

    /**
     * 是否需要删除上传成功文件，默认不需要
     */
    public default boolean isNeedDeleteSftpFile() {
        return false;
    }
}
