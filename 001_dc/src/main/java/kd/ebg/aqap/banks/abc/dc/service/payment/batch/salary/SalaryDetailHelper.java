/*
 * Helpers for payout batches: a CQLT19 query for per-payment results by ICS sequence, and a sum of
 * payment amounts. The query builds its request with SalaryPacker and sends it through
 * SalaryHelper. parseMidBizDetailResultRsp then reads the result file named in the reply and
 * splits it into records of seven fields. getStatusMap keys those records by detail sequence id,
 * so each PaymentInfo can be set to success, fail or unknown.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.batch.salary;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.ext.ResponseFileUtils;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.ABCBankResponse;
import kd.ebg.aqap.banks.abc.dc.service.payment.individual.salary.SalaryHelper;
import kd.ebg.aqap.banks.abc.dc.service.payment.individual.salary.SalaryPacker;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class SalaryDetailHelper {
    /**
     * 以流水号查询中间业务明细处理结果。
     *
     * @param paymentInfo
     * @param icsSequence
     */
    public static void queryMidBizDetailResult_CQLT19(PaymentInfo[] paymentInfo, String icsSequence, String bizSeqId) {
        try {
            String queryMsg = null; // 请求报文
            try {
                // Building the request is wrapped on its own so that its failure carries a
                // distinct message.
                queryMsg = new SalaryPacker().createMidBizDetailResultRequest_CQLT19(icsSequence);
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("构造查询中间业务明细处理结果请求报文异常。",
                        "SalaryDetailHelper_0", "ebg-aqap-banks-abc-dc", new Object[]{}), e);
            }

            // 发送请求，获得响应报文
            String recvMsg = SalaryHelper.sendAndRecvMessage(queryMsg);

            // 解析
            parseMidBizDetailResultRsp(paymentInfo, recvMsg, bizSeqId);
        } catch (Exception exception) {
            //文件还没生成或其他异常的情况，此处不抛出异常。
            EBExceiptionUtil.serviceException(exception);
        }
    }

    /**
     * 解析中间业务处理结果应答报文。
     *
     * @param paymentInfo
     * @param recvMsg     :string
     */
    public static void parseMidBizDetailResultRsp(PaymentInfo[] paymentInfo, String recvMsg, String bizSeqId) {
        // Results are read only when the header code is 0000; any other code throws with the first
        // payment's detail sequence id and the bank's code and message.
        Element root = ABC_DC_Parser.parseString2Root(recvMsg);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        if ("0000".equalsIgnoreCase(rsp.getResponseCode())) {
            Element cmp = root.getChild("Cmp");
            Element cme = root.getChild("Cme");
            String batchFileName = ParserUtils.checkUnNullableElement(cmp, "BatchFileName");
            // The result file named by BatchFileName is read into one flat array holding the
            // fields of all records in order.
            String[] splits = ResponseFileUtils.getDetailRspRecords(batchFileName, bizSeqId);
            Integer recordNum = 0;
            // A missing or empty RecordNum leaves the count at 0, which yields an empty map; if
            // the file still has fields, every payment then ends up unknown with the not-found
            // message.
            String recordNumsString = JDomUtils.getChildText(cme, "RecordNum");
            if (!StrUtil.isEmpty(recordNumsString)) {
                recordNum = Integer.parseInt(recordNumsString);
            }
            int fileNum = 7;  //每条回单明细7个字段
            // Records are read in fixed groups of seven fields, so the flat array must hold at
            // least recordNum times seven values.
            Map<String, ABCBankResponse> stateMap = getStatusMap(splits, fileNum, recordNum);
            if (splits.length > 0) {
                for (PaymentInfo info : paymentInfo) {
                    // Payments are matched to results by their bank detail sequence id.
                    ABCBankResponse response = stateMap.get(info.getBankDetailSeqId());
                    if (null == response) {
                        EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, "", "", ResManager.loadKDString("银行返回交易结果文件中未找到对应的付款记录。",
                                "SalaryDetailHelper_1", "ebg-aqap-banks-abc-dc", new Object[]{}));
                    } else {
                        // The response was built with S as the success code and E as the failure
                        // code. A value of 1 maps to success and -1 to fail; any other value
                        // leaves the payment unknown, keeping the bank code and message.
                        if (response.isSuccess() == 1) {
                            EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "SalaryDetailHelper_2", "ebg-aqap-banks-abc-dc",
                                    new Object[]{}), response.getResponseCode(), response.getResponseMessage());
                        } else if (response.isSuccess() == -1) {
                            EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, ResManager.loadKDString("交易失败", "SalaryDetailHelper_3", "ebg-aqap-banks-abc-dc",
                                    new Object[]{}), response.getResponseCode(), response.getResponseMessage());
                        } else {
                            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "SalaryDetailHelper_4", "ebg-aqap-banks-abc-dc",
                                    new Object[]{}), response.getResponseCode(), response.getResponseMessage());
                        }
                    }
                }
            } else {
                // An empty result file marks every payment in the batch unknown at once.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "", "", ResManager.loadKDString("银行返回交易结果文件中记录数为空。", "SalaryDetailHelper_5", "ebg-aqap-banks-abc-dc",
                        new Object[]{}));
            }
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询中间业务明细处理结果异常,对应流水号:%1$s,错误信息:%2$s", "SalaryDetailHelper_8", "ebg-aqap-banks-abc-dc",
                    new Object[]{}), paymentInfo[0].getBankDetailSeqId(), rsp.getResponseCode() + "," + rsp.getResponseMessage()), rsp.getResponseCode() + "," + rsp.getResponseMessage());
        }


    }

    /**
     * Turns the flat field array into a map from detail sequence id to parsed result, reading
     * recordNum records of fileNum fields each.
     */
    public static Map<String, ABCBankResponse> getStatusMap(String[] content, int fileNum, int recordNum) {
        Map<String, ABCBankResponse> resultMap = new HashMap<>();
        for (int i = 0; i < recordNum; i++) {
            String custNo = "";
            String status = ""; //农行交易状态
            String bankCode = ""; //农行返回码
            String bankMsg = ""; //农行返回码信息
            ABCBankResponse response = null;

            // Offsets count from each record's start. For fileNum 7 and i equal to 2, the id is at
            // index 19, the status at 15 and the message at 20.
            custNo = content[i * fileNum + 5];
            status = content[i * fileNum + 1];
            bankCode = content[i * fileNum + 1];
            bankMsg = content[i * fileNum + 6];
            String[] successCodes = {"S"};
            String[] failedCodes = {"E"};
            // Each record gets its own response object, judged against S as success and E as
            // failure.
            response = new ABCBankResponse(successCodes, failedCodes);
            response.setSuccess(status);
            response.setResponseCode(bankCode);
            response.setResponseMessage(bankMsg);

            // Records with an empty id are dropped, and a later record with the same id replaces
            // an earlier one.
            if (!StrUtil.isEmpty(custNo))
                resultMap.put(custNo, response);
        }
        return resultMap;
    }

    public static String getTotalAmount(List<PaymentInfo> paymentInfos) {
        // Starting from 0.00 means an empty list yields 0.00; every amount must be non-null, or
        // add throws.
        BigDecimal bigDecimal = new BigDecimal("0.00");
        for (PaymentInfo info : paymentInfos) {
            bigDecimal = bigDecimal.add(info.getAmount());
        }
        // The sum is rounded half up to two decimals, so 100.005 plus 0.10 gives 100.11.
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }
}
