/*
 * Sends a batch of ordinary or salary transfers to the bank in one request and gives every payment
 * in the batch the outcome of that submission. doBiz takes the shared batch serial number from the
 * first payment and builds one transfer detail per payment. It sends them to
 * batchTransfer/batchTransfer and maps the returned retCode to one state for all payments. Final
 * results are fetched later by QryBatchPayImpl, which is named as the default query class. match
 * selects salary payments and ordinary payments whose total count is above one, the same split
 * PretreatmentImpl uses.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.batch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BatchPaymentImpl extends AbstractPayImpl implements IPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BatchPaymentImpl.class);

    @Override
    public int getBatchSize() {
        // A batch size of 1000, the same value the query class reports.
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QryBatchPayImpl.class;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {

        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The batch serial number and the sub-business type come only from the first payment and
        // apply to the whole batch; an empty list throws here before any request is built.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String ret;
        try {

            NBBUtil.initSdk(request.getHeader().getCustomerID());

            String custId = RequestContextUtils.getBankParameterValue("custId");
            // corpCode is looked up by the paying account; if it is null or empty, the corpCode
            // bank parameter is used instead. The same value goes on every detail.
            String corpCode = BankBusinessConfig.getCode(request.getAcnt().getAccNo());
            if (StringUtils.isEmpty(corpCode)) {
                corpCode = RequestContextUtils.getBankParameterValue("corpCode");
            }
            JSONObject reqStr = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("custId", custId);
            data.put("batchSerialNo", paymentInfo.getBankBatchSeqId());

            JSONArray infoA = new JSONArray();
            // Salary batches use business code nis_smart_wage with showFlag "0" and send no
            // purpose. Other batches use nis_batch_transfer and add a purpose to each detail.
            if ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType())) {
                data.put("businessCode", "nis_smart_wage");
                data.put("showFlag", "0");
                for (PaymentInfo info : paymentInfos) {
                    JSONObject dtls = new JSONObject();
                    // Each detail carries the payment's own detail sequence id, which is the key
                    // for telling payments apart within the batch.
                    dtls.put("dtlSerialNo", info.getBankDetailSeqID());
                    dtls.put("payAcc", info.getAccNo());
                    dtls.put("rcvAcc", info.getIncomeAccNo());
                    dtls.put("corpCode", corpCode);
                    dtls.put("rcvBank", info.getIncomeBankName());
                    dtls.put("rcvName", info.getIncomeAccName());
                    dtls.put("amt", info.getAmount());
                    infoA.add(dtls);
                }
            } else {
                data.put("businessCode", "nis_batch_transfer");
                for (PaymentInfo info : paymentInfos) {
                    JSONObject dtls = new JSONObject();
                    dtls.put("dtlSerialNo", info.getBankDetailSeqID());
                    dtls.put("payAcc", info.getAccNo());
                    dtls.put("rcvAcc", info.getIncomeAccNo());
                    dtls.put("corpCode", corpCode);
                    dtls.put("rcvBank", info.getIncomeBankName());
                    dtls.put("rcvName", info.getIncomeAccName());
                    dtls.put("amt", info.getAmount());
                    // An empty explanation falls back to the localized batch-transfer label.
                    dtls.put("purpose",
                            StringUtils.isEmpty(info.getExplanation())
                                    ? ResManager.loadKDString("批量转账", "BatchPaymentImpl_0",
                                            "ebg-aqap-banks-nbb-opa", new Object[0])
                                    : info.getExplanation());
                    infoA.add(dtls);
                }
            }

            // totalAmt and totalNumber are computed over the same list that fills transferDtls, so
            // the totals describe exactly the details sent.
            data.put("totalAmt", NBBUtil.getTotalAmt(paymentInfos));
            data.put("totalNumber", paymentInfos.size());
            data.put("transferDtls", infoA);

            reqStr.put("Data", data);
            ret = NBBUtil.send("batchTransfer", "batchTransfer", reqStr.toJSONString(), getBizDesc());

        } catch (Exception e) {
            // Only building and sending are covered here; an error while parsing the reply below
            // is not wrapped.
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
        JSONObject retJson = JSONObject.parseObject(ret);
        JSONObject retData = retJson.getJSONObject("Data");

        String code = retData.getString("retCode");
        String msg = retData.getString("retMsg");

        // "0000" means the bank accepted the batch, so payments become SUBMITED, not SUCCESS.
        // "9999" gives UNKNOWN and any other code gives FAIL, with the bank message passed as the
        // last argument. Every payment in the batch gets the same state.
        if ("0000".equalsIgnoreCase(code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, msg, "", "");
        } else if ("9999".equalsIgnoreCase(code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("服务器异常,交易状态未知", "BatchPaymentImpl_1", "ebg-aqap-banks-nbb-opa", new Object[0]),
                    "", msg);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("服务器异常,交易状态未知", "BatchPaymentImpl_1", "ebg-aqap-banks-nbb-opa", new Object[0]),
                    "", msg);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The service and method pair used in the send call above.
        return "batchTransfer/batchTransfer";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量支付", "BatchPaymentImpl_2", "ebg-aqap-banks-nbb-opa", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String respStr) {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Salary payments match at any count; ordinary payments match only when the total count is
        // above one.
        return ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()))
                || ("pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.getTotalCount() > 1);
    }

}
