/*
 * Collects the suspected-duplicate payments found by the checker as a map from detail sequence ID
 * to a localized message, plus a flag that the checker sets afterwards. toString serializes that
 * map to JSON only when the flag is set, and returns an empty string otherwise.
 */
package kd.ebg.aqap.business.payment.duplication;

import com.alibaba.fastjson.JSON;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 防重复付款检查结果
 */

public class DuplicationPaymentResult {
    //是否存在疑似重复交易/付款
    private boolean isHasDuplication;

    //存在重复的付款明细信息及提示 <key - 要素相同的付款detailSeqID>：[重复提示信息]
    private Map<String, String> duplicationPayments = new HashMap<>(16);

    public boolean isHasDuplication() {
        return isHasDuplication;
    }

    public void setHasDuplication(boolean hasDuplication) {
        isHasDuplication = hasDuplication;
    }

    public void addDuplicationPayment(PaymentInfo paymentInfo, String existBatchSeqID) {
        if (duplicationPayments == null) {
            duplicationPayments = new HashMap<>(16);
        }else {
            // The message names today's date as yyyy-MM-dd and the earlier batch; a second entry
            // with the same detail sequence ID replaces the first message.
            String date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            //xxxx日期已存在批次号为xxx的付款，付款账号，付款币种，付款金额，收款账号，付款摘要都相同，疑似重复付款。
            String msg = String.format(ResManager.loadKDString("%1$s日期已存在批次号为%2$s付款记录的付款账号，付款币种，付款金额，收款账号，付款摘要都相同，疑似重复付款。",
                    "DuplicationPaymentResult_1", "ebg-aqap-business",
                    new Object[0]),date, existBatchSeqID);
            duplicationPayments.put(paymentInfo.getDetailSeqID(), msg);
        }
    }

    public Map<String, String> getDuplicationPayments() {
        return duplicationPayments;
    }

    @Override
    public String toString() {
        if (isHasDuplication) {
            return JSON.toJSONString(duplicationPayments);
        }
        return "";
    }
}
