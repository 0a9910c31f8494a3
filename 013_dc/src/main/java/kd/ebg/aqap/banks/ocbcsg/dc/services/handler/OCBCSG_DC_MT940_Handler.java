/*
 * Handles statement files whose names contain MT940. Each SWIFT text block gives one balance from
 * its 62F tag and one detail per 61 line, with the narrative taken from an 86 tag after it. A line
 * whose reference matches a stored payment's bank detail number adds that payment as SUCCESS
 * unless it is a credit or a reversal. initContext must run first, since each balance reads the
 * bank version from the context.
 */
package kd.ebg.aqap.banks.ocbcsg.dc.services.handler;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.AbstractMT940Handler;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.swift.model.SwiftTextBlock;
import kd.ebg.aqap.proxy.swift.model.Tag;
import kd.ebg.aqap.proxy.swift.model.field.Field25;
import kd.ebg.aqap.proxy.swift.model.field.Field61;
import kd.ebg.aqap.proxy.swift.model.field.Field86;
import kd.ebg.aqap.proxy.swift.utils.SwiftTagsUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Reads the bank's MT940 end-of-day statements: the closing balance (62F) of each account and
 * every statement line (61 with its 86 narrative) as a detail of its value date. A line whose
 * reference is a payment's bank detail number marks that payment successful. Detail numbers are
 * made as in the MT942 handler, so a line read from both files is the same detail.
 */
public class OCBCSG_DC_MT940_Handler extends AbstractMT940Handler {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(OCBCSG_DC_MT940_Handler.class);

    /**
     * With the two-digit year pattern, java.time reads yy into the years 2000 to 2099.
     */
    private static final DateTimeFormatter YYMMDD = DateTimeFormatter.ofPattern("yyMMdd");

    @Override
    public boolean isNeedToProcessFile(String fileName) {
        // The match is case-sensitive, so a file name with lower-case "mt940" is skipped.
        return fileName.contains("MT940");
    }

    @Override
    public void initContext(EBContext ebContext) {
        // The stored context supplies the bank version ID written on each balance.
        this.context = ebContext;
    }

    @Override
    protected void processFile(File file, List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList, List<OverseaBalance> balanceInfoList) {
        // One try covers the whole file. An error in any block logs the file name and stops that
        // file, but entries from earlier blocks stay in the lists.
        try {
            for (SwiftTextBlock textBlock : readFileContentAsString(file)) {
                parseStatement(textBlock, file.getName(), detailInfoList, payInfoList, balanceInfoList);
            }
        } catch (Exception e) {
            logger.error(String.format(ResManager.loadKDString("处理日终对账单[%1$s]出错:%2$s。",
                    "OCBCSG_DC_MT940_Handler_1", "ebg-aqap-banks-ocbcsg-dc"), file.getName(), e.getMessage()), e);
        }
    }

    private void parseStatement(SwiftTextBlock textBlock, String fileName, List<OverseaDetail> detailInfoList,
                                List<PaymentInfo> payInfoList, List<OverseaBalance> balanceInfoList) {
        // The account number is the first component of tag 25. It goes on the balance and on every
        // detail of the block.
        String acntNumber = new Field25(textBlock.getTagValue("25")).getComponent1();
        // 62F: D/C mark, date YYMMDD, currency, amount with a decimal comma, e.g. C240501SGD1234,56
        String closing = textBlock.getTagValue("62F").trim();
        // Characters 7 to 9 are the currency and the rest is the amount. In the example above this
        // gives SGD and 1234,56, which becomes 1234.56.
        String currency = closing.substring(7, 10);
        BigDecimal amount = new BigDecimal(closing.substring(10).replace(',', '.'));
        OverseaBalance balance = new OverseaBalance();
        balance.setNumber(acntNumber);
        balance.setCurrency(currency);
        // A closing mark of D means a debit balance, so D...100,00 is stored as -100.00.
        balance.setCurrentBalance(closing.startsWith("D") ? amount.negate() : amount);
        balance.setBalanceDate(LocalDate.parse(closing.substring(1, 7), YYMMDD).atStartOfDay());
        balance.setUpdateSource(fileName);
        balance.setBankVersion(context.getBankVersionID());
        balanceInfoList.add(balance);

        List<Tag> tags = textBlock.getTags();
        // The repository bean is looked up once per block, not once per line.
        PaymentInfoRepository paymentInfoRepository = SpringContextUtil.getBean(PaymentInfoRepository.class);
        for (int position : SwiftTagsUtils.getTagsIndex(tags, "61")) {
            Field61 field61 = new Field61(tags.get(position).getTagValue());
            // The detail number is Field61's text with every ", " removed and its first and last
            // characters dropped. The MT942 handler forms it the same way.
            String onlyId = field61.toString().replaceAll(", ", "");
            OverseaDetail detail = new OverseaDetail();
            detail.setDetail_no(onlyId.substring(1, onlyId.length() - 1));
            detail.setCustomId(EBContext.getContext().getCustomID());
            // The transaction date is read from the first six characters of the raw 61 value, the
            // line's own date, not the statement date.
            detail.setTxDate(LocalDate.parse(tags.get(position).getTagValue().substring(0, 6), YYMMDD));
            detail.setNumber(acntNumber);
            detail.setPayBankName("OCBCSG");
            detail.setPayBankVersion("OCBCSG_DC");
            detail.setDetailFileName(fileName);
            detail.setCreatetime(LocalDateTime.now());
            detail.setCurrency(currency);
            detail.setTransType(field61.getComponent6());
            String mark = field61.getComponent3();
            BigDecimal txAmt = field61.getComponent5AsBigDecimal();
            // Marks ending in C (C, RC) are credits and all others are debits. Marks starting with
            // R negate the amount, so RC with 50 is stored as a credit of -50.
            detail.setCordFlag(mark.endsWith("C") ? "CREDIT" : "DEBIT");
            detail.setTxAmt(mark.startsWith("R") ? txAmt.negate() : txAmt);
            // A missing reference becomes "". The reference is upper-cased so the payment lookup
            // and ExtField1 see the same text.
            String custRef = field61.getComponent7() == null ? "" : field61.getComponent7().trim().toUpperCase();
            detail.setExtField1(custRef);

            // Only an 86 tag between this 61 and the next tag position is taken, so a line without
            // a narrative gets no explanation or counterparty.
            Tag tag86 = SwiftTagsUtils.getTagBetween(tags, "86", position, position + 1);
            if (tag86 != null) {
                // The narrative components are joined with no separator before the codes are
                // searched.
                String narrative = String.join("", new Field86(tag86.getTagValue()).getComponents());
                detail.setExplanation(narrative);
                boolean debit = "DEBIT".equals(detail.getCordFlag());
                // Debit lines read the counterparty from /BI/, /BN/ and /AB/; credit lines read it
                // from /BO/, /BO1/ and /OB/. "/BO/" cannot match inside "/BO1/", because "/BO/"
                // needs a slash straight after BO.
                detail.setBenefitAccNo(codeValue(narrative, debit ? "/BI/" : "/BO/"));
                detail.setBenefitAccName(codeValue(narrative, debit ? "/BN/" : "/BO1/"));
                detail.setBenefitBankName(codeValue(narrative, debit ? "/AB/" : "/OB/"));
            }
            detailInfoList.add(detail);

            // Lines without a reference look up the empty string.
            PaymentInfo paymentInfo = paymentInfoRepository.findByBankDetailSeqID(custRef);
            // A reversal (RD) of the payment's debit is no proof of payment.
            if (paymentInfo != null && "DEBIT".equals(detail.getCordFlag()) && !mark.startsWith("R")) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS,
                        ResManager.loadKDString("交易成功", "OCBCSG_DC_MT940_Handler_2", "ebg-aqap-banks-ocbcsg-dc"),
                        "PAY_SUCCESS", ResManager.loadKDString("交易成功", "OCBCSG_DC_MT940_Handler_2", "ebg-aqap-banks-ocbcsg-dc"));
                // If several lines carry the same reference, the same payment is added more than
                // once.
                payInfoList.add(paymentInfo);
            }
        }
    }

    /**
     * The text after a code such as /BI/ up to the next "/", or null when the code is absent.
     */
    private static String codeValue(String narrative, String code) {
        // Only the first occurrence counts. For "/BI/123/BN/ACME", "/BI/" gives "123", and "/BN/"
        // gives "ACME" because no slash follows it.
        int begin = narrative.indexOf(code);
        if (begin < 0) {
            return null;
        }
        String rest = narrative.substring(begin + code.length());
        int end = rest.indexOf('/');
        return end < 0 ? rest : rest.substring(0, end);
    }
}
