/*
 * Finds payments in a batch that share the same identifying key and, after the bank replies, gives
 * each of them its own bank result. preBatchSameItemCheck collects the keys that occur more than
 * once and stores them in the current EBContext result map. backBatchSameItemHandler reads that
 * set, plus any per-key bank records in the same map, to set the payments' states. It then clears
 * the context result, so the pre-check has to run again for each batch, with the same key flags.
 */
package kd.ebg.aqap.business.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.JsonUtil;

public class PayStatusMatchUtil {
    public static EBGLogger logger = EBGLogger.getInstance().getLogger(PayStatusMatchUtil.class);
    /**
     * Key in the context result map for the set of duplicated payment keys.
     */
    public static final String HASH_SET_KEYS = "HashSetKeys";
    /**
     * Key in the same map for a map from payment key to the bank records for that key; this class
     * only reads it.
     */
    public static final String BANK_DATA_MAP = "bankDateMap";

    /**
     * Does nothing when the context already holds a result map. It stores a new map only when a
     * duplicate key exists, so a batch with all-unique keys leaves the result null.
     */
    public static void preBatchSameItemCheck(List<PaymentInfo> paymentInfos, boolean isContainSeq, boolean isContainExp) {
        EBContext context = EBContext.getContext();
        Map map = (Map) context.getResult();
        if (map == null) {
            map = new HashMap(16);
            Set hashSetKeys = getHashSetKeys(paymentInfos, isContainSeq, isContainExp);
            if (hashSetKeys.size() > 0) {
                map.put(HASH_SET_KEYS, hashSetKeys);
                context.setResult(map);
            }
        }
    }

    // Collects the keys that occur more than once among the given payments.
    public static Set<String> getHashSetKeys(List<PaymentInfo> paymentInfos, boolean isContainSeq, boolean isContainExp) {
        List<String> keyList = new ArrayList<>(16);
        Set<String> finalHashSetKeys = new HashSet<>(16);
        for (PaymentInfo paymentInfo : paymentInfos) {
            String key = getKeyByPaymentInfo(paymentInfo, isContainSeq, isContainExp);
            // A key is recorded on its second occurrence and the set keeps it once, e.g. keys A,
            // B, A, A give {A}.
            if (keyList.contains(key)) {
                finalHashSetKeys.add(key);
            }
            keyList.add(key);
        }
        logger.info("待补偿更新付款的主键:{}", JsonUtil.toJson(finalHashSetKeys));
        return finalHashSetKeys;
    }

    /**
     * Joins the optional bank serial number, payee account number, payee name, amount and optional
     * explanation with no separator.
     */
    public static String getKeyByPaymentInfo(PaymentInfo info, boolean isContainSeq, boolean isContainExp) {
        StringBuilder buffer = new StringBuilder();
        if (isContainSeq) {
            buffer.append(info.getBankSerialNo());
        }
        buffer.append(info.getIncomeAccNo()).append(info.getIncomeAccName()).append(info.getAmount());
        if (isContainExp) {
            buffer.append(info.getExplanation());
        }
        return buffer.toString();
    }

    public static void backBatchSameItemHandler(List<PaymentInfo> paymentInfos, boolean isContainSeq, boolean isContainExp) {
        EBContext context = EBContext.getContext();
        if (context == null) {
            return;
        }
        try {
            logger.info("进入后置批量状态匹配方法");
            Map map = (Map) context.getResult();
            if (map != null) {
                Set<String> HashSetKeys = (Set) map.get(HASH_SET_KEYS);
                if (HashSetKeys.size() > 0) {
                    Map<String, List<PaymentInfo>> bankDateMap = map.get(BANK_DATA_MAP) != null ? (Map<String, List<PaymentInfo>>) map.get(BANK_DATA_MAP) : null;
                    for (PaymentInfo info : paymentInfos) {
                        String key = getKeyByPaymentInfo(info, isContainSeq, isContainExp);
                        if (HashSetKeys.contains(key)) {
                            // Every duplicated payment is set to SUBMITED first, and keeps that
                            // state when no usable bank record is found.
                            EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, "", "", "");
                            if (bankDateMap != null) {
                                List<PaymentInfo> list = bankDateMap.get(key);
                                if (list != null && list.size() > 0) {
                                    for (PaymentInfo tempInfo : list) {
                                        // Takes the first record that is not yet claimed and not
                                        // in ERROR state, then flags it. The next payment with the
                                        // same key then gets the next record, so two such payments
                                        // and two records end up with one record each.
                                        if (tempInfo.getToGiveUp() == null || !tempInfo.getToGiveUp()) {
                                            PaymentState paymentState = PaymentState.getEnumById(tempInfo.getStatus());
                                            if (paymentState != PaymentState.ERROR) {
                                                EBGBusinessUtils.setPaymentState(info, paymentState, tempInfo.getErrorMsg(), tempInfo.getBankStatus(), tempInfo.getBankMsg());
                                                tempInfo.setToGiveUp(true);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            logger.error("批量付款后置处理出现报错：" + e.getMessage(), e);
        } finally {
            // Clearing here lets the next preBatchSameItemCheck build a fresh map rather than find
            // this batch's map.
            context.setResult(null);
        }
    }


}
