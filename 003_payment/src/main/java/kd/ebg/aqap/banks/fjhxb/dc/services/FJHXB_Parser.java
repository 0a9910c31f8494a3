/*
 * Turns the common head of a bank answer into a BankResponse. The services compare its code with
 * FJHXB_Util.SUCCESS_CODE.
 */
package kd.ebg.aqap.banks.fjhxb.dc.services;

import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class FJHXB_Parser {

    /**
     * Head/IBSReturnCode and Head/IBSReturnMsg as the response code and message.
     */
    public static BankResponse parserCommonInfo(Element root) {
        BankResponse bankResponse = new BankResponse();
        // Only Head is read here; the body is left to each service.
        Element head = JDomUtils.getChildElement(root, "Head");
        bankResponse.setResponseCode(JDomUtils.getChildText(head, "IBSReturnCode"));
        bankResponse.setResponseMessage(JDomUtils.getChildText(head, "IBSReturnMsg"));
        return bankResponse;
    }
}
