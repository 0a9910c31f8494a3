/*
 * Turns MT942 intraday statement files into transaction detail records, and marks matching
 * payments as successful. processFile checks the file name and reads the file as SWIFT text blocks
 * through the base class. For each block it takes the account from tag 25 and the currency from
 * tag 34F, then walks every tag 61. Each tag 61 dated today becomes an OverseaDetail: its
 * debit/credit mark gives the direction and signed amount, and the tag 86 text tied to it gives
 * the counterparty fields. Details and updated payments go back to the caller by being appended to
 * the lists it passes in.
 */
package kd.ebg.aqap.banks.ocbcsg.dc.services.handler;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.AbstractMT942Handler;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.swift.model.SwiftTextBlock;
import kd.ebg.aqap.proxy.swift.model.Tag;
import kd.ebg.aqap.proxy.swift.model.field.Field25;
import kd.ebg.aqap.proxy.swift.model.field.Field34F;
import kd.ebg.aqap.proxy.swift.model.field.Field61;
import kd.ebg.aqap.proxy.swift.model.field.Field86;
import kd.ebg.aqap.proxy.swift.utils.SwiftTagsUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class OCBCSG_DC_MT942_Handler extends AbstractMT942Handler {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(OCBCSG_DC_MT942_Handler.class);

    @Override
    public boolean isNeedToProcessFile(String fileName) {

        // Names with a hyphen, or with both an opening and a closing bracket, are rejected before
        // the MT942 check. So "MT942-1.txt" and "MT942(1).txt" are skipped, while "MT942.txt" is
        // accepted.
        if (fileName.contains("-") || (fileName.contains("(") && fileName.contains(")"))) {
            return false;
        }

        return fileName.contains("MT942");
    }

    @Override
    public void initContext(EBContext ebContext) {
        this.context = ebContext;
    }

    @Override
    protected void processFile(File file, List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList, List<OverseaBalance> balanceInfoList) {

        String fileName = file.getName();
        // The name check runs again here, so files reaching this method directly are filtered the
        // same way.
        if (!isNeedToProcessFile(fileName)) {
            return;
        }

        // One try covers the whole file. An exception in any block is logged with the file name
        // and stops the remaining blocks, but details already appended stay in the lists.
        try {
            List<SwiftTextBlock> list = super.readFileContentAsString(file);
            for (SwiftTextBlock textBlock : list) {
                logger.info(textBlock.getUnParserText());
                parseCurrDetails(textBlock, fileName, detailInfoList, payInfoList, balanceInfoList);
            }
        } catch (Exception e) {
            logger.error(String.format(ResManager.loadKDString("处理当日交易明细报告[%1$s]出错:%2$s。",
                    "OCBCSG_DC_MT942_Handler_1", "ebg-aqap-banks-ocbcsg-dc", new Object[0]), fileName, e.getMessage()), e);
        }

    }

    /**
     * Only component 1 of tag 25 (the account) and component 1 of tag 34F (the currency) are used,
     * and both are applied to every detail of the block.
     */
    private void parseCurrDetails(SwiftTextBlock swiftTextBlock, String fileName, List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList, List<OverseaBalance> balanceInfoList) throws Exception {
        Field25 field25 = new Field25(swiftTextBlock.getTagValue("25"));
        logger.info("Field25:" + field25.toString());
        Field34F field34F = new Field34F(swiftTextBlock.getTagValue("34F"));
        String acntNumber = field25.getComponent1();
        String currency = field34F.getComponent1();

        parse61To86Tags(swiftTextBlock, acntNumber, currency, fileName, detailInfoList, payInfoList);

    }

    private void parse61To86Tags(SwiftTextBlock swiftTextBlock, String acntNumber, String currency, String fileName, List<OverseaDetail> detailList, List<PaymentInfo> payInfoList) {
        List<Tag> tags = swiftTextBlock.getTags();
        // These are the positions of all 61 tags in the block; a block with none yields no
        // details.
        int[] tag61Index = SwiftTagsUtils.getTagsIndex(tags, "61");
        if (0 == tag61Index.length) {
            return;
        }
        for (int tag61Position : tag61Index) {
            Field61 field61 = new Field61(tags.get(tag61Position).getTagValue());
            // The detail number is the parsed field's string form with every ", " removed and its
            // first and last characters dropped.
            String onlyId = field61.toString().replaceAll(", ", "");
            onlyId = onlyId.substring(1, onlyId.length() - 1);
            Date txDate = new Date();

            OverseaDetail detail = new OverseaDetail();
            //设置明细号
            detail.setDetail_no(onlyId);
            //设置customID
            detail.setCustomId(EBContext.getContext().getCustomID());
            //设置交易日期
            String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            // The year comes from today's date and the month-day from component 2, so a line is
            // kept only when component 2 matches today's month and day. Lines from other days are
            // logged and skipped, adding no detail and matching no payment.
            String time = today.substring(0, 4) + field61.getComponent2();
            if(!today.equals(time)){
                logger.info(ResManager.loadKDString("该笔明细交易日期不是今天，不进行解析。"
                        ,"OCBCSG_DC_MT942_Handler_2"
                        , "ebg-aqap-banks-ocbcsg-dc", new Object[0]));
                continue;
            }
            detail.setTxDate(LocalDate.parse(time, DateTimeFormatter.ofPattern("yyyyMMdd")));
            //设置账号
            detail.setNumber(acntNumber);
            detail.setPayBankName("OCBCSG");
            detail.setPayBankVersion("OCBCSG_DC");
            detail.setDetailFileName(fileName);
            detail.setCreatetime(LocalDateTime.now());
            detail.setCurrency(currency);
            detail.setTransType(field61.getComponent6());
            BigDecimal amount = field61.getComponent5AsBigDecimal();
            //设置借贷标志
            String creditOrDebit = field61.getComponent3();
            // Reversal marks keep the direction but negate the amount: an RC line of 100.00 gives
            // CREDIT with -100.00, while C or EC give CREDIT with 100.00. An unknown mark only
            // logs, leaving the flag and amount unset.
            if ("C".equalsIgnoreCase(creditOrDebit) || "EC".equalsIgnoreCase(creditOrDebit)) {
                detail.setCordFlag("CREDIT");
                detail.setTxAmt(amount);
            } else if ("D".equalsIgnoreCase(creditOrDebit) || "ED".equalsIgnoreCase(creditOrDebit)) {
                detail.setCordFlag("DEBIT");
                detail.setTxAmt(amount);
            } else if ("RC".equalsIgnoreCase(creditOrDebit)) {
                detail.setCordFlag("CREDIT");
                detail.setTxAmt(amount.multiply(new BigDecimal("-1")));
            } else if ("RD".equalsIgnoreCase(creditOrDebit)) {
                detail.setCordFlag("DEBIT");
                detail.setTxAmt(amount.multiply(new BigDecimal("-1")));
            } else {
                logger.info(String.format(ResManager.loadKDString(
                        "未能确定借贷标志[%1$s]所属的类型,无法设置金额借贷方向",
                        "OCBCSG_DC_MT942_Handler_3",
                        "ebg-aqap-banks-ocbcsg-dc", new Object[0]), creditOrDebit));
            }

            //事件编号
            String custRef = field61.getComponent7() == null ? "" : field61.getComponent7().trim().toUpperCase();
            // The reference is kept in extension field 1 and reused below as the key for payment
            // matching.
            detail.setExtField1(custRef);
            logger.info("Field61:" + field61.toString());

            // The 86 tag is looked up between this 61 tag's position and the next position. When
            // none is found, the explanation and counterparty fields stay unset.
            Tag tag86 = SwiftTagsUtils.getTagBetween(tags, "86", tag61Position, tag61Position + 1);
            if (null != tag86) {
                Field86 field86 = new Field86(tag86.getTagValue());
                logger.info("Field86:" + field86.toString());
                StringBuilder str = new StringBuilder();
                List<String> field86List = field86.getComponents();
                // Components are joined with no separator, skipping empty ones and the literal
                // text "null".
                for(String fie : field86List){
                    if (StringUtils.isEmpty(fie) || "null".equals(fie)) {
                        continue;
                    }
                    str.append(fie);
                }

                detail.setExplanation(str.toString());
                // Only DEBIT lines use the payment codes. CREDIT lines, and lines with an
                // unrecognised mark and so no flag, use the collection codes.
                if("DEBIT".equals(detail.getCordFlag())){
                    //付款
                    parseField86Payment(str.toString(), detail);
                }else{
                    //收款
                    parseField86Collect(str.toString(), detail);
                }

                //这种情况下不设置户名，虽然本身明细中有，但是无意义
                if ("NONREF".equalsIgnoreCase(detail.getBenefitAccName())) {
                    // A beneficiary name of NONREF, in either letter case, is cleared to an empty
                    // string.
                    detail.setBenefitAccName("");
                }
            }



            // Matching uses the upper-cased, trimmed reference from component 7, or "" when it is
            // absent; a found payment is marked SUCCESS and returned through payInfoList, unless the
            // line is a reversal (RD) of its debit.
            PaymentInfoRepository paymentInfoRepository = (PaymentInfoRepository) SpringContextUtil.getBean(PaymentInfoRepository.class);
            // A failed lookup is only logged, and the detail is still added below.
            try {
                PaymentInfo paymentInfo = paymentInfoRepository.findByBankDetailSeqID(custRef);
                if (paymentInfo != null && !"RD".equalsIgnoreCase(creditOrDebit)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功",
                                    "OCBCSG_DC_MT942_Handler_0",
                                    "ebg-aqap-banks-ocbcsg-dc", new Object[0]), "PAY_SUCCESS",
                            ResManager.loadKDString("交易成功",
                                    "OCBCSG_DC_MT942_Handler_0",
                                    "ebg-aqap-banks-ocbcsg-dc", new Object[0]));
                    payInfoList.add(paymentInfo);
                }
            }catch (Exception e){
                logger.info(String.format(ResManager.loadKDString(
                        "查询数据库中的付款数据失败，无法更新付款状态%1$s。",
                        "OCBCSG_DC_MT940_Handler_3",
                        "ebg-aqap-banks-ocbcsg-dc", new Object[0]),e));
            }

            // Every line that passed the date check is added, whether or not a payment matched it.
            detailList.add(detail);
        }
    }

    /**
     * For outgoing lines, /BI/ gives the beneficiary account, /BN/ its name and /AB/ its bank,
     * each taken from the first occurrence of the code. For "/BI/123/BN/ACME" the account is "123"
     * and the name "ACME"; a missing code leaves its field unchanged.
     */
    private void parseField86Payment(String field86, OverseaDetail detail) {

        // Each value runs from just past its code to the next "/", or to the end of the text
        // when no "/" follows the code.
        int begin = field86.indexOf("/BI/");
        if (begin != -1) {
            String str = field86.substring(begin + 4);
            String accNo = valueUntilSlash(str);
            detail.setBenefitAccNo(accNo);
        }
        begin = field86.indexOf("/BN/");
        if (begin != -1) {
            String str = field86.substring(begin + 4);
            String accName = valueUntilSlash(str);
            detail.setBenefitAccName(accName);
        }
        begin = field86.indexOf("/AB/");
        if (begin != -1) {
            String str = field86.substring(begin + 4);
            String bankName = valueUntilSlash(str);
            detail.setBenefitBankName(bankName);
        }
    }

    /**
     * Returns the text before the first "/", or the whole text when there is none; for "ACME/AB/X"
     * it gives "ACME".
     */
    private String valueUntilSlash(String str) {
        int end = str.indexOf("/");
        return end == -1 ? str : str.substring(0, end);
    }

    /**
     * For incoming lines the leading code decides the layout. With /BO1/, the name comes from
     * /BO1/, the account from /BO/ and the bank from /OB/. Otherwise, with /OB1/, the bank comes
     * from /OB1/, the account from /OB/ and the name from /BO/. /BO1/ is checked first, so it wins
     * when both appear.
     */
    private void parseField86Collect(String field86, OverseaDetail detail) {

        int begin = field86.indexOf("/BO1/");
        int begin2 = field86.indexOf("/OB1/");
        if (begin != -1) {
            String str = field86.substring(begin + 5);
            String accName = valueUntilSlash(str);
            detail.setBenefitAccName(accName);

            // Searching for "/BO/" does not match "/BO1/", since their fourth characters differ.
            begin = field86.indexOf("/BO/");
            if (begin != -1) {
                str = field86.substring(field86.indexOf("/BO/") + 4);
                String accNo = valueUntilSlash(str);
                // The regular expression removes every character other than digits and
                // parentheses, so "12-345 6" becomes "123456".
                accNo = Pattern.compile("[^(0-9)]").matcher(accNo).replaceAll("").trim();
                detail.setBenefitAccNo(accNo);
            }

            begin = field86.indexOf("/OB/");
            if (begin != -1) {
                str = field86.substring(begin + 4);
                String bankName = valueUntilSlash(str);
                detail.setBenefitBankName(bankName);
            }
        } else if (begin2 != -1) {
            String str = field86.substring(begin2 + 5);
            String bankName = valueUntilSlash(str);
            detail.setBenefitBankName(bankName);

            begin2 = field86.indexOf("/OB/");
            if (begin2 != -1) {
                str = field86.substring(field86.indexOf("/OB/") + 4);
                String accNo = valueUntilSlash(str);
                // This applies the same digit filter as the /BO1/ branch.
                accNo = Pattern.compile("[^(0-9)]").matcher(accNo).replaceAll("").trim();
                detail.setBenefitAccNo(accNo);
            }

            begin2 = field86.indexOf("/BO/");
            if (begin2 != -1) {
                str = field86.substring(field86.indexOf("/BO/") + 4);
                String accName = valueUntilSlash(str);
                detail.setBenefitAccName(accName);
            }
        } else {
            // With neither code, no field is set and only a log line is written.
            logger.info(String.format(ResManager.loadKDString("既没/BO1/，也没/OB1/。",
                    "OCBCSG_DC_MT940_Handler_4",
                    "ebg-aqap-banks-ocbcsg-dc", new Object[0])));
        }
    }

}
