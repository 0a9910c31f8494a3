/*
 * Queries the bank for the status of one remittance with business code GQLT16 and turns the reply
 * into a payment state. pack builds the query from the first payment through ABC_DC_QueryPacker.
 * parse first checks the header response code and, only when it is "0000", maps the TransSta code
 * in the Cmp element to processing, failed, succeeded or unconfirmed. It stores that code and its
 * ABCTransState message on every payment in the list.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.oversea;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_QueryPacker;
import kd.ebg.aqap.banks.abc.dc.service.payment.ABCTransState;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class GQLT16QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // pack reads only index 0, so each query covers one payment.
        return 1;
    }

    @Override
    public String pack(BankPayRequest paymentRequest) {
        List<PaymentInfo> payments = paymentRequest.getPaymentInfos();
        return ABC_DC_QueryPacker.pack_Paystate_GQLT16(payments.get(0));
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest paymentRequest, String rspStr) {
        List<PaymentInfo> payments = paymentRequest.getPaymentInfos();
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        String rspCode = rsp.getResponseCode();
        // A header code other than "0000" means the query itself was not confirmed, so the
        // payments are marked UNKNOWN rather than failed, carrying the bank's response code and
        // message, and the body is not read.
        if (!"0000".equalsIgnoreCase(rspCode)) {
            EBGBusinessUtils.setPaymentState(payments, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认","GQLT16QueryPayImpl_0",
                            "ebg-aqap-banks-abc-dc"), rsp.getResponseCode(), rsp.getResponseMessage());
            return new EBBankPayResponse(payments);
        }
        Element cmp = root.getChild("Cmp");
        String transState = JDomUtils.getChildText(cmp, "TransSta");
        // Looked up before the branches so that every outcome, including unmatched codes, records
        // the bank's description next to the raw code.
        String overseaStatusMsg = ABCTransState.getOverseaStatusMsg(transState);
        // Codes are compared ignoring case, so "c" counts as C. Codes 1, 2, 3, 6, 7, 9, C, D, S
        // and P mean the bank is still handling the payment, so the state stays SUBMITED.
        if ("1".equalsIgnoreCase(transState)
                || "2".equalsIgnoreCase(transState)
                || "3".equalsIgnoreCase(transState)
                || "6".equalsIgnoreCase(transState)
                || "7".equalsIgnoreCase(transState)
                || "9".equalsIgnoreCase(transState)
                || "C".equalsIgnoreCase(transState)
                || "D".equalsIgnoreCase(transState)
                || "S".equalsIgnoreCase(transState)
                || "P".equalsIgnoreCase(transState)
        ) {
            EBGBusinessUtils.setPaymentState(payments, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中","GQLT16QueryPayImpl_1",
                            "ebg-aqap-banks-abc-dc"), transState, overseaStatusMsg);
        } else if ("5".equalsIgnoreCase(transState)
                || "8".equalsIgnoreCase(transState)
                || "U".equalsIgnoreCase(transState)) {
            // Codes 5, 8 and U end the payment as FAIL.
            EBGBusinessUtils.setPaymentState(payments, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败","GQLT16QueryPayImpl_2",
                            "ebg-aqap-banks-abc-dc"), transState, overseaStatusMsg);
        } else if ("A".equalsIgnoreCase(transState)
                || "H".equalsIgnoreCase(transState)
                || "4".equalsIgnoreCase(transState)) {
            // Codes A, H and 4 end the payment as SUCCESS.
            EBGBusinessUtils.setPaymentState(payments, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功","GQLT16QueryPayImpl_3",
                            "ebg-aqap-banks-abc-dc"), transState, overseaStatusMsg);
        } else if ("B".equalsIgnoreCase(transState) || "J".equalsIgnoreCase(transState)) {
            // B and J are mapped to UNKNOWN explicitly; the final else gives the same result for
            // any other code.
            EBGBusinessUtils.setPaymentState(payments, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认","GQLT16QueryPayImpl_0",
                            "ebg-aqap-banks-abc-dc"), transState, overseaStatusMsg);
        } else {
            EBGBusinessUtils.setPaymentState(payments, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认","GQLT16QueryPayImpl_0",
                            "ebg-aqap-banks-abc-dc"), transState, overseaStatusMsg);
        }
        return new EBBankPayResponse(payments);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "GQLT16";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
