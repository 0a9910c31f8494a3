package kd.ebg.aqap.proxy.oversea.utils;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;

/**
 * Stored records an overseas bank's files refer to.
 */
public class OverseaDBHelper {

    /**
     * The payments sent to the bank under that bank batch number.
     */
    public static List<PaymentInfo> getPaymentInfoByBatchId(String batchId) {
        PaymentInfoRepository repository = SpringContextUtil.getBean(PaymentInfoRepository.class);
        return repository.findByBankBatchSeqID(batchId);
    }
}
