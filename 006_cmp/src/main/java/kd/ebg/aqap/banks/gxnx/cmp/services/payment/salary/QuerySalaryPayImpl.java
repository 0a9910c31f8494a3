/*
 * Queries the result of a salary batch under CBE010. pack puts "CBE010|#" in front of a signed
 * body that holds only the batch number. parse drops everything up to the first "#",
 * Base64-decodes the rest and walks the rows under opRep/opResult/list. For each row it finds the
 * payments whose bank detail sequence ID equals the row's orderNo and maps orderState onto them.
 * The batch size comes from the same setting SalaryPayImpl uses, so a query covers the batch that
 * was submitted.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.payment.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.gxnx.cmp.services.utils.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @desc 代发工资结果查询(CBE010)：按批次号查询，每笔按 orderNo 取其状态（50处理中，90成功，91失败）。
 */
public class QuerySalaryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The URI and Content-Type are the same ones SalaryPayImpl sends with.
        factory.setUri("/corporbank/httpAccess");
        factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
    }

    @Override
    public int getBatchSize() {
        // This is the same setting SalaryPayImpl.getBatchSize reads, which keeps query batches in
        // line with payment batches.
        return BankBusinessConfig.GXNX_CMP_SALARY_BATCH_SIZE.getCurrentValueAsInt();
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return "CBE010|#" + Packer.packQuerySalaryPay(bankPayRequest);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // If there is no "#", indexOf gives -1 and the whole string is decoded. For example,
        // "CBE010|#QUJD" decodes only "QUJD".
        String body = Packer.decodeResponse(rspStr.substring(rspStr.indexOf("#") + 1));
        Element opResult = JDomUtils.string2Root(body, RequestContextUtils.getCharset()).getChild("opRep").getChild("opResult");
        // A payment with no matching row is left in whatever state it had before this parse.
        for (Element row : JDomUtils.getChildElementNotNull(opResult, "list").getChildren()) {
            String orderNo = JDomUtils.getChildText(row, "orderNo");
            String orderState = JDomUtils.getChildText(row, "orderState");
            String errorMessage = JDomUtils.getChildText(row, "errorMessage");
            // Every payment is checked against every row. If two rows share an orderNo, the later
            // row's state is the one that stays.
            for (PaymentInfo info : bankPayRequest.getPaymentInfos()) {
                if (!info.getBankDetailSeqID().equals(orderNo)) {
                    continue;
                }
                // The states map as follows: 90 is SUCCESS, 91 is FAIL and 50 is SUBMITED.
                if ("90".equals(orderState)) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功", "QueryPayImpl_3", "ebg-aqap-banks-gxnx-cmp"), orderState, errorMessage);
                } else if ("91".equals(orderState)) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "QueryPayImpl_4", "ebg-aqap-banks-gxnx-cmp"), orderState, errorMessage);
                } else if ("50".equals(orderState)) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED,
                            ResManager.loadKDString("银行处理中", "QueryPayImpl_2", "ebg-aqap-banks-gxnx-cmp"), orderState, errorMessage);
                } else {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                            ResManager.loadKDString("交易结果未知", "QueryPayImpl_5", "ebg-aqap-banks-gxnx-cmp"), orderState, errorMessage);
                }
            }
        }
        // All payments of the request are returned, matched or not.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CBE010";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资结果查询", "QuerySalaryPayImpl_0", "ebg-aqap-banks-gxnx-cmp");
    }
}
