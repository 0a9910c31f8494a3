/*
 * Parses the bank's reply to a salary result query and sets the state of each payment. An error
 * code in the head, or a missing, empty or non-positive record count, sets every payment to
 * UNKNOWN. Otherwise the pipe-separated records are read, either inline from serial_record or from
 * a file fetched with ProxyDownload. parseRecord cuts them into rows, and each row is matched to a
 * payment that is not yet matched by batch number, account, name and amount. Payments that no row
 * matches keep their current state.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.salary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayParser {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    public static void parseQueryPay(List<PaymentInfo> infos, String rspStr) throws EBServiceException {
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);

        Element head = ap.getChild("head");

        BankResponse response = TCommon.parseBankResponse(head);
        // An error here is about the query itself and says nothing about the payments, so they
        // become UNKNOWN and are not failed.
        if (!"0_0000".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "QueryPayParser_0", "ebg-aqap-banks-sjb-cms", new Object[0]),
                    response.getResponseCode(), response.getResponseMessage());
            return;
        }

        Element body = ap.getChild("body");

        String record_num = body.getChildTextTrim("record_num");
        String field_num = body.getChildTextTrim("field_num");
        // -1 stands for "not returned". A value that is present but not numeric makes parseInt
        // throw NumberFormatException.
        int recordNum = -1;
        if (!StringUtils.isEmpty(record_num)) {
            recordNum = Integer.parseInt(record_num);
        }
        int fieldNum = -1;
        if (!StringUtils.isEmpty(field_num)) {
            fieldNum = Integer.parseInt(field_num);
        }
        // This covers a record count of zero, a negative count and a missing count (-1). The raw
        // text of record_num is put in the message, so a missing count shows as null.
        if (recordNum <= 0) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", ""
                    , String.format(ResManager.loadKDString("交易结果未知，银行返回记录条数=%s。",
                    "QueryPayParser_9", "ebg-aqap-banks-sjb-cms", new Object[0]), record_num));
            return;
        }

        String file_flag = head.getChildTextTrim("file_flag");
        String content;
        // The file flag is read from the head, but the file name and the inline records are read
        // from the body.
        if ("1".equals(file_flag)) {
            logger.info("###本次[代发工资结果明细查询]返回'文件'");

            String file_name = body.getChildTextTrim("file_name");

            try {
                ProxyDownload proxyDownload = new ProxyDownload();
                content = proxyDownload.doBiz(file_name);
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("###[代发工资结果明细查询]获取文件失败", "QueryPayParser_7", "ebg-aqap-banks-sjb-cms", new Object[0]), e);
            }
        } else {
            logger.info("###本次[代发工资结果明细查询]返回'报文'");
            content = body.getChildTextTrim("serial_record");
        }

        // The rows come out with fieldNum columns. If fieldNum is missing, the result is an empty
        // array and no payment changes.
        String[][] rs = parseRecord(content, recordNum, fieldNum);

        // parseRecord has already skipped the header group, so every row is matched to a payment.
        List<PaymentInfo> unmatched = new ArrayList<>(infos);
        for (int i = 0; i < rs.length; i++) {
            logger.info(Arrays.asList(rs[i]).toString());
            // Fields 1 to 11 are read below, so a row needs at least 12 fields. Shorter rows are
            // skipped.
            if (rs[i].length <= 11) {
                continue;
            }

            // 使用的字段下标：1收款账号，3户名，5金额，6摘要，9状态，10错误原因，11批次号
            String ACNO = rs[i][1];
            String ACNAME = rs[i][3];
            String AMT = rs[i][5];
            String SUMMARY = rs[i][6];
            String STAT = rs[i][9];
            String ERR_MSG = rs[i][10];
            String BATCH_NO = rs[i][11];

            // The search only looks at payments not matched yet. Two identical rows therefore go
            // to two different payments, and never update the same one twice.
            PaymentInfo payInfo = unmatched.isEmpty() ? null : findPaymentInfo(unmatched, BATCH_NO, ACNO, ACNAME, AMT);
            if (null != payInfo) {
                // The payment is removed by identity (==), not equals, so only this exact object
                // leaves the list.
                unmatched.removeIf(p -> p == payInfo);
                // Bank status codes are grouped. 1, 5 and 6 mean success. F, 3, 4 and 8 mean
                // failure with the bank's error text. 0, 2, 7, 9, A, R, S and Z mean the batch is
                // still being processed. Any other code gives UNKNOWN.
                if ("1".equals(STAT) || "5".equals(STAT) || "6".equals(STAT)) {
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功", "QueryPayParser_3", "ebg-aqap-banks-sjb-cms", new Object[0]),
                            STAT, ResManager.loadKDString("交易成功", "QueryPayParser_3", "ebg-aqap-banks-sjb-cms", new Object[0]));

                } else if ("F".equals(STAT) || "3".equals(STAT) || "4".equals(STAT) || "8".equals(STAT)) {
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "QueryPayParser_4", "ebg-aqap-banks-sjb-cms", new Object[0]),
                            STAT, ERR_MSG);

                } else if ("0".equals(STAT) || "2".equals(STAT) || "7".equals(STAT) || "9".equals(STAT)
                        || "A".equals(STAT) || "R".equals(STAT) || "S".equals(STAT)
                        || "Z".equals(STAT)) {
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.SUBMITED, "",
                            STAT, ERR_MSG);
                } else {
                    // An unknown status still records the raw code and error text, so it can be
                    // checked later.
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.UNKNOWN, "",
                            STAT, ERR_MSG);
                }
            }
        }
    }

    private static PaymentInfo findPaymentInfo(List<PaymentInfo> infos, String BATCH_NO, String ACNO, String ACNAME,
                                               String AMT) {
        // The batch number is compared with the package id of the first remaining payment. If the
        // row's batch differs, nothing in this call can match.
        String packageId = infos.get(0).getPackageId();
        for (PaymentInfo pay : infos) {
            // The amount must match as text. A payment of 100.00 matches "100.00", but an amount
            // held as 100 gives "100" and does not match.
            if (packageId.equals(BATCH_NO) &&
                    pay.getIncomeAccNo().equals(ACNO) &&
                    pay.getIncomeAccName().equals(ACNAME) &&
                    pay.getAmount().toPlainString().equals(AMT)) {
                // With duplicate payee, name and amount, the first such payment in the given list
                // is returned.
                return pay;
            }
        }
        return null;
    }

    /**
     * 将以"|"分隔的记录字串拆分为二维数组，跳过字串中的第一组字段
     */
    private static String[][] parseRecord(String serial_record, int recordNum, int fieldNum) {

        // After the split, the tokens are read in fixed groups of fieldNum. The first group is a
        // header.
        String[] allrecord = StringUtils.split(serial_record, "|");
        logger.info("###[代发工资结果明细查询] fieldNum =" + fieldNum + ", recordNum =" + recordNum + ", allrecord.length =" + allrecord.length);

        int columns = Math.max(fieldNum, 0);
        int rows = 0;
        if (columns > 0) {
            // Rows are the full groups after the header, capped at recordNum. For example, with
            // fieldNum 12 and 37 tokens, 37 / 12 = 3, minus 1 for the header gives 2 rows. Any
            // tokens left over are ignored. If there are fewer tokens than one group, Math.max
            // turns the -1 into 0.
            rows = Math.max(0, Math.min(recordNum, allrecord.length / columns - 1));
        }

        String[][] r2 = new String[rows][columns];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < fieldNum; j++) {
                // The +1 skips the header group. Row 0 takes tokens fieldNum to 2*fieldNum-1.
                r2[i][j] = allrecord[(i + 1) * fieldNum + j];
            }
        }

        return r2;
    }
}
