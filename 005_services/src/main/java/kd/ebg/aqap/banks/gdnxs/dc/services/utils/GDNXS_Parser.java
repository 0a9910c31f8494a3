/*
 * Reads the common reply Head into a BankResponse: IBSReturnCode becomes the response code and
 * IBSReturnMsg the message, which callers compare against "000000" before reading the Body.
 */
package kd.ebg.aqap.banks.gdnxs.dc.services.utils;

import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class GDNXS_Parser {

    public static BankResponse parserCommonInfo(Element root){
        BankResponse bankResponse = new BankResponse();
        Element head = JDomUtils.getChildElement(root, "Head");
        String code = JDomUtils.getChildText(head, "IBSReturnCode");
        String msg = JDomUtils.getChildText(head, "IBSReturnMsg");
        bankResponse.setResponseCode(code);
        bankResponse.setResponseMessage(msg);
        return bankResponse;

    }

}
