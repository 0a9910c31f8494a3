package kd.ebg.aqap.proxy.oversea;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;

/**
 * Payment state of an overseas bank that answers with acknowledgement and statement files: the
 * bank's files are fetched and handled first, then the payments are read back with the states the
 * handlers stored. A payment still waiting past the bank's time-out becomes unknown.
 */
public abstract class AbstractOverseaQueryPayImpl implements IQueryPay {

    /**
     * Whether a payment sent at that time has waited past the bank's configured time-out.
     */
    protected abstract boolean isPayStateTimeout(LocalDateTime submitSuccessTime);

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        // Acknowledgement and statement files are handled first, so states they bring are already
        // stored before the payments are read back.
        OverseaFileProcessor.fetchAndProcess();
        PaymentInfoRepository repository = SpringContextUtil.getBean(PaymentInfoRepository.class);
        List<PaymentInfo> result = new ArrayList<>(request.getPaymentInfos().size());
        for (PaymentInfo payment : request.getPaymentInfos()) {
            // The stored record is read by id, not the request's copy, because the handlers saved
            // newer states there. Each payment must exist in the repository.
            PaymentInfo stored = repository.findOne(payment.getId());
            // Only a submitted payment with a known submit time can time out. All others are
            // returned as stored.
            if (stored.getStatus() == PaymentState.SUBMITED.getId() && stored.getSubmitSuccessTime() != null
                    && isPayStateTimeout(stored.getSubmitSuccessTime())) {
                EBGBusinessUtils.setPaymentState(stored, PaymentState.UNKNOWN, ResManager.loadKDString("超时未收到银行应答，交易未确认。",
                        "AbstractOverseaQueryPayImpl_0", "ebg-aqap-business"), "", "");
            }
            result.add(stored);
        }
        return new EBBankPayResponse(result);
    }

    @Override
    public int getBatchSize() {
        // At most 100 payments per request.
        return 100;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("付款状态查询", "AbstractOverseaQueryPayImpl_1", "ebg-aqap-business");
    }
}
