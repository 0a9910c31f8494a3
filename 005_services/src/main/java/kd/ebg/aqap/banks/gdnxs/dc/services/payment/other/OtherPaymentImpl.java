/*
 * Sends cross-bank transfers to the bank in batches of up to 50, for payments whose payee is not
 * at the same bank. configFactory builds the request URI, pack turns the batch into a Message XML
 * with a header and one Map entry per payment, and parse reads the reply and sets each payment's
 * state. A successful reply only moves a payment to SUBMITED. The final result is left to
 * QryOtherPayImpl, the default query class, which looks the batch up by the same batch sequence
 * id.
 */
package kd.ebg.aqap.banks.gdnxs.dc.services.payment.other;

import java.util.List;

import kd.ebg.aqap.banks.gdnxs.dc.services.utils.GDNXS_Packer;
import kd.ebg.aqap.banks.gdnxs.dc.services.utils.GDNXS_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class OtherPaymentImpl extends AbstractPayImpl implements IPay {
    /**
     * The same code names the URI path, is passed to the header builder and is returned as the
     * business code.
     */
    private final String TRANCODE = "B2ECrossBankTransfer";

    @Override
    public int getBatchSize() {
        return 50;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QryOtherPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return TRANCODE;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return !paymentInfo.is2SameBank();
    }
    @Override
    public void configFactory(ConnectionFactory factory) {
        StringBuilder sb = new StringBuilder();
        // With a userPassword of "p", this gives
        // "/eweb/B2ECrossBankTransfer.do?userPassword=p&SIGDATA=0". The parameter value is
        // appended as it is.
        sb.append("/eweb/").append(TRANCODE).append(".do?").
                append("userPassword=").
                append(RequestContextUtils.getParameter().getBankParameter("userPassword")).
                append("&SIGDATA=0");
        factory.setUri(sb.toString());
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Only the first payment supplies the batch sequence id for the header. An empty list
        // makes get(0) throw IndexOutOfBoundsException.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        Element ebank_root = new Element("Message");
        JDomUtils.addChild(ebank_root, GDNXS_Packer.buildHead(TRANCODE, paymentInfo.getBankBatchSeqId()));
        Element body = JDomUtils.addChild(ebank_root,"Body");
        Element listElement = JDomUtils.addChild(body, "List");
        for (int i = 0; i < paymentInfos.size(); i++) {
            Element mapElement = JDomUtils.addChild(listElement,"Map");
            // ListNo carries each payment's detail sequence id, and parse uses it to find which
            // payment a reply entry belongs to.
            JDomUtils.addChild(mapElement, "ListNo",paymentInfos.get(i).getBankDetailSeqId());
            JDomUtils.addChild(mapElement, "PayerAcNo",paymentInfos.get(i).getAccNo());
            JDomUtils.addChild(mapElement, "PayeeAcNo",paymentInfos.get(i).getIncomeAccNo());
            JDomUtils.addChild(mapElement, "PayeeAcName",paymentInfos.get(i).getIncomeAccName());
            // The amount goes through toString, so a null amount throws a NullPointerException
            // here.
            JDomUtils.addChild(mapElement, "Amount",paymentInfos.get(i).getAmount().toString());
            JDomUtils.addChild(mapElement, "UnionDeptId",paymentInfos.get(i).getIncomeCnaps());
            JDomUtils.addChild(mapElement, "PayeeBankName",paymentInfos.get(i).getIncomeBankName());
            JDomUtils.addChild(mapElement, "Remark",paymentInfos.get(i).getExplanation());
            // The explanation is sent in both Remark and AttachInfo.
            JDomUtils.addChild(mapElement, "AttachInfo",paymentInfos.get(i).getExplanation());
        }
        String requestXml = JDomUtils.root2String(ebank_root, RequestContextUtils.getCharset());

        return requestXml;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseXml) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String encoding = RequestContextUtils.getCharset();
        Element bank_root = JDomUtils.string2Root(responseXml, encoding);

        Element body = bank_root.getChild("Body");
        //交易返回状态码
        BankResponse headRsp = GDNXS_Parser.parserCommonInfo(bank_root);
        String bankStatus = headRsp.getResponseCode();
        //判断是响应码成功
        if ("000000".equals(bankStatus)) {
            Element lists = body.getChild("List");
            List<Element> list = lists.getChildren("Map");
            for(Element map : list)
            {
                String ReturnCode = map.getChildText("ReturnCode");
                String returnMsg = map.getChildText("ReturnMsg");
                String ListNo = map.getChildText("ListNo");
                PaymentInfo info = EBGBusinessUtils.selectPaymentInfo(paymentInfos, ListNo);
                // Even a successful entry code means only SUBMITED, not SUCCESS. Any other entry
                // code gives UNKNOWN rather than FAIL, so the query step settles it.
                if("000000".equals(ReturnCode)){
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, returnMsg, bankStatus, headRsp.getResponseMessage());
                }else {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, returnMsg, bankStatus, headRsp.getResponseMessage());
                }
            }

        }else {
            // Header failure marks every payment UNKNOWN, and the header message fills both
            // message fields.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, headRsp.getResponseMessage(), bankStatus, headRsp.getResponseMessage());
        }
        // The response wraps the request's own payment list, the same one the state updates above
        // were applied to.
        EBBankPayResponse response = new EBBankPayResponse(paymentInfos);
        return response;
    }

}
