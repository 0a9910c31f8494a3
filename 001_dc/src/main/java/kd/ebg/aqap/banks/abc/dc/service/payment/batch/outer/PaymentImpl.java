/*
 * Builds and interprets the bank message for a summarized batch payout to accounts at other banks,
 * under business code IBBF23. pack first packs every payment into a detail file and uploads it
 * under the first payment's batch sequence id. Only after that upload succeeds does it build the
 * XML message, which names that file and carries the total amount, the count and the payer details
 * taken from the first payment. parse hands the reply to SalaryParser, which updates the same
 * payment objects, and wraps them as the response; status queries go through QueryPayImpl.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.batch.outer;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.BatchPayPacker;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.salary.SalaryDetailHelper;
import kd.ebg.aqap.banks.abc.dc.service.payment.individual.salary.SalaryParser;
import kd.ebg.aqap.banks.abc.dc.service.payment.shpaybatch.ABC_DCFileUtil;
import kd.ebg.aqap.banks.abc.dc.utils.MessageUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * IBBF23
 * 他行汇总批量代发
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentImpl.class);

    @Override
    public int getBatchSize() {
        // Reports 500 as the largest number of payments per request, the same value QueryPayImpl
        // reports.
        return 500;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    /**
     * 根据上送请求包，执行返回的数据包构建
     */
    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // The first payment supplies the payer account, currency, name, explanation and batch
        // sequence id for the whole message, so an empty payment list fails here.
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        String bizSeqId = bankPayRequest.getHeader().getBizSeqID();
        String fileName = paymentInfo.getBankBatchSeqId();
        // The detail file is packed from all payments and named after the batch sequence id, so
        // the BatchFileName written below refers to exactly this upload.
        String fileContent = BatchPayPacker.packUploadFile(bankPayRequest.getPaymentInfoAsArray(), getBizCode());
        try {
            logger.info("支付请求文件上传开始:文件名=" + fileName + "");
            ABC_DCFileUtil abcFileUtil = new ABC_DCFileUtil();
            abcFileUtil.uploadFile(fileName, fileContent, bizSeqId);
            logger.info("支付请求文件上传成功.文件内容：");
            logger.info(fileContent);
        } catch (Exception e) {
            // Any upload failure ends the call with a service exception carrying the file name, so
            // no payment message is returned for a file that was not uploaded.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("生成支付请求文件上传文件:%1$s失败。"
                    , "SalaryPayImpl_7", "ebg-aqap-banks-abc-dc", new Object[]{})
                    , fileName), e);
        }

        Element root = ABC_DC_Packer.createABCRoot4New(getBizCode(), paymentInfo.getBankBatchSeqId());

        String accNo = paymentInfo.getAccNo();
        // Amt is the sum of all payment amounts at two decimals; for example, 120.50 and 79.50
        // give 200.00.
        JDomUtils.addChild(root, "Amt", SalaryDetailHelper.getTotalAmount(bankPayRequest.getPaymentInfos()));
        JDomUtils.addChild(root, "FileFlag", "1");
        Element cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByPaymentInfo(paymentInfo, false));
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(accNo));
        JDomUtils.addChild(cmp, "DbCur", paymentInfo.getCurrency());
        JDomUtils.addChild(cmp, "DbLogAccNo", "");
        // SumNum is the number of payments in this request, the same payments that were packed
        // into the uploaded file.
        JDomUtils.addChild(cmp, "SumNum", bankPayRequest.getPaymentInfos().size() + "");
        JDomUtils.addChild(cmp, "BatchFileName", fileName);
        Element corp = JDomUtils.addChild(root, "Corp");
        JDomUtils.addChild(corp, "DbAccName", paymentInfo.getAccName());
        // When no voucher type is configured for the payer account, the fixed code 99020001 is
        // sent instead.
        String ibbf23NFType = BankBusinessConfig.getIBBF23NFType(accNo);
        if (StringUtils.isEmpty(ibbf23NFType)) {
            JDomUtils.addChild(corp, "NVoucherType", "99020001");
        } else {
            JDomUtils.addChild(corp, "NVoucherType", ibbf23NFType);
        }
        JDomUtils.addChild(corp, "NFAccNo", BankBusinessConfig.getIBBF23NFAccNo(accNo));
        String exp = paymentInfo.getExplanation();
        // With the KD flag option on, the batch sequence id is put in front of the explanation;
        // for example, batch B01 and explanation wage give B01_KD_wage, which is then passed to
        // getFixed30PostScript.
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            exp = paymentInfo.getBankBatchSeqId() + "_KD_" + exp;
        }
        JDomUtils.addChild(corp, "Postscript", MessageUtil.getFixed30PostScript(exp));
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    /**
     * 根据返回的数据包，执行响应信息构建。
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo[] paymentInfosArray = paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]);
        // The parser writes results into the payment objects through the array, which holds the
        // same objects as the list, so the response built from the list carries the new states.
        new SalaryParser().parsePay(paymentInfosArray, responseStr);
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "IBBF23";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("他行汇总批量代发", "PaymentImpl_0", "ebg-aqap-banks-abc-dc", new Object[]{});
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returns false for every payment, so this implementation is never picked through match.
        return false;
    }
}
