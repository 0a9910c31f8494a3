/*
 * Submits same-bank salary payouts under business code CFRT03 and interprets the reply. match
 * picks merged same-bank payments that are either salary payouts, or plain payments classed as
 * salary that are not a group account pool transfer. pack uploads a detail file of all payments,
 * named after the first payment's batch sequence id. It then builds the XML message with the
 * totals, the first payment's payer details and a Tulip block repeating the totals. parse lets
 * SalaryParser update the payments and returns them, and status queries go through
 * SalaryQueryPayImpl.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.batch.salary;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.BatchPayPacker;
import kd.ebg.aqap.banks.abc.dc.service.payment.individual.salary.SalaryParser;
import kd.ebg.aqap.banks.abc.dc.service.payment.individual.salary.SalaryQueryPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.shpaybatch.ABC_DCFileUtil;
import kd.ebg.aqap.banks.abc.dc.utils.MessageUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * CFRT03
 * 6.31 代发工资-农行账户
 *
 */
public class SalaryPayImpl extends AbstractPayImpl implements IPay {

    EBGLogger log = EBGLogger.getInstance().getLogger(SalaryPayImpl.class);

    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    /**
     * 设置每次最大支付笔数
     */
    @Override
    public int getBatchSize() {
        // Reports 500 as the largest number of payments per request.
        return 500;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SalaryQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "han min";
    }

    /**
     * 交易码
     */
    @Override
    public String getBizCode() {
        return "CFRT03";
    }

    /**
     * 交易描述
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("6.31 代发工资-农行账户  CFRT03", "SalaryPayImpl_0", "ebg-aqap-banks-abc-dc", new Object[]{});
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Both cases need a same-bank payee and a payment marked for merging. The first is sub
        // type pay_for_salary; the second is sub type pay that UseConvertor classes as salary and
        // that is not a group account pool transfer from payer to payee account. Sub type
        // comparisons ignore case.
        return ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.is2SameBank() && paymentInfo.is2Merge()) ||
                ("pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && !BankBusinessConfig.isGroupAcntPoolTransfer(paymentInfo.getAccNo(), paymentInfo.getIncomeAccNo()) &&
                        UseConvertor.isSalary(paymentInfo) && paymentInfo.is2SameBank() && paymentInfo.is2Merge());
    }

    /**
     * 根据上送请求包，执行返回的数据包构建
     */
    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String bizSeqId = bankPayRequest.getHeader().getBizSeqID();
        PaymentInfo[] paymentInfosArray = paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]);
        // The first payment supplies the file name, payer account, area code, currency, name and
        // explanation for the whole batch, so an empty request fails here.
        PaymentInfo paymentInfo = paymentInfosArray[0];
        String fileName = paymentInfo.getBankBatchSeqId();
        // The file is packed and uploaded before the message is built; if the upload throws, the
        // service exception naming the file ends the call and no message is returned.
        String fileContent = BatchPayPacker.packUploadFile(paymentInfosArray, getBizCode());
        try {
            log.info("支付请求文件上传开始:文件名=" + fileName + "");
            ABC_DCFileUtil abcFileUtil = new ABC_DCFileUtil();
            abcFileUtil.uploadFile(fileName, fileContent, bizSeqId);
            log.info("支付请求文件上传成功.文件内容：");
            log.info(fileContent);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("生成支付请求文件上传文件:%1$s失败。", "SalaryPayImpl_7", "ebg-aqap-banks-abc-dc", new Object[]{})
                    , fileName), e);
        }

        Element root = ABC_DC_Packer.createABCRoot4New(this.getBizCode(), paymentInfo.getBankBatchSeqId());

        // This step runs after the file content was packed and uploaded, so it cannot change the
        // uploaded file.
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            PaymentUtil.setKdFlagIDByBankBatchSeqID(paymentInfos);
        }
        // Amt and the Tulip total amount are computed separately from the same payments and hold
        // the same total.
        JDomUtils.addChild(root, "Amt", getTotalAmount(paymentInfosArray));
        Element cme = JDomUtils.addChild(root, "Cme");
        JDomUtils.addChild(cme, "InterBusFlag", "1");
        JDomUtils.addChild(root, "FileFlag", "1");
        Element cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmp, "SumNum", paymentInfosArray.length + "");
        JDomUtils.addChild(cmp, "BatchFileName", fileName);
        // DbProv is taken directly from the first payment's area code here, not through
        // AcntNumberHelper as in the IBBF23 message.
        JDomUtils.addChild(cmp, "DbProv", paymentInfo.getAreaCode());
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(paymentInfo.getAccNo()));
        JDomUtils.addChild(cmp, "DbCur", paymentInfo.getCurrency());
        Element tulip = JDomUtils.addChild(root, "Tulip");
        // The Tulip child element names are the literal tag names of the message and are not
        // localized.
        Element batchElement = JDomUtils.addChild(tulip, "批处理");
        // The Tulip block repeats the batch total amount and payment count that Amt and SumNum
        // already carry.
        JDomUtils.addChild(batchElement, "批交易总金额", getTotalAmount(paymentInfosArray));
        JDomUtils.addChild(batchElement, "批交易总笔数", paymentInfosArray.length + "");

        Element corp = JDomUtils.addChild(root, "Corp");

        JDomUtils.addChild(corp, "DbAccName", paymentInfo.getAccName());
        // The postscript uses only the first payment's explanation, passed to
        // getFixed30PostScript, with no KD prefix added to it here.
        JDomUtils.addChild(corp, "Postscript", MessageUtil.getFixed30PostScript(paymentInfo.getExplanation()));
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    /**
     * Rounds like SalaryDetailHelper.getTotalAmount but takes an array: an empty array gives 0.00,
     * and 1.005 plus 2 gives 3.01.
     */
    public static String getTotalAmount(PaymentInfo[] paymentInfos) {
        BigDecimal bigDecimal = new BigDecimal("0.00");
        for (PaymentInfo info : paymentInfos) {
            bigDecimal = bigDecimal.add(info.getAmount());
        }
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 根据返回的数据包，执行响应信息构建。
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo[] paymentInfosArray = paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]);
        // SalaryParser updates the payment objects through the array, which holds the same objects
        // as the list returned in the response.
        new SalaryParser().parsePay(paymentInfosArray, responseStr);
        return new EBBankPayResponse(paymentInfos);
    }
}
