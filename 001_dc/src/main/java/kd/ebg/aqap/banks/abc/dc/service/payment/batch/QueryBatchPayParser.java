/*
 * Reads the bank's reply to a batch query and writes a payment state into each PaymentInfo of the
 * passed array; nothing is returned. First, header fields can settle the whole batch: RespSource
 * not "0" with FileFlag "0" gives UNKNOWN, batch status "1" gives FAIL, and a reply with neither
 * sub-status "5" nor FileFlag "1" gives UNKNOWN. Otherwise it downloads the file named in
 * Cmp/BatchFileName and splits it. getStatusMap then cuts the pieces into RecordNum fixed-size
 * records keyed by detail sequence id, and each payment is matched to its record.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.batch;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.payment.shpaybatch.ABC_DCFileUtil;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryBatchPayParser {

    private static final Logger logger = LoggerFactory.getLogger(QueryBatchPayParser.class);

    public static void parseQueryBatchPayString(PaymentInfo[] infos, String rsp, String bizSeqId) {

        Element root = ABC_DC_Parser.parseString2Root(rsp);
        BankResponse bankResponse = ABC_DC_Parser.parseHeader(root);

        String fileFlag = JDomUtils.getChildText(root, "FileFlag");
        String rspSource = JDomUtils.getChildText(root, "RespSource");
        // An empty or "0" RespSource skips this check. Only a non-"0" source combined with
        // FileFlag "0" marks the whole batch UNKNOWN with the header's code and message.
        if (!StrUtil.isEmpty(rspSource) && !"0".equalsIgnoreCase(rspSource) && "0".equalsIgnoreCase(fileFlag)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "QueryBatchPayParser_0", "ebg-aqap-banks-abc-dc",
                    new Object[0]),bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return;
        }
        String type = JDomUtils.getChildText(root, "TransType");
        // A missing TransType becomes "". getStatusMap then throws for any RecordNum above 0,
        // because no layout matches the empty type.
        if (StringUtils.isEmpty(type))
            type = "";
        Element cmp = JDomUtils.getChildElement(root, "Cmp");
        String fileName = JDomUtils.getChildText(cmp, "BatchFileName");
        Element batchPlat = JDomUtils.getChildElement(root, "BatchPlat");
        String status = "";
        String subStatus = "";
        String desc = "";
        // Without BatchPlat, status and subStatus stay "". The FAIL check below then cannot fire,
        // and only FileFlag "1" leads on to the file download.
        if (null != batchPlat) {
            // Child element names are the literal tag names in the response and are not localized.
            Element batch = JDomUtils.getChildElement(batchPlat, "批处理");
            status = JDomUtils.getChildText(batch, "状态");
            subStatus = JDomUtils.getChildText(batch, "子状态");
            desc = JDomUtils.getChildText(batch, "描述");
        }

        if 	("1".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(infos,PaymentState.FAIL,ResManager.loadKDString("交易失败", "QueryBatchPayParser_5", "ebg-aqap-banks-abc-dc", new Object[0]),subStatus,desc);
            return;
        }

        // The download is reached when subStatus is "5" or FileFlag is "1". For example, subStatus
        // "3" with FileFlag "0" marks the batch UNKNOWN and stops here.
        if (!"5".equalsIgnoreCase(subStatus) && !"1".equalsIgnoreCase(fileFlag)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果无法待确认。", "QueryBatchPayParser_14", "ebg-aqap-banks-abc-dc",new Object[0]),subStatus,desc);
            return;
        } else {
            String fileContent = "";
            try {
                logger.info("支付请求文件下载开始:文件名={}",fileName);
                fileContent = new ABC_DCFileUtil().downloadFile(fileName,bizSeqId);
                logger.info("支付请求文件下载成功.文件内容：");
                logger.info(fileContent);
            } catch (Exception e) {
                // The state is set to UNKNOWN before the exception is thrown, so the caller's
                // payments already carry it when the exception arrives.
                EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("下载交易结果文件发生异常。", "QueryBatchPayParser_6", "ebg-aqap-banks-abc-dc",new Object[0]),subStatus,desc);
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("生成支付请求文件下载%1$s失败。","QueryBatchPayParser_16","ebg-aqap-banks-abc-dc",new Object[0]),fileName), e);
            }
            String[] content = getSpitedStrings(fileContent, BatchPayConstants.getSeperator(type));

            // A missing RecordNum leaves 0, the map stays empty, and every payment is marked as
            // not returned. A non-numeric value throws NumberFormatException.
            Integer recordNum = 0;
            Element cme = JDomUtils.getChildElement(root, "Cme");
            String recordNumsString = JDomUtils.getChildText(cme, "RecordNum");
            if (!StrUtil.isEmpty(recordNumsString)) {
                recordNum = Integer.parseInt(recordNumsString);
            }
            Map<String, ABCBankResponse> resultMap = getStatusMap(content, type, recordNum);
            for (PaymentInfo info : infos) {
                // Records are keyed by the detail sequence id, which the upload packers write as
                // the first field of each line. A payment the bank left out therefore gets the
                // UNKNOWN "not returned" state.
                ABCBankResponse response = resultMap.get(info.getBankDetailSeqId());
                if (null == response) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理未返回本条记录，状态未知。", "QueryBatchPayParser_9", "ebg-aqap-banks-abc-dc",new Object[0]),"","");
                } else if (response.isSuccess() == 1) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, ResManager.loadKDString("银行处理成功", "QueryBatchPayParser_10", "ebg-aqap-banks-abc-dc",new Object[0]),response.getResponseCode(),response.getResponseMessage());
                } else if (response.isSuccess() == -1) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, ResManager.loadKDString("银行处理失败", "QueryBatchPayParser_11", "ebg-aqap-banks-abc-dc",new Object[0]),response.getResponseCode(),response.getResponseMessage());
                } else if ("6".equals(response.getStatusCode())) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理返回状态未知。", "QueryBatchPayParser_12", "ebg-aqap-banks-abc-dc",new Object[0]),response.getResponseCode(), ResManager.loadKDString("落地待处理", "QueryBatchPayParser_13", "ebg-aqap-banks-abc-dc",new Object[0]));
                } else {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理返回状态未知。", "QueryBatchPayParser_12", "ebg-aqap-banks-abc-dc",new Object[0]),response.getResponseCode(), response.getResponseMessage());
                }

            }
        }
    }


    /**
     * 按分隔符切分文件内容
     */
    private static String[] getSpitedStrings(String content, String seperator) {
        // The result is one flat array covering all records. getStatusMap finds record boundaries
        // only from a fixed field count per record.
        String[] reuslt = null;
        reuslt = StringUtils.split(content, seperator);
        return reuslt;
    }

    /**
     * Record i starts at index i * rowNum. IBBF01 uses 15 fields, with the key at 0 and the
     * status, code and message at 12, 13 and 14, so record 2's status is at 42. IBBF02 uses 14
     * fields at 0, 11, 12 and 13. IBBF23 uses 11 fields, with the key at 1, both status and code
     * at 6, and the message at 7. An array shorter than recordNum * rowNum throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Map<String, ABCBankResponse> getStatusMap(String[] content, String type, int recordNum) {
        Map<String, ABCBankResponse> resultMap = new HashMap<String,ABCBankResponse>();
        for (int i = 0; i < recordNum; i++) {
            String custNo = "";
            String status = "";
            String bankCode = "";
            String bankMsg = "";
            // The default of 13 is never used to read a field, because a type outside the three
            // listed leaves response null and throws below.
            int rowNum = 13;
            ABCBankResponse response = null;
            if ("IBBF01".equalsIgnoreCase(type)) {
                rowNum = 15;
                custNo = content[i * rowNum];
                status = content[i * rowNum + 12];
                bankCode = content[i * rowNum + 13];
                bankMsg = content[i * rowNum + 14];

                response = new ABCBankResponse();
            } else if ("IBBF23".equalsIgnoreCase(type)) {
                rowNum = 11;
                custNo = content[i * rowNum + 1];
                status = content[i * rowNum + 6];
                bankCode = content[i * rowNum + 6];
                bankMsg = content[i * rowNum + 7];
                response = new ABCBankResponse();

            } else if ("IBBF02".equalsIgnoreCase(type)) {
                rowNum = 14;
                custNo = content[i * rowNum];
                status = content[i * rowNum + 11];
                bankCode = content[i * rowNum + 12];
                bankMsg = content[i * rowNum + 13];
                response = new ABCBankResponse();
            }

            if (response == null || status == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("response和status为null。", "QueryBatchPayParser_15", "ebg-aqap-banks-abc-dc",new Object[0]));
            }
            response.setSuccess(status);
            response.setResponseCode(bankCode);
            response.setResponseMessage(bankMsg);
            // Records with an empty key are dropped. A repeated key keeps the later record,
            // because put overwrites the earlier one.
            if (!StrUtil.isEmpty(custNo))
                resultMap.put(custNo, response);
        }
        return resultMap;
    }

}
