/*
 * The three operations the factory calls for each rule: stamp codes into payment content, read
 * them back from detail content, and cap summary length.
 */
package kd.ebg.aqap.common.framework.reconciliation;

import java.util.List;

import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;

public interface IKDProcessor {

    String processPay(String content, List<PaymentInfo> paymentInfoList, KDRule rule);

    void processDetail(String content, List<DetailInfo> detailInfoList, KDRule rule);

    String handleExplanation(KDRule rule, String explanation);
}
