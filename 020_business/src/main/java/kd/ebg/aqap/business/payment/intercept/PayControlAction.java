/*
 * Base for pay-control strategies that check each payment against a list of configured values.
 * legalPay takes a value from each payment through the subclass and tests it with trigger; for
 * each hit it records a localized reason, keyed both by the payment and by its 1-based position.
 * echos, reasons and getIntecepts then report the outcome of the most recent legalPay call,
 * because each call replaces the stored state. Subclasses may stop after the first checked
 * payment, or add a final check over the whole batch.
 */
package kd.ebg.aqap.business.payment.intercept;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 付款控制的拦截机制，按控制策略校验付款信息，
 * 不符合策略的付款信息记录不通过的理由。
 */
public abstract class PayControlAction implements IPayControl, IStringConvert {

    EBGLogger log = EBGLogger.getInstance().getLogger(PayControlAction.class);

    private Boolean legal;

    private Map<Integer, String> showErrors = new HashMap<>(16);

    private List<String> baseLines;
    //不符合控制策略的分录信息，以及对应的不通过的理由
    private Map<PaymentInfo, String> reasons = new HashMap<>(16);

    @Override
    public final boolean legalPay(List<PaymentInfo> payments, List<String> baseLines) {
        this.baseLines = baseLines;
        // Results from an earlier call are dropped here, so only the latest batch is reported.
        showErrors = new HashMap<>(16);
        reasons = new HashMap<>(16);
        legal = Boolean.TRUE;
        for (int i = 0; i < payments.size(); i++) {
            PaymentInfo info = payments.get(i);
            Object targetValue = getValue(info);
            // Payments with no value are skipped entirely; they do not count as checked, so
            // onlyOnce does not stop the loop on them.
            if (Objects.isNull(targetValue)) {
                continue;
            }
            boolean triggered = trigger(targetValue, baseLines);

            if (triggered) {
                String reason = echo(targetValue);
                showErrors.put(i + 1, reason);
                reasons.put(info, reason);
            }

            // Once any payment triggers, legal stays false for the rest of the loop.
            legal = !triggered && legal;
            if (onlyOnce()) break;//仅执行一次
        }
        // afterAll can still fail a batch in which no single payment triggered.
        legal = legal && afterAll();
        if (legal) {
            log.info("当前付款信息全满足付款控制策略");
        }
        return legal;
    }

    /**
     * 待子类实现校验取值
     * @param paymentInfo
     * @return
     */
    protected abstract Object getValue(PaymentInfo paymentInfo);

    /**
     * 默认是纯字符串匹配校验
     * @param value
     * @param forbiddenValues
     * @return  true为违规，即终止付款。
     */
    protected boolean trigger(Object value, List<String> forbiddenValues) {
        // A hit means the string form of the value is among the configured values, compared by
        // exact equality.
        return forbiddenValues.contains(stringValue(value));
    }


    @Override
    public final String echos() {
        // Returns null when legalPay has not run or has passed; otherwise the message lists every
        // failed 1-based position, e.g. [2, 5].
        if (legal == null || legal ) {//没有给出校验false的时机，就认为只能是不违规啊。
            return null;
        }
        return MessageFormat.format(ResManager.loadKDString("第{0}条付款信息不满足按{1}控制策略，基准策略值为：{2}，所传值不合法！",
                "PayControlAction_0", "ebg-aqap-business",
                new Object[0]),
                showErrors.keySet(), getStrategy().getDesc(), baseLines
                );
    }

    private String echo(Object currentValue) {

        //该付款信息不满足按{0}控制策略，已设置禁止出现值为{1}，当前值为{2}，不合法。
        String echo = ResManager.loadKDString("该付款信息不满足按{0}控制策略，已设置禁止出现值为{1}，当前值为{2}，不合法。",
                "PayControlAction_1", "ebg-aqap-business",
                new Object[0]);
        return MessageFormat.format(echo, getStrategy().getDesc(), baseLines, stringValue(currentValue));
    }


    @Override
    public List<PaymentInfo> getIntecepts() {
        // The order follows the HashMap key set, not the order of the batch.
        return Arrays.asList(reasons.keySet().toArray(new PaymentInfo[reasons.size()]));
    }

    @Override
    public Map<PaymentInfo, String> reasons() {
        return reasons;
    }

    //回调，子类可覆盖
    protected boolean afterAll(){
        return true;
    }
    //只校验一次
    protected boolean onlyOnce() {
        return false;
    }


    public EBGLogger getLog() {
        return log;
    }

    public void setLog(EBGLogger log) {
        this.log = log;
    }

    public Boolean getLegal() {
        return legal;
    }

    public void setLegal(Boolean legal) {
        this.legal = legal;
    }

    public Map<Integer, String> getShowErrors() {
        return showErrors;
    }

    public void setShowErrors(Map<Integer, String> showErrors) {
        this.showErrors = showErrors;
    }

    public List<String> getBaseLines() {
        return baseLines;
    }

    public void setBaseLines(List<String> baseLines) {
        this.baseLines = baseLines;
    }

    public Map<PaymentInfo, String> getReasons() {
        return reasons;
    }

    public void setReasons(Map<PaymentInfo, String> reasons) {
        this.reasons = reasons;
    }
}
