/*
 * Finds the enabled reconciliation rules for the current bank version and a bank interface, and
 * runs each through a processor chosen by the rule's content type. The interface code comes from
 * BankInterfaceRepository, keyed by an implementation class name. Payments use the first payment's
 * class; details use the detail_impl running parameter. Payment processing feeds each rule's
 * rewritten content into the next rule and returns the last result. Detail processing also loads
 * history rules and updates the details in place. A missing interface code returns early, and a
 * rule whose content type matches no processor is skipped.
 */
package kd.ebg.aqap.common.framework.reconciliation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.framework.reconciliation.processor.FileKDProcessor;
import kd.ebg.aqap.common.framework.reconciliation.processor.JsonKDProcessor;
import kd.ebg.aqap.common.framework.reconciliation.processor.XmlKDProcessor;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.BankInterfaceRepository;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 付款KD对账码规则检查工厂类
 */

public class KDProcessorFactory {
    EBGLogger logger = EBGLogger.getInstance().getLogger(KDProcessorFactory.class);

    /**
     * Shared, lazily created instance; getInstance is synchronized, so concurrent first calls
     * create only one.
     */
    private static KDProcessorFactory instance;

    public static synchronized KDProcessorFactory getInstance() {
        if (instance == null) {
            instance = new KDProcessorFactory();
        }

        return instance;
    }

    /**
     * Matches XML, JSON or file content types ignoring case and builds a fresh processor on each
     * call, so no processor object is shared between rules. Any other type gives an empty
     * Optional.
     */
    private Optional<IKDProcessor> getKDProcess(String name) {
        if (KDProcessorEnum.XML_KD_PROCESSOR.getName().equalsIgnoreCase(name)) {
            return Optional.of(new XmlKDProcessor());
        } else if (KDProcessorEnum.JSON_KD_PROCESSOR.getName().equalsIgnoreCase(name)) {
            return Optional.of(new JsonKDProcessor());
        } else if (KDProcessorEnum.FILE_KD_PROCESSOR.getName().equalsIgnoreCase(name)) {
            return Optional.of(new FileKDProcessor());
        }
        return Optional.empty();
    }

    /**
     * 处理付款明细
     *
     * @param content
     * @param paymentInfoList
     * @return
     */

    public String processPaymentInfoAndRepack(String content, List<PaymentInfo> paymentInfoList) {
        String bankVersion = EBContext.getContext().getBankVersionID();
        // Read from the first payment, so the list must not be empty.
        String className = paymentInfoList.get(0).getImplClassName();
        String interfaceCode = BankInterfaceRepository.getInstance().getBankInterfaceCode(className, bankVersion);

        if (StringUtils.isEmpty(interfaceCode)) {
            logger.info("银行接口列表未找到银行接口代码，跳过付款KD对账码规则检查。");
            return content;
        }

        List<KDRule> rules = this.getKDRule(interfaceCode, bankVersion);
        // With no rules, the loop below does nothing and the content is returned as received.
        if (rules.size() == 0) {
            logger.info("没有查询到对账码规则。");
        }

        for (KDRule rule : rules) {
            Optional<IKDProcessor> optionalIKDProcessor = this.getKDProcess(rule.getContentType());

            if (optionalIKDProcessor.isPresent()) {
                IKDProcessor processor = optionalIKDProcessor.get();
                // Content is reassigned so the next rule sees the fields already stamped by
                // earlier rules.
                content = processor.processPay(content, paymentInfoList, rule);
            }
        }
        return content;
    }

    /**
     * 处理交易明细
     *
     * @param content
     * @param detailInfoList
     */
    public void processDetailInfo(String content, List<DetailInfo> detailInfoList) {
        String bankVersion = EBContext.getContext().getBankVersionID();
        // Detail processing takes its implementation class from the current context's running
        // parameters rather than from the detail data.
        String className = (String) EBContext.getContext().getRunningParams().get("detail_impl");
        if (StringUtils.isEmpty(className)) {
            logger.info("业务上下文不存在交易明细实现类，跳过付款KD对账码规则检查。");
            return;
        }

        String interfaceCode = BankInterfaceRepository.getInstance().getBankInterfaceCode(className, bankVersion);

        if (StringUtils.isEmpty(interfaceCode)) {
            logger.info("银行接口列表未找到银行接口代码，跳过付款KD对账码规则检查。");
            return;
        }

        List<KDRule> rules = this.getKDRule(interfaceCode, bankVersion);
        // Current rules run first, then history rules, so codes stamped under older rules can
        // still be read. getKDRule returns its own ArrayList, so appending to it works.
        rules.addAll(this.getKDHistoryRule(interfaceCode, bankVersion));
        if (rules.size() == 0) {
            logger.info("没有查询到对账码规则。");
        }
        for (KDRule rule : rules) {
            Optional<IKDProcessor> optionalIKDProcessor = this.getKDProcess(rule.getContentType());

            if (optionalIKDProcessor.isPresent()) {
                IKDProcessor processor = optionalIKDProcessor.get();
                processor.processDetail(content, detailInfoList, rule);
            }
        }

    }

    /**
     * 查询付款KD对账码规则
     *
     * @param interfaceCode
     * @param bankVersion
     * @return
     */
    private List<KDRule> getKDRule(String interfaceCode, String bankVersion) {
        return this.getKDRule(interfaceCode, bankVersion, false);
    }

    /**
     * 查询历史KD对账码规则
     * @param interfaceCode
     * @param bankVersion
     * @return
     */
    private List<KDRule> getKDHistoryRule(String interfaceCode, String bankVersion) {
        return this.getKDRule(interfaceCode, bankVersion, true);
    }

    /**
     * 查询KD对账码规则
     *
     * @param interfaceCode
     * @param bankVersion
     * @param isHistory
     * @return
     */
    private List<KDRule> getKDRule(String interfaceCode, String bankVersion, boolean isHistory) {
        // Capacity 1 is only a starting size; the list grows with the loaded rules.
        List<KDRule> kdRuleList = new ArrayList<KDRule>(1);

        String entityName = "aqap_reconciliation_rule";
        // History rules live in a separate entity but are read with the same filter and the same
        // field mapping.
        if (isHistory) {
            entityName = "aqap_rc_history_rule";
        }
        // Keeps rules whose interface bank code equals interfaceCode, whose group number equals
        // bankVersion, and whose state is '1'.
        QFilter qFilter = QFilter.of(
                "interface_code.bank_code=? and group.number=? and state='1'", new Object[]{interfaceCode, bankVersion});
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache(entityName, qFilter.toArray());

        for (Map.Entry<Object, DynamicObject> entry : map.entrySet()) {
            KDRule rule = new KDRule();
            DynamicObject dynamicObject = entry.getValue();
            String bizType = dynamicObject.getString("biz_type");
            String contentType = dynamicObject.getString("content_type");
            //摘要长度：0标识不检测，大于0标识摘要类字段检测其长度不超过配置的指定长度。
            int explanationSize = dynamicObject.getInt("bank_field_size");
            // Node path and node name are joined into one string, which processors receive through
            // getNodePath as the lookup key for handle.
            String nodePath = dynamicObject.getString("node_path") + dynamicObject.getString("node_name");
            String kdFlag = dynamicObject.getString("kd_flag");
            int kdSize = dynamicObject.getInt("kd_size");
            boolean isMerge = dynamicObject.getBoolean("is_merge");
            boolean isBankRef = dynamicObject.getBoolean("is_bank_ref");     //0标识摘要，1标识业务参考

            rule.setBankVersion(bankVersion);
            rule.setInterfaceCode(interfaceCode);
            rule.setBizType(bizType);
            rule.setContentType(contentType);
            rule.setNodePath(nodePath);
            rule.setKdFlag(kdFlag);
            rule.setKdFlagIDLength(kdSize);
            rule.setExplanationSize(explanationSize);
            rule.setMergeFlag(isMerge);
            rule.setBankRefFlag(isBankRef);

            kdRuleList.add(rule);
        }

        return kdRuleList;
    }
}
