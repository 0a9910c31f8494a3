/*
 * Sends same-bank transfers to the bank and records whether each was accepted. match picks
 * payments flagged as going to the same bank, pack writes every payment of the request as one Map
 * under a single Message, and parse turns the per-entry return codes into submitted or unknown
 * states. Final outcomes are not set here: defaultQueryClass hands follow-up to QrySamePayImpl,
 * which queries by the same batch sequence id that pack puts in the head.
 */
package kd.ebg.aqap.banks.gdnxs.dc.services.payment.same;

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

public class SamePaymentImpl extends AbstractPayImpl implements IPay {

    /**
     * Transaction code sent as TrsCode in the head, returned as the business code and used in the
     * endpoint path.
     */
    private final String TRANCODE = "B2EBankInnerTransfer";

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QrySamePayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        Element ebank_root = new Element("Message");
        JDomUtils.addChild(ebank_root, GDNXS_Packer.buildHead(TRANCODE, paymentInfo.getBankBatchSeqId()));

        Element body = JDomUtils.addChild(ebank_root, "Body");
        Element List1 = JDomUtils.addChild(body, "List");

        for (int i = 0; i < paymentInfos.size(); i++) {
            Element Map = JDomUtils.addChild(List1, "Map");
            JDomUtils.addChild(Map, "ListNo", paymentInfos.get(i).getBankDetailSeqId());
            JDomUtils.addChild(Map, "PayerAcNo", paymentInfos.get(i).getAccNo());
            JDomUtils.addChild(Map, "PayeeAcNo", paymentInfos.get(i).getIncomeAccNo());
            JDomUtils.addChild(Map, "PayeeAcName", paymentInfos.get(i).getIncomeAccName());
            JDomUtils.addChild(Map, "Amount", paymentInfos.get(i).getAmount().toString());
            JDomUtils.addChild(Map, "Remark", paymentInfos.get(i).getExplanation());
        }
        return JDomUtils.root2String(ebank_root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseXml) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String encoding = RequestContextUtils.getCharset();
        Element bank_root = JDomUtils.string2Root(responseXml, encoding);
        bank_root.getChild("Head");
        Element body = bank_root.getChild("Body");

        BankResponse headRsp = GDNXS_Parser.parserCommonInfo(bank_root);
        String bankStatus = headRsp.getResponseCode();

        // Only a "000000" head code opens the per-entry List; any other code marks every payment
        // unknown, using the head message.
        if("000000".equals(bankStatus)){
            Element lists = body.getChild("List");
            List<Element> list = lists.getChildren("Map");
            for (Element map : list){
                String ReturnCode = map.getChildText("ReturnCode");
                String returnMsg = map.getChildText("ReturnMsg");
                String ListNo = map.getChildText("ListNo");
                PaymentInfo info = EBGBusinessUtils.selectPaymentInfo(paymentInfos, ListNo);
                // A "000000" entry code means the bank accepted the transfer, so the state is
                // SUBMITED rather than SUCCESS and the query step must confirm it.
                if("000000".equals(ReturnCode)){
                    EBGBusinessUtils.setPaymentState(
                            info,
                            PaymentState.SUBMITED,
                            returnMsg,bankStatus,
                            headRsp.getResponseMessage()
                    );
                } else {
                    // Any other entry code, including a missing ReturnCode element, gives UNKNOWN
                    // rather than FAIL, keeping the entry's ReturnMsg as the message.
                    EBGBusinessUtils.setPaymentState(
                            info,
                            PaymentState.UNKNOWN,
                            returnMsg,
                            bankStatus,
                            headRsp.getResponseMessage()
                    );

                }
            }
        } else {
            EBGBusinessUtils.setPaymentState(
                    paymentInfos,
                    PaymentState.UNKNOWN,
                    headRsp.getResponseMessage(),
                    bankStatus,
                    headRsp.getResponseMessage()
            );
        }

        return new EBBankPayResponse(paymentInfos);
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
        return paymentInfo.is2SameBank();
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        StringBuilder sb = new StringBuilder();
        sb.append("/eweb/").append(TRANCODE).append(".do?")
                .append("userPassword=")
                .append(RequestContextUtils.getParameter().getBankParameter("userPassword"))
                .append("&SIGDATA=0");
        factory.setUri(sb.toString());
    }
}
