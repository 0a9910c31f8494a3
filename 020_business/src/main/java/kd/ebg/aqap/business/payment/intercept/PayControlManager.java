/*
 * Runs the customer's enabled pay-control strategies over a batch of payments and then verifies
 * payment signatures. Stored controls for the current customer are grouped by strategy into items
 * that hold all configured values of that strategy, and each item is handed to the matching
 * IPayControl from PayControlFactory. checkPaymentInfos stops at the first failing strategy by
 * throwing. interceptPaymentsAndReasons instead gathers the reasons of every failing strategy,
 * then checks signatures in groups of 100 for the payments not yet intercepted.
 */
package kd.ebg.aqap.business.payment.intercept;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.PaymentSigner;
import kd.ebg.aqap.common.model.PayControl;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PayControlRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class PayControlManager {

    //返回null表示所有付款信息都符合，不符合时抛出异常。
    public static String checkPaymentInfos(List<PaymentInfo> paymentInfos) {
        List<PayControlItem> items = getPayControlItems();
        for (PayControlItem item : items) {
            // Strategy order comes from the grouping map, so when several strategies fail, which
            // one's message is thrown is not fixed.
            IPayControl control = PayControlFactory.getInstance().getPayControl(item.getStrategy());
            boolean legalPay = control.legalPay(paymentInfos, item.getValues());
            if (!legalPay) {
                throw EBExceiptionUtil.preCheckException(control.echos());
            }
        }
        return null;
    }

    public static Map<PaymentInfo, String> interceptPaymentsAndReasons(List<PaymentInfo> paymentInfos) {
        List<PayControlItem> items = getPayControlItems();
        Map<PaymentInfo, String> reasons = new HashMap<>(16);
        for (PayControlItem item : items) {
            IPayControl control = PayControlFactory.getInstance().getPayControl(item.getStrategy());
            boolean legalPay = control.legalPay(paymentInfos, item.getValues());
            if (!legalPay) {
                // If two strategies both stop the same payment, putAll keeps the reason of the
                // strategy processed later.
                reasons.putAll(control.reasons());
            }
        }
        // 验签
        PaymentSigner signer = SpringContextUtil.getBean(PaymentSigner.class);
        // Hashes are fetched for at most 100 payments at a time.
        HashSet<List<PaymentInfo>> groupPaymentSet = getINQueryGroup(paymentInfos, 100);
        for (List<PaymentInfo> toValidatePaymentInfos : groupPaymentSet) {
            Map<String, String> paymentHashMap = signer.getPaymentHash(toValidatePaymentInfos);

            toValidatePaymentInfos.forEach((paymentInfo) -> {
                // Payments already stopped by a strategy skip signature validation and keep their
                // strategy reason.
                if (reasons.containsKey(paymentInfo)) {
                    return;
                }
                // A payment with no stored hash is validated against an empty string.
                boolean validate = signer.validate(paymentInfo,
                        paymentHashMap.getOrDefault(paymentInfo.getDetailSeqID(), ""));
                if (!validate) {
                    // A failed signature also sets the payment state to FAIL with the same
                    // message, besides adding the payment to the returned map.
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("付款信息的签名验证未通过。", "PayControlManager_0",
                            "ebg-aqap-business", new Object[0]), "", "");
                    reasons.put(paymentInfo, ResManager.loadKDString("付款信息的签名验证未通过。", "PayControlManager_0",
                            "ebg-aqap-business", new Object[0]));
                }
            });
        }
        return reasons;
    }

    private static HashSet<List<PaymentInfo>> getINQueryGroup(List<PaymentInfo> paymentInfos, int groupSize) {
        HashSet<List<PaymentInfo>> groupPaymentInfoSet = new HashSet<>(16);
        int totalSize = paymentInfos.size();
        int groupNum;
        // The group count is the size divided by groupSize, rounded up: 250 payments give 3 groups
        // covering positions 0-99, 100-199 and 200-249, and an empty list gives no groups.
        if (totalSize % groupSize == 0) {
            groupNum = totalSize / groupSize;
        } else {
            groupNum = totalSize / groupSize + 1;
        }

        for (int i = 0; i < groupNum; i++) {
            int start = i * groupSize;
            int end = (i + 1) * groupSize;
            if (end > totalSize) {
                end = totalSize;
            }
            List<PaymentInfo> newGroupPaymentInfos = new ArrayList<>(16);
            for (int j = start; j < end; j++) {
                newGroupPaymentInfos.add(paymentInfos.get(j));
            }
            // Groups go into a HashSet, so they are visited in no set order.
            groupPaymentInfoSet.add(newGroupPaymentInfos);
        }
        return groupPaymentInfoSet;
    }

    private static List<PayControlItem> getPayControlItems() {
        List<PayControlItem> payControlItems = new ArrayList<>(1);
        String customerID = EBContext.getContext().getCustomID();
        PayControlRepository repository = SpringContextUtil.getBean(PayControlRepository.class);
        // Only the enabled controls of the customer in the current context are loaded; if there
        // are none, no strategy is checked and checkPaymentInfos returns null.
        List<PayControl> controls = repository.findAllByCustomerNoAndEnableIsTrue(customerID);
        if (CollectionUtils.isEmpty(controls)) {
            return payControlItems;
        }
        //把策略分类，设计的控制是按策略范围的。
        controls.stream().collect(Collectors.groupingBy(c -> c.getStrategy()))
                .entrySet().forEach(entry -> {
            PayControlItem item = new PayControlItem();
            // The stored strategy must equal an enum constant name exactly, or valueOf throws
            // IllegalArgumentException; two stored controls of one strategy with values a and b
            // become one item with values [a, b].
            item.setStrategy(PayControlStrategyEnum.valueOf(entry.getKey()));
            List<String> baseLine = new ArrayList<>(1);
            entry.getValue().forEach(pc -> baseLine.add(pc.getValue()));
            item.setValues(baseLine);
            payControlItems.add(item);
        });
        return payControlItems;
    }
}
