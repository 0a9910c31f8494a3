/*
 * Submits a salary batch under CBE009 for a main (non-sub) account, and QuerySalaryPayImpl fetches
 * the outcome. pack puts "CBE009|#" in front of the signed batch body that Packer builds. parse
 * drops everything up to the first "#", Base64-decodes the rest and reads one errorCode for the
 * whole batch from opRep/opResult. Either way every payment stays non-final: SUBMITED when the
 * code is 000000, UNKNOWN otherwise. The follow-up query then settles each row.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.payment.salary;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.gxnx.cmp.services.utils.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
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
 * @desc 代发工资(CBE009)：一个批次按账户的代发协议提交，结果由 QuerySalaryPayImpl 查询。
 */
public class SalaryPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/corporbank/httpAccess");
        factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
    }

    @Override
    public int getBatchSize() {
        // This setting is shared with QuerySalaryPayImpl, so both sides agree on how many payments
        // form a batch.
        return BankBusinessConfig.GXNX_CMP_SALARY_BATCH_SIZE.getCurrentValueAsInt();
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QuerySalaryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return "CBE009|#" + Packer.packSalaryPay(bankPayRequest);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The body is decoded the same way as in QuerySalaryPayImpl.parse: the text after the
        // first "#" is Base64.
        String body = Packer.decodeResponse(rspStr.substring(rspStr.indexOf("#") + 1));
        Element opResult = JDomUtils.string2Root(body, RequestContextUtils.getCharset()).getChild("opRep").getChild("opResult");
        // There is one code per batch, so every payment in the request gets the same state.
        String errorCode = JDomUtils.getChildText(opResult, "errorCode");
        String errorMessage = JDomUtils.getChildText(opResult, "errorMessage");
        // 受理成功只表示银行已接收批次，最终结果由查询确定
        if ("000000".equalsIgnoreCase(errorCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "PayImpl_2", "ebg-aqap-banks-gxnx-cmp"), errorCode, errorMessage);
        } else {
            // Any other code, including a missing one, is treated as UNKNOWN and not as FAIL,
            // which leaves the final word to CBE010.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "PayImpl_3", "ebg-aqap-banks-gxnx-cmp"), errorCode, errorMessage);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CBE009";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资", "SalaryPayImpl_0", "ebg-aqap-banks-gxnx-cmp");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Sub-accounts are excluded. The business type is compared without regard to case, so
        // "PAY_FOR_SALARY" matches as well.
        return !BankBusinessConfig.isSubAcnt(paymentInfo.getAccNo())
                && "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }
}
