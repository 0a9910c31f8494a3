/*
 * Records, as an ordered list of "key = value" steps, which routing checks succeeded while
 * choosing how a payment is handled, then writes that list onto the payment. The public predicates
 * each evaluate one condition on a PaymentInfo, a currency or a bank configuration item and return
 * the answer, pushing a trace entry as a side effect. Entries collect in an instance-level queue
 * shared by every method, so a caller runs its checks first and then calls setPayRouteTrace, which
 * drains the queue into the payment's package key. Implementation class names are also set on the
 * payment and traced here.
 */
package kd.ebg.aqap.business.payment.atomic;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import kd.ebg.aqap.business.payment.route.PayRouteEnum;
import kd.ebg.aqap.business.payment.route.PayTypeEnum;
import kd.ebg.aqap.common.framework.properties.GlobalPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 跟踪智联前置业务模式
 */
public class PretreatmentTrace {

    /**
     * Holds trace entries in insertion order, with no duplicates; it lives as long as the instance
     * and is emptied only by getPayRoute.
     */
    private ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();
    /**
     * Filled lazily by getPropertyConfigItem on every lookup; it is not read anywhere else.
     */
    private GlobalPropertyConfig globalPropertyConfig;

    private void push(String key, String value) {
        String condition = " = ";
        push(key, condition, value);
    }

    /**
     * The entry is the plain concatenation, so push("A", " = ", "x") stores "A = x"; an identical
     * entry already queued is skipped, which keeps repeated checks from duplicating lines.
     */
    private void push(String key, String condition, String value) {

        String item = key + condition + value;
        if (!queue.contains(item)) {
            queue.offer(item);
        }
    }

    /**
     * Drains the queue into text such as "start -> \r\nA = x -> \r\nB = y -> \r\nend"; with an
     * empty queue it returns just "start -> ", with no line breaks and no "end".
     */
    private String getPayRoute() {
        StringBuilder payRoute = new StringBuilder("start -> ");
        if (!queue.isEmpty()) {
            payRoute.append("\r\n");
            while (!queue.isEmpty()) {
                payRoute.append(queue.poll())
                        .append(" -> ");
                payRoute.append("\r\n");
            }
            payRoute.append("end");
        }
        queue.clear();
        return payRoute.toString();
    }

    /**
     * Appends the drained trace after the current package key, so the queue is empty afterwards
     * and the next trace starts fresh.
     */
    public void setPayRouteTrace(PaymentInfo paymentInfo) {
        paymentInfo.setPackageKey(paymentInfo.getPackageKey() + getPayRoute());
    }

    /**
     * The business implementation's package key, when it is non-empty, goes before the route
     * trace.
     */
    public void setPayRouteTrace(PaymentInfo paymentInfo, BusiImplInfo busiImplInfo) {
        if (StringUtils.isNotEmpty(busiImplInfo.getPackageKey())) {
            paymentInfo.setPackageKey(paymentInfo.getPackageKey() + busiImplInfo.getPackageKey());
        }
        setPayRouteTrace(paymentInfo);
    }

    /**
     * Each of these sub-type predicates compares the payment's sub-business type
     * case-insensitively and traces only on a match.
     */
    public boolean isPay(PaymentInfo paymentInfo) {
        return assertSubBizType(paymentInfo, PayTypeEnum.PAY);
    }

    public boolean isPay_for_salary(PaymentInfo paymentInfo) {
        return assertSubBizType(paymentInfo, PayTypeEnum.PAY_FOR_SALARY);
    }

    public boolean isPay_for_capital_allocation(PaymentInfo paymentInfo) {
        return assertSubBizType(paymentInfo, PayTypeEnum.PAY_FOR_CAPITAL_ALLOCATION);
    }

    public boolean isPay_for_linkPay(PaymentInfo paymentInfo) {
        return assertSubBizType(paymentInfo, PayTypeEnum.PAY_FOR_LINKPAY);
    }

    public boolean isPay_for_agentPay(PaymentInfo paymentInfo) {
        return assertSubBizType(paymentInfo, PayTypeEnum.PAY_FOR_AGENTPAY);
    }

    public boolean isPay_for_overseaPay(PaymentInfo paymentInfo) {
        return assertSubBizType(paymentInfo, PayTypeEnum.OVERSEA_PAY);
    }

    public boolean isIncome(PaymentInfo paymentInfo) {
        return assertSubBizType(paymentInfo, PayTypeEnum.INCOME);
    }

    /**
     * Matches against the enum's name but traces the enum's description.
     */
    private boolean assertSubBizType(PaymentInfo paymentInfo, PayTypeEnum payTypeEnum) {
        boolean result = payTypeEnum.getName().equalsIgnoreCase(paymentInfo.getSubBizType());
        if (result) {
            push(PayRouteEnum.BIZ_TYPE.getDesc(), payTypeEnum.getDesc());
        }
        return result;
    }

    public boolean assertSubBizType(PaymentInfo paymentInfo, String assertValue) {
        boolean result = assertValue.equalsIgnoreCase(paymentInfo.getSubBizType());
        if (result) {
            push(PayRouteEnum.BIZ_TYPE.getDesc(), assertValue);
        }
        return result;
    }

    /**
     * Both values must be non-empty before the case-insensitive comparison, so a null or empty
     * currency always yields false and leaves no trace.
     */
    public boolean assertCurrency(String currency, String assertValue) {
        boolean result = StringUtils.isNotEmpty(currency) && StringUtils.isNotEmpty(assertValue) && assertValue.equalsIgnoreCase(currency);
        if (result) {
            this.addRoute(false, PayRouteEnum.CURRENCY.getDesc(), assertValue);
        }
        return result;
    }

    public boolean assertISOCurrency(String iso_currency, String assertValue) {
        boolean result = StringUtils.isNotEmpty(iso_currency) && StringUtils.isNotEmpty(assertValue) && assertValue.equalsIgnoreCase(iso_currency);
        if (result) {
            this.addRoute(false, PayRouteEnum.CURRENCY.getDesc(), assertValue);
        }
        return result;
    }

    /**
     * Unlike the sub-type checks, these flag predicates trace their result whether it is true or
     * false.
     */
    public boolean isMerge(PaymentInfo paymentInfo) {
        boolean result = paymentInfo.is2Merge();
        push(PayRouteEnum.MERGE.getDesc(), String.valueOf(result));
        return result;
    }

    public boolean isSameCity(PaymentInfo paymentInfo) {

        boolean result = paymentInfo.is2SameCity();
        push(PayRouteEnum.SAME_CITY.getDesc(), String.valueOf(result));
        return result;
    }

    public boolean isSameBank(PaymentInfo paymentInfo) {

        boolean result = paymentInfo.is2SameBank();
        push(PayRouteEnum.SAME_BANK.getDesc(), String.valueOf(result));
        return result;
    }

    public boolean isIndividual(PaymentInfo paymentInfo) {
        boolean result = paymentInfo.is2Individual();
        push(PayRouteEnum.INDIVIDUAL.getDesc(), String.valueOf(result));
        return result;
    }

    public boolean isUrgent(PaymentInfo paymentInfo) {
        boolean result = paymentInfo.is2Urgent();
        push(PayRouteEnum.URGENT.getDesc(), String.valueOf(result));
        return result;
    }

    public boolean isForce(PaymentInfo paymentInfo) {
        boolean result = paymentInfo.is2Urgent();
        push(PayRouteEnum.FORCE.getDesc(), String.valueOf(result));
        return result;
    }

    /**
     * These purpose checks delegate the decision to UseConvertor and, on a match, trace the
     * payment's purpose text rather than the boolean.
     */
    public boolean isSalaryUseCN(PaymentInfo paymentInfo) {
        boolean result = UseConvertor.isSalary(paymentInfo);
        if (result) {
            push(PayRouteEnum.USE_CN.getDesc(), paymentInfo.getUseCN());
        }
        return result;
    }

    public boolean isTransferUseCN(PaymentInfo paymentInfo) {
        boolean result = UseConvertor.isTransfer(paymentInfo);
        if (result) {
            push(PayRouteEnum.USE_CN.getDesc(), paymentInfo.getUseCN());
        }
        return result;
    }

    public boolean isTransferUpUseCN(PaymentInfo paymentInfo) {
        boolean result = UseConvertor.isTransUp(paymentInfo);
        if (result) {
            push(PayRouteEnum.USE_CN.getDesc(), paymentInfo.getUseCN());
        }
        return result;
    }

    public boolean isTransferDownUseCN(PaymentInfo paymentInfo) {
        boolean result = UseConvertor.isTransDown(paymentInfo);
        if (result) {
            push(PayRouteEnum.USE_CN.getDesc(), paymentInfo.getUseCN());
        }
        return result;
    }

    public boolean isReimUseCN(PaymentInfo paymentInfo) {
        boolean result = UseConvertor.isReim(paymentInfo);
        if (result) {
            push(PayRouteEnum.USE_CN.getDesc(), paymentInfo.getUseCN());
        }
        return result;
    }

    /**
     * Account configs are read per account number; business configs use the bank-wide current
     * value.
     */
    public boolean assertAccountConfig(String key, String assertValue, String accNo) {
        return assertBusinessConfig(key, assertValue, true, accNo);
    }

    public boolean assertBusinessConfig(String key, String assertValue) {
        return assertBusinessConfig(key, assertValue, false, "");
    }

    /**
     * Returns false with no trace when the bank version has no item for this key. The match is
     * case-insensitive against the configured value.
     */
    private boolean assertBusinessConfig(String key, String assertValue, boolean isAccNo, String accNo) {
        PropertyConfigItem configItem = getPropertyConfigItem(key);
        if (configItem == null) {
            return false;
        }
        String mlKey = configItem.getMlName().getDescription();
        // For account configs both the displayed value and the match use the per-account value.
        String mlValue = isAccNo ? configItem.getCurrentValueWithObjectID(accNo) : configItem.getCurrentValue();
        boolean result = StringUtils.isNotEmpty(assertValue)
                && assertValue.equalsIgnoreCase(mlValue);
        if (result) {
            // 用配置项的多语言选项名替换原始值
            List<MultiLangEnumBridge> sourceCNNames = configItem.getMlSourceNames();
            List<String> sourceValues = configItem.getSourceValues();
            if (sourceCNNames != null && sourceValues != null) {
                // The two lists are read in parallel, so each source value at index i must have
                // its display name at the same index in sourceCNNames. If several source values
                // match, the last one wins.
                for (int i = 0; i < sourceValues.size(); i++) {
                    if (assertValue.equalsIgnoreCase(sourceValues.get(i))) {
                        mlValue = sourceCNNames.get(i).getDescription();
                    }
                }
            }
            if (isAccNo) {
                push(PayRouteEnum.ACCOUNT_CONFIG.getDesc() + "：" + mlKey, mlValue);
            } else {
                push(PayRouteEnum.BUS_CONFIG.getDesc() + "：" + mlKey, mlValue);
            }
        }
        return result;
    }


    /**
     * With isBankBusinessConfig set, key names a configuration item and the entry is labelled by
     * that item's multi-language name; nothing is traced when the item is missing. Otherwise key
     * is used as given.
     */
    public void addRoute(boolean isBankBusinessConfig, String key, String desc) {
        if (isBankBusinessConfig) {
            PropertyConfigItem configItem = getPropertyConfigItem(key);
            if (configItem != null) {
                push(PayRouteEnum.BUS_CONFIG.getDesc() + "：" + configItem.getMlName().getDescription(), desc);
            }
        } else {
            push(key, desc);
        }
    }

    public void addRoute(boolean isBankBusinessConfig, String key, String condition, String desc) {
        // A blank condition becomes a single space, so key "A" and desc "x" still trace as "A x"
        // rather than running together.
        if (StringUtils.isEmpty(condition)) {
            condition = " ";
        }

        if (isBankBusinessConfig) {
            PropertyConfigItem configItem = getPropertyConfigItem(key);
            if (configItem != null) {
                push(PayRouteEnum.BUS_CONFIG.getDesc() + "：" + configItem.getMlName().getDescription(), condition, desc);
            }
        } else {
            push(key, condition, desc);
        }
    }

    /**
     * An empty class name leaves the payment untouched. Otherwise the class is loaded and built
     * through its no-arg constructor to read its bank biz code (traced as "" when empty), and its
     * default query class is then applied the same way. Any loading, cast or construction failure
     * is passed to EBExceiptionUtil.serviceException along with the class name.
     */
    public void setImplClassName(PaymentInfo paymentInfo, String className) {
        if (StringUtils.isNotEmpty(className)) {
            paymentInfo.setImplClassName(className);
            push(PayRouteEnum.IMPL.getDesc(), className);
            try {
                AbstractPayImpl pay = (AbstractPayImpl) Class.forName(className).newInstance();
                String bankPayCode = pay.getBizCode();
                push(PayRouteEnum.BANK_PAY_CODE.getDesc(), StringUtils.isEmpty(bankPayCode) ? "" : bankPayCode);
                setQueryImplClassName(paymentInfo, pay.defaultQueryClass().getName());
            } catch (Exception e) {
                EBExceiptionUtil.serviceException("PayImpl = " + className + " is not found", e);
            }
        }
    }

    /**
     * Mirrors setImplClassName for the query class: it sets the class on the payment, then traces
     * the class name and the instantiated query class's biz code.
     */
    private void setQueryImplClassName(PaymentInfo paymentInfo, String className) {
        paymentInfo.setQueryImplClassName(className);
        push(PayRouteEnum.QUERY_IMPL.getDesc(), className);
        try {
            AbstractQueryPayImpl queryPay = (AbstractQueryPayImpl) Class.forName(className).newInstance();
            String bankQueryPayCode = queryPay.getBizCode();
            push(PayRouteEnum.BANK_QUERY_PAY_CODE.getDesc(), StringUtils.isEmpty(bankQueryPayCode) ? "" : bankQueryPayCode);
        } catch (Exception e) {
            EBExceiptionUtil.serviceException("QueryPayImpl = " + className + " is not found", e);
        }
    }

    /**
     * Fetches the GlobalPropertyConfig bean on each call and looks up the item under the bank
     * version of the current EBContext, so it depends on that context being set up for the calling
     * thread.
     */
    private PropertyConfigItem getPropertyConfigItem(String key) {
        globalPropertyConfig = SpringContextUtil.getBean(GlobalPropertyConfig.class);
        String bankVersionID = EBContext.getContext().getBankVersionID();
        return globalPropertyConfig.getPropertyConfigItem(bankVersionID, key);
    }
}
