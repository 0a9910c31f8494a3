/*
 * Reads the bank's reply to an overseas payment submission and sets the state of every payment in
 * the list; parse returns nothing and works only by updating the PaymentInfo objects. An empty
 * response code, or any code other than "0000", leaves the payments UNKNOWN with the bank's code
 * and message.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.oversea;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.business.payment.utils.AttachmentUploadUtil;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayParser {

    public static void parse(List<PaymentInfo> paymentInfos, String responseStr) {
        Element root = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        if (StrUtil.isEmpty(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行响应报文不存在RespCode节点或该节点为空。","CompanyPayImpl_2",
                            "ebg-aqap-banks-abc-dc"), rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        }
        if ("0000".equalsIgnoreCase(rsp.getResponseCode())) {
            // "0000" means the bank accepted the request, not that the payment finished, so the
            // state is SUBMITED; the NUM_SEQ_REQ value under Tulip/ITS becomes the bank reference
            // of all payments.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("农行已受理","CompanyPayImpl_3",
                            "ebg-aqap-banks-abc-dc"), rsp.getResponseCode(),
                    rsp.getResponseMessage());
            Element tulip = JDomUtils.getChildElement(root, "Tulip");
            Element its = JDomUtils.getChildElement(tulip, "ITS");
            String num_seq_req = JDomUtils.getChildText(its, "NUM_SEQ_REQ");
            EBGBusinessUtils.setBankRefId(paymentInfos, num_seq_req);
            //异步上传附件
            EBContext context = EBContext.getContext();
            AttachmentUploadUtil.async(paymentInfos.get(0).getBankBatchSeqID(), context.getLogger_batch_no());

        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回未知状态。","CompanyPayImpl_5",
                            "ebg-aqap-banks-abc-dc"), rsp.getResponseCode(), rsp.getResponseMessage());
        }
    }
}
