/*
 * Turns the reply to a salary batch status query into per-payment states. After the reply code
 * check, record_num and field_num in the body describe a flat list of pipe-separated fields, taken
 * from a downloaded file when file_flag is "1" or from the body's serial_record text when it is
 * "0". The first field_num fields form a header; each record after it is matched to a payment by
 * batch number, card number, name and amount, and its status code sets that payment's state.
 * Payments that no record matches keep the state they already had.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.individual.salary;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsb.dc.HSB_DC_Parser;
import kd.ebg.aqap.banks.hsb.dc.service.proxy.QueryPayFileDownLoad;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayParser {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    public static EBBankPayResponse parseQueryPay(List<PaymentInfo> paymentInfos, String rspStr) throws EBServiceException {
        String encoding = RequestContextUtils.getCharset();
        rspStr = rspStr.substring(rspStr.indexOf("<ap>"));
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = HSB_DC_Parser.parseResponeCode(root);
        if (!"0_0000".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayParser_0",
                    "ebg-aqap-banks-hsb-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element head = root.getChild("head");
        // file_flag is read from the head while the record counts and data come from the body.
        String file_flag = head.getChildTextTrim("file_flag");
        logger.info("返回file_flag:为" + file_flag);
        Element body = root.getChild("body");
        String record_num = body.getChildTextTrim("record_num");
        String field_num = body.getChildTextTrim("field_num");
        // A record count of "0" leaves nothing to match, so every payment is marked unknown.
        if ("0".equalsIgnoreCase(record_num)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知,银行放回的记录数为0，无法确定交易状态",
                    "QueryPayParser_10", "ebg-aqap-banks-hsb-dc", new Object[0]), "", "");
            return new EBBankPayResponse(paymentInfos);
        }

        String[] splits = new String[]{};
        String content;
        if ("1".equalsIgnoreCase(file_flag)) {
            String file_name = body.getChildTextTrim("file_name");
            QueryPayFileDownLoad queryPayFileDownLoad = new QueryPayFileDownLoad();
            // The download uses the file name the bank returns in the body, and the whole file
            // content is split on "|" like inline data.
            content = queryPayFileDownLoad.doBiz(file_name);
            splits = StringUtils.split(content, "|");
        } else if ("0".equalsIgnoreCase(file_flag)) {
            String serial_record = body.getChildTextTrim("serial_record");
            splits = StringUtils.split(serial_record, "|");
        } else {
            // Any file_flag other than "0" or "1", including a missing one, gives no data source,
            // so all payments are marked unknown.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知,银行返回file_flag字段不正确，无法获取付款数据.",
                    "QueryPayParser_11", "ebg-aqap-banks-hsb-dc", new Object[0]), "", "");
            return new EBBankPayResponse(paymentInfos);
        }

        // Both counts must be numeric text; a missing or non-numeric value makes parseInt throw.
        int recordNum = Integer.parseInt(record_num);
        int fieldNum = Integer.parseInt(field_num);

        String msg = "";
        // 前 fieldNum 个字段是表头，记录从第1组开始
        for (int i = 1; i <= recordNum; i++) {
            StringBuilder buffer = new StringBuilder();
            for (int j = 0; j < fieldNum; j++) {
                buffer.append(splits[fieldNum * i + j].trim()).append("|");
            }
            msg = buffer.toString();
            logger.info("第{}条付款数据的内容：{}", i, msg);
            String STAT = splits[fieldNum * i + 9].trim();// 状态
            String BATCH_NO = splits[fieldNum * i + 11].trim();// 批次号
            String CARD_NO = splits[fieldNum * i + 1].trim();// 卡号
            String ACNAME = splits[fieldNum * i + 3].trim();// 姓名
            String AMT = splits[fieldNum * i + 5].trim();// 金额
            String ERR_MSG = splits[fieldNum * i + 10].trim();// 交易错误信息

            // Returns null when no payment matches all four values, and that record is then
            // skipped.
            PaymentInfo payInfo = HSB_DC_Parser.findPaymentInfo(paymentInfos, BATCH_NO, CARD_NO, ACNAME, AMT);
            if (null != payInfo) {
                // Same code mapping as the company query: "6" fail, "9" success, "3" submitted,
                // anything else unknown; only success drops the bank's error text for a fixed
                // message.
                if ("6".equalsIgnoreCase(STAT)) {
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_7",
                            "ebg-aqap-banks-hsb-dc", new Object[0]), STAT, ERR_MSG);
                } else if ("9".equalsIgnoreCase(STAT)) {
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayParser_8",
                            "ebg-aqap-banks-hsb-dc", new Object[0]), STAT, ResManager.loadKDString("交易成功", "QueryPayParser_8",
                            "ebg-aqap-banks-hsb-dc", new Object[0]));
                } else if ("3".equalsIgnoreCase(STAT)) {
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayParser_9",
                            "ebg-aqap-banks-hsb-dc", new Object[0]), STAT, ERR_MSG);
                } else {
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayParser_0",
                            "ebg-aqap-banks-hsb-dc", new Object[0]), STAT, ERR_MSG);
                }
            }
        }
        return new EBBankPayResponse(paymentInfos);
    }
}
