/*
 * Reads the bank's immediate reply to a salary batch submission. The serial number from the reply
 * head is stored on every payment under "serial_no" for the later status query, and the reply code
 * then sets the state of the whole batch: "0_0000" means submitted and still processing at the
 * bank, any other code means unknown. No payment is marked success or failure here.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.individual.salary;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsb.dc.HSB_DC_Parser;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 代发工资
 */
public class PayParser {

    public static EBBankPayResponse parsePay(List<PaymentInfo> paymentInfos, String rspStr) throws EBServiceException {
        String encoding = RequestContextUtils.getCharset();
        rspStr = rspStr.substring(rspStr.indexOf("<ap>"));
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = HSB_DC_Parser.parseResponeCode(root);
        Element head = root.getChild("head");
        String serialNo = head.getChildText("serial_no");
        // A missing serial number is stored as an empty string, not null.
        if (StringUtils.isEmpty(serialNo)) {
            serialNo = "";
        }

        // The serial number is stored before the code check, so it is kept on every payment even
        // when the reply code is not "0_0000".
        for (int i = 0; i < paymentInfos.size(); i++) {
            PaymentInfoSysFiled.set(paymentInfos.get(i), "serial_no", serialNo);
        }

        if ("0_0000".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "PayParser_3",
                            "ebg-aqap-banks-hsb-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "PayParser_4",
                            "ebg-aqap-banks-hsb-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }
}
