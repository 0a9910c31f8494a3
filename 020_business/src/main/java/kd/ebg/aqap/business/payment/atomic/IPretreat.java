/*
 * Contract for payment pretreatment services that choose the implementation for a payment and add
 * data to it. It also has helpers that render account and payment property items as "item=" text.
 * One label map, shared by every implementer, translates property keys.
 * getPaymentPropertyTranslateMap fills the map on first use, and getPaymentPropertyTranslate reads
 * it, falling back to the raw key while the map is empty. getMethodName gives an implementer its
 * own method name, which can be passed to BusiImplInfo.appendNode.
 */
package kd.ebg.aqap.business.payment.atomic;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface IPretreat extends IBankService<BankPayRequest, EBBankPayResponse, PaymentInfo>, IBankServiceDesc {

    /**
     * Interface fields are implicitly public static final. The reference is fixed, but the HashMap
     * stays mutable and is shared by all implementers.
     */
    Map<String, String> paymentPropertyTranslateMap = new HashMap<>(16);

    default BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        // The default returns an object with no implementation names and no package key.
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        return busiImplInfo;
    }

    void appendData(PaymentInfo info);

    /**
     * 账户属性、款项属性中的构成项=构成值，返回“构成项=”，需要时重写此方法。
     *
     * @param translate
     */
    default String getBankConfigTranslate(String translate) {
        // Example: "urgent" becomes "urgent=", with no lookup in the label map.
        return translate + "=";
    }

    /**
     * 返回当前方法名称+()
     */
    default String getMethodName() {
        // In the trace, index 0 is getStackTrace and index 1 is this method, so index 2 is the
        // caller. Called from getBusiImplInfo, it returns "getBusiImplInfo()".
        return Thread.currentThread().getStackTrace()[2].getMethodName() + "()";
    }

    /**
     * 付款业务中：账户属性和款项属性中的构成项=构成值，
     * 从翻译表中取构成项对应的名称，取不到时返回原构成项。
     *
     * @param name
     */
    default String getPaymentPropertyTranslate(String name) {
        // Every "=" is stripped before lookup, so "sameBank=" and "sameBank" resolve the same way.
        // Keys match case-sensitively, so each spelling needs its own entry, as with detailSeqId
        // and detailSeqID.
        name = name.replaceAll("=", "");
        if (paymentPropertyTranslateMap.containsKey(name)) {
            // Example: once the map is filled, "currency=" returns the localized 币种 label followed
            // by "=".
            return paymentPropertyTranslateMap.get(name) + "=";
        }
        return name + "=";
    }


    static Map getPaymentPropertyTranslateMap() {
        // The map is filled only while it is empty, so repeated calls reuse the same entries.
        if (paymentPropertyTranslateMap.size() == 0) {
            // Labels are loaded from ResManager at fill time and are not reloaded later. Several
            // spellings share one resource key; for example, the three sequence-id keys all use
            // IPretreat_1.
            paymentPropertyTranslateMap.put("accNo", ResManager.loadKDString("账号", "IPretreat_0", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("detail_seq_id", ResManager.loadKDString("交易流水号", "IPretreat_1", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("detailSeqId", ResManager.loadKDString("交易流水号", "IPretreat_1", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("detailSeqID", ResManager.loadKDString("交易流水号", "IPretreat_1", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("sameBank", ResManager.loadKDString("同行", "IPretreat_2", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("urgent", ResManager.loadKDString("加急", "IPretreat_3", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("bizType", ResManager.loadKDString("付款类型", "IPretreat_4", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("subBizType", ResManager.loadKDString("子业务类型", "IPretreat_5", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("individual", ResManager.loadKDString("对私", "IPretreat_6", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("isIndividual", ResManager.loadKDString("对私", "IPretreat_6", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("batch_seq_id", ResManager.loadKDString("交易批次号", "IPretreat_7", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("batchSeqId", ResManager.loadKDString("交易批次号", "IPretreat_7", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("batchSeqID", ResManager.loadKDString("交易批次号", "IPretreat_7", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("is2Merge", ResManager.loadKDString("并笔", "IPretreat_8", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("useCn", ResManager.loadKDString("用途", "IPretreat_9", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("sameCity", ResManager.loadKDString("同城", "IPretreat_10", "ebg-aqap-business", new Object[0]));
            paymentPropertyTranslateMap.put("currency", ResManager.loadKDString("币种", "IPretreat_11", "ebg-aqap-business", new Object[0]));
        }
        return paymentPropertyTranslateMap;
    }
}
