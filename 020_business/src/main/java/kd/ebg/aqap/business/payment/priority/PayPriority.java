/*
 * Chooses the payment interface class for one payment detail by checking the detail against the
 * configured pay rules for its bank version. match copies the detail's routing values into this
 * object and then hands the object itself to each PayRuleInfo condition, which reads those values
 * through the getters. Rule configs per bank version and condition lists per rule id are cached in
 * instance maps across calls until release clears them. The first enabled rule whose conditions
 * all pass writes its class name to Impl and records a route trace on the detail.
 */
package kd.ebg.aqap.business.payment.priority;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;

public class PayPriority {

    EBGLogger logger = EBGLogger.getInstance().getLogger(PayPriority.class);

    private String bankVersionID;
    /**
     * 付款业务与账号绑定的交易码
     */
    private String subBizType;
    /**
     * 明细中的付款金额
     */
    private BigDecimal amount;
    /**
     * 明细中的币种
     */
    private String currency;

    private String explanation;

    private String useCn;
    /**
     * 明细中的对公对私标识
     */
    private boolean individual;
    /**
     * 明细中的同行跨行标识
     */
    private boolean sameBank;
    /**
     * 明细中的拆分合并标识
     */
    private boolean merge;

    /**
     * 当前明细的接口实现类名
     * 即:符合自定义优先规则,匹配到的明细付款接口
     */
    private String Impl;

    /**
     * 查询交易的接口类名
     */
    private String queryPayImpl;

    /**
     * Rule configs per bank version ID, loaded on the first match for that version and reused
     * until release, so rule edits made later are not seen by this instance before then.
     */
    private Map<String, Map<Object, DynamicObject>> payRuleConfigTMap = new HashMap<>(16);
    /**
     * Parsed condition lists per rule id, filled by getPayRuleByID.
     */
    private Map<Long, List<PayRuleInfo>> payRuleInfoMap = new HashMap<>(16);


    /**
     * 将付款明细中参与规则匹配的要素写入当前对象
     * @param info
     */
    public void setPaymentInfo(PaymentInfo info){
        setBankVersionID(info.getBankVersionID());
        setSubBizType(info.getSubBizType());
        setAmount(info.getAmount());
        setCurrency(info.getIsoCurrencyCode());

        setExplanation(info.getExplanation());
        setUseCn(info.getUseCN());

        setIndividual(info.is2Individual());
        setSameBank(info.is2SameBank());
        setMerge(info.is2Merge());

        // Clearing Impl and queryPayImpl keeps a result from an earlier detail from carrying over.
        // If no rule matches, Impl stays "".
        setImpl("");

        setQueryPayImpl("");

    }

    /**
     * After this call, the next match reloads the configs through loadFromCache and rebuilds the
     * condition lists.
     */
    public void release() {
        payRuleConfigTMap.clear();
        payRuleInfoMap.clear();
    }
    /**
     * 根据业务数据特征,匹配分录选择付款接口
     *
     * @param info
     * @return
     */
    public boolean match(PaymentInfo info) {
        // This must run first, because PayRuleInfo.match(this) reads the detail's values through
        // this object's getters.
        setPaymentInfo(info);

        String entity = "aqap_pay_rule_config";
        String properties = "id,number,group.number,name,enable,bd_interface.bank_code,bd_interface.class_name,sort_num,key,condition,value";
        // Only rules whose group number equals the detail's bank version ID are loaded.
        QFilter filter = QFilter.of("group.number=?", getBankVersionID());
        String orderBy = "sort_num asc";
        boolean isMatch = true;

        Map<Object, DynamicObject> payRuleConfigMap = null;

        //判断当前缓存是否存在，不存在则从数据库查询
        if (payRuleConfigTMap.containsKey(getBankVersionID())){
            payRuleConfigMap = payRuleConfigTMap.get(getBankVersionID());
        }else{
            payRuleConfigMap = BusinessDataServiceHelper.loadFromCache(entity, properties, filter.toArray(), orderBy);
            payRuleConfigTMap.put(getBankVersionID(), payRuleConfigMap);
        }

        // Enabled rules are checked in sort_num order and the first one that matches sets Impl,
        // records its route trace and stops the loop.
        if (null != payRuleConfigMap && payRuleConfigMap.size() > 0) {
            Iterator<Map.Entry<Object, DynamicObject>> iterator = payRuleConfigMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object, DynamicObject> entry = iterator.next();
                DynamicObject dynamicObject = entry.getValue();
                //仅处理已启用的规则
                if ("1".equalsIgnoreCase(dynamicObject.getString("enable"))) {

                    //按规则id缓存其条件列表
                    Long id = dynamicObject.getLong("id");
                    String number = dynamicObject.getString("number");
                    // The aqap_pay_rule entries are read only the first time this id is seen;
                    // later calls reuse the cached list.
                    List<PayRuleInfo> payRuleInfoList = getPayRuleByID(id, dynamicObject.getDynamicObjectCollection("aqap_pay_rule"));

                    // Reset for each rule, because a failed condition on an earlier rule left it
                    // false.
                    isMatch = true;
                    //读取付款规则匹配每一个条件
                    for (PayRuleInfo payRuleInfo : payRuleInfoList) {
                        //逐个条件匹配明细
                        if (!payRuleInfo.match(this)) {
                            isMatch = false;
                            //有一个不符合就会跳出循环判断下一个
                            break;
                        }
                    }

                    if (isMatch) {
                        // The trace opens with a summary message, followed by one route per
                        // condition giving its key, condition and value.
                        PretreatmentTrace pretreatmentTrace = new PretreatmentTrace();
                        String msg = String.format(ResManager.loadKDString("付款明细号为%1$s的分录，匹配到编号为%2$s的付款接口规则。", "PayPriority_0", "ebg-aqap-business"), info.getDetailSeqID(), number);
                        pretreatmentTrace.addRoute(false, "", "", msg);
                        for (PayRuleInfo payRuleInfo : payRuleInfoList) {
                            pretreatmentTrace.addRoute(false, payRuleInfo.getKey(), payRuleInfo.getCondition(), payRuleInfo.getValue());
                        }
                        // The rule's interface class name becomes Impl and is also written to the
                        // detail through the trace; queryPayImpl stays "".
                        String className = dynamicObject.getString("bd_interface.class_name");
                        setImpl(className);
                        pretreatmentTrace.setImplClassName(info, className);
                        pretreatmentTrace.setPayRouteTrace(info);
                        logger.info(msg);
                        break;
                    }
                }
            }
        }
        // True when an enabled rule matched, false when enabled rules exist and none matched. It is true
        // when the map is empty or holds no enabled rules, so callers should check getImpl() to
        // see whether a rule actually applied.
        return isMatch;
    }

    /**
     * Builds a PayRuleInfo from the key, condition and value of each entry in the collection, once
     * per rule id, and returns the cached list on later calls.
     */
    private List<PayRuleInfo> getPayRuleByID(Long id, DynamicObjectCollection dynamicObjectCollection) {
        List<PayRuleInfo> payRuleInfoList = null;
        if (payRuleInfoMap.containsKey(id)) {
            payRuleInfoList = payRuleInfoMap.get(id);
        } else {
            payRuleInfoList = new ArrayList<>(16);
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                String key = dynamicObject.getString("key");
                String condition = dynamicObject.getString("condition");
                String value = dynamicObject.getString("value");

                PayRuleInfo payRuleInfo = new PayRuleInfo(key, condition, value);
                payRuleInfoList.add(payRuleInfo);
            }
            payRuleInfoMap.put(id, payRuleInfoList);
        }
        return payRuleInfoList;
    }

    public String getImpl() {
        return Impl;
    }

    public void setImpl(String impl) {
        Impl = impl;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getQueryPayImpl() {
        return queryPayImpl;
    }

    public void setQueryPayImpl(String queryPayImpl) {
        this.queryPayImpl = queryPayImpl;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getUseCn() {
        return useCn;
    }

    public void setUseCn(String useCn) {
        this.useCn = useCn;
    }

    public boolean isIndividual() {
        return individual;
    }

    public void setIndividual(boolean individual) {
        this.individual = individual;
    }

    public boolean isSameBank() {
        return sameBank;
    }

    public void setSameBank(boolean sameBank) {
        this.sameBank = sameBank;
    }

    public boolean isMerge() {
        return merge;
    }

    public void setMerge(boolean merge) {
        this.merge = merge;
    }
}
