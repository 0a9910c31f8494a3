/*
 * Asks the bank for the results of a batch transfer already submitted and sets each payment's
 * state from its detail line. doBiz sends the batch serial number of the first payment to
 * batchTransfer/queryBatchTransferResult. It passes the returned transferDtls to NBBUtil.checkDTL.
 * When retCode is "0000", it finds each line's payment by serialNo and maps the line's status code
 * to a payment state. Any other retCode throws, and no response is returned.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.batch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class QryBatchPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QryBatchPayImpl.class);

    @Override
    public int getBatchSize() {
        return 1000;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // All payments in the request belong to one batch, so the first one supplies the batch
        // serial number.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String ret;
        try {
            NBBUtil.initSdk(request.getHeader().getCustomerID());

            String custId = RequestContextUtils.getBankParameterValue("custId");

            JSONObject reqStr = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("custId", custId);
            data.put("batchSerialNo", paymentInfo.getBankBatchSeqID());

            reqStr.put("Data", data);
            // Only sending is wrapped; errors while parsing the reply propagate as they are.
            ret = NBBUtil.send("batchTransfer", "queryBatchTransferResult", reqStr.toJSONString(), getBizDesc());
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
        JSONObject retJson = JSONObject.parseObject(ret);

        JSONObject retData = retJson.getJSONObject("Data");

        String code = retData.getString("retCode");
        String msg = retData.getString("retMsg");

        JSONArray transferDtls = retData.getJSONArray("transferDtls");

        // checkDTL runs before retCode is tested, so it sees the detail list even for a failed
        // reply.
        NBBUtil.checkDTL(transferDtls);

        if ("0000".equalsIgnoreCase(code)) {
            for (int i = 0; i < transferDtls.size(); i++) {
                JSONObject dtl = transferDtls.getJSONObject(i);
                PaymentInfo curPayInfo =
                        EBGBusinessUtils.selectPaymentInfo(paymentInfos, dtl.getString("serialNo"));
                // Lines whose serialNo matches no payment in this request are skipped; payments
                // without a line keep their state.
                if (null == curPayInfo) {
                    continue;
                }
                String status = dtl.getString("status");
                String desc = dtl.getString("errDesc");

                // Status order: "0" gives success; "-2", "-3" and "2" give failure with the bank's
                // errDesc; numbers 11 to 94 mean waiting for approval; "1", "3", "7" and "95" are
                // submitted, with text from NBBUtil.statusMap. Example: "12" is waiting for
                // approval; "95" fails the range test (not below 95) and reaches the submitted
                // branch.
                if ("0".equalsIgnoreCase(status)) {
                    EBGBusinessUtils.setPaymentState(curPayInfo, PaymentState.SUCCESS, msg, "", "");
                } else if ("-2".equalsIgnoreCase(status) || "-3".equalsIgnoreCase(status)
                        || "2".equalsIgnoreCase(status)) {
                    logger.error("交易失败,", desc);
                    EBGBusinessUtils.setPaymentState(curPayInfo, PaymentState.FAIL, desc, "", desc);
                } else if (Integer.parseInt(status) > 10 && Integer.parseInt(status) < 95) {
                    EBGBusinessUtils.setPaymentState(curPayInfo, PaymentState.SUBMITED,
                            ResManager.loadKDString("该笔交易待审批。", "QryBatchPayImpl_0",
                                    "ebg-aqap-banks-nbb-opa", new Object[0]),
                            "", msg);
                } else if ("1".equalsIgnoreCase(status) || "3".equalsIgnoreCase(status)
                        || "7".equalsIgnoreCase(status) || "95".equalsIgnoreCase(status)) {
                    EBGBusinessUtils.setPaymentState(curPayInfo, PaymentState.SUBMITED, NBBUtil.statusMap.get(status),
                            "", msg);
                } else {
                    // A code missing from statusMap aborts the whole query, with the status in the
                    // message; states already set in this loop remain on their payment objects.
                    if (!NBBUtil.statusMap.containsKey(status)) {
                        throw EBExceiptionUtil.serviceException(String.format(
                                ResManager.loadKDString("批量查证接口请求出错，银行返回未知的状态码%s",
                                        "QryBatchPayImpl_4", "ebg-aqap-banks-nbb-opa", new Object[0]),
                                status));
                    }
                    // Codes that are known but listed in no branch above leave the payment
                    // UNKNOWN, with the statusMap text.
                    EBGBusinessUtils.setPaymentState(curPayInfo, PaymentState.UNKNOWN, NBBUtil.statusMap.get(status), "",
                            msg);
                }
            }
            return new EBBankPayResponse(paymentInfos);
        } else {

            // The message includes both the bank's retCode and its retMsg.
            throw EBExceiptionUtil
                    .serviceException(
                            String.format(
                                    ResManager.loadKDString(
                                            "批量查证接口请求出错，银行返回RetCode为%1$s,返回错误信息为%2$s",
                                            "QryBatchPayImpl_5", "ebg-aqap-banks-nbb-opa", new Object[0]),
                                    code, msg));
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "batchTransfer/queryBatchTransferResult";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量支付查证", "QryBatchPayImpl_3", "ebg-aqap-banks-nbb-opa", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String respStr) {
        return null;
    }
}
