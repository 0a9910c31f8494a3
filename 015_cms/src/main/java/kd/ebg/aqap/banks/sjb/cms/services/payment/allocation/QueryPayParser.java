/*
 * Reads the bank's answer to a status query and sets the same state on every payment in the list.
 * A head code other than 0_0000 ends in UNKNOWN right away. Otherwise the body's stat falls into a
 * success, failure, in-progress or unknown group, and the message combines stat with the bank's
 * error_info.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.allocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 盛京银行查询交易状态解析类
 */
public class QueryPayParser {

    public static void parseQueryPay(List<PaymentInfo> infos, String rspStr) throws EBServiceException {
        String encoding = RequestContextUtils.getCharset();
        /** * 获得根元素对象 */
        Element ap = JDomUtils.string2Root(rspStr, encoding);

        //报文头部
        Element head = ap.getChild("head");

        BankResponse response = TCommon.parseBankResponse(head);

        // When the query reply does not carry 0_0000, the payments become UNKNOWN with the
        // response code and message, and the body is never read.
        if (!"0_0000".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(infos,PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayParser_0", "ebg-aqap-banks-sjb-cms", new Object[0]), response.getResponseCode(), response.getResponseMessage());
            return;
        }

        //body
        Element body =  ap.getChild("body");

        // stat is the trimmed element text, or null when the element is absent.
        String stat = body.getChildTextTrim("stat");// 状态
        body.getChildTextTrim("cert_no");// 交易指令流水号
        body.getChildTextTrim("req_no");// 交易流水号
        body.getChildTextTrim("serial_no");
        String error_info = body.getChildTextTrim("error_info");
        // retMsg goes onto failed, in-progress and unknown payments; the success branch uses the
        // fixed success text instead. For example, stat "3" with error_info "E1" puts 3 and E1
        // into the localized template.
        String retMsg = String.format(ResManager.loadKDString("银行返回结果[状态：%1$s 说明信息：%2$s]。", "QueryPayParser_8", "ebg-aqap-banks-sjb-cms", new Object[0]), stat, error_info);

        // "1", "5" and "6" count as SUCCESS here, while PayParser treats "6" as FAIL.
        if ("1".equals(stat) || "5".equals(stat) || "6".equals(stat)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayParser_3", "ebg-aqap-banks-sjb-cms", new Object[0]), stat, ResManager.loadKDString("交易成功", "QueryPayParser_3", "ebg-aqap-banks-sjb-cms", new Object[0]));
        } else if ("F".equals(stat) || "3".equals(stat) || "4".equals(stat) || "8".equals(stat)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_4", "ebg-aqap-banks-sjb-cms", new Object[0]), stat, retMsg);
        } else if ("0".equals(stat) || "2".equals(stat) || "7".equals(stat) || "9".equals(stat) || "A".equals(stat) || "R".equals(stat) || "S".equals(stat) || "Z".equals(stat)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayParser_5", "ebg-aqap-banks-sjb-cms", new Object[0]), stat, retMsg);
        } else {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayParser_0", "ebg-aqap-banks-sjb-cms", new Object[0]), stat, retMsg);
        }
    }


}
