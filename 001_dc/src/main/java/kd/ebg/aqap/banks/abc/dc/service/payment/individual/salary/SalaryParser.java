/*
 * Turns the bank's XML replies for batch salary payments into PaymentInfo status fields. parsePay
 * handles the reply to the submission itself and gives every payment in the batch the same
 * outcome. A status query takes two steps. parseSalaryTranResultRsp reads the CQRT01 result file,
 * finds the record whose sent file name matches this payment and returns its sequence number. The
 * caller passes that number to a CQLT19 query, and parseMidBizDetailResultRsp scans its result
 * file for the line matching this payment's account and amount. Both query parsers fetch the
 * '|'-separated result file through ResponseFileUtils, using the batch file name from the reply
 * and bizSeqId.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.individual.salary;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.ext.ResponseFileUtils;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.jdom2.Element;

public class SalaryParser {
    EBGLogger log = EBGLogger.getInstance().getLogger(SalaryParser.class);

    /**
     * 批量下拨付款后，解析银行短链接收结果，转换成PaymentState
     *
     * @param paymentInfos 付款接口对象列表
     * @param rspStr       银企联返回的响应字符串
     */
    public void parsePay(PaymentInfo[] paymentInfos, String rspStr) {
        // A null reply means nothing was received, so the whole batch becomes UNKNOWN rather than
        // FAIL, with empty bank status and bank message fields.
        if (null == rspStr) {
            // 没有返回报文做为未知状态
            setSalaryState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("接收银行响应异常。", "SalaryParser_0",
                            "ebg-aqap-banks-abc-dc"), "", "");
            return;
        }
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        // Only header code "0000" moves the batch to SUBMITED. Any other code leaves it UNKNOWN
        // and copies the bank's code and message into bankStatus and bankMsg.
        if ("0000".equalsIgnoreCase(rsp.getResponseCode())) {
            setSalaryState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("农行已接收", "SalaryParser_1",
                            "ebg-aqap-banks-abc-dc"), "", "");
        } else {
            setSalaryState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("农行接收异常", "SalaryParser_2",
                            "ebg-aqap-banks-abc-dc"), rsp.getResponseCode(), rsp.getResponseMessage());
        }
    }

    // 设置付款状态
    private void setSalaryState(PaymentInfo[] paymentInfos, PaymentState paymentstate,
                                String statusMsg, String bankStatus, String bankMsg) {
        // Writes the same five fields onto each element, so every payment in the batch shares one
        // outcome; an empty array changes nothing.
        for (int i = 0; i < paymentInfos.length; i++) {
            paymentInfos[i].setStatus(paymentstate.getId());
            paymentInfos[i].setStatusName(paymentstate.getEnName());
            paymentInfos[i].setStatusMsg(statusMsg);
            paymentInfos[i].setBankStatus(bankStatus);
            paymentInfos[i].setBankMsg(bankMsg);
        }
    }

    /**
     * 查询代收代付交易结果[CQRT01]
     *
     * @param paymentInfo 付款接口对象
     * @param recvMsg     农行发送过来的消息
     * @param bizSeqId    bizSeqId
     * @return 对应的ICS流水号
     */
    public String parseSalaryTranResultRsp(PaymentInfo paymentInfo, String recvMsg, String bizSeqId) {
        Element root = ABC_DC_Parser.parseString2Root(recvMsg);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        // A code other than "0000", or a FileFlag other than "1", throws instead of setting a
        // status. The caller turns that exception into an UNKNOWN status carrying the exception
        // message.
        if ("0000".equalsIgnoreCase(rsp.getResponseCode())) {
            Element Cmp = root.getChild("Cmp");
            String FileFlag = ParserUtils.checkUnNullableElement(Cmp, "FileFlag");
            if ("1".equalsIgnoreCase(FileFlag)) {
                // The title list below only fixes the column count and order. Its 21 names put the
                // sequence number at index 0, the status at 16 and the sent file name at 17, which
                // are the offsets the loop uses.
                String ZDCXMSG = ResManager.loadKDString(
                        "流水号|中间业务流水号|企业代码|94行号|94账号|申请总金额|申请总笔数|申请开始日期|申请结束日期|录入日期|处理状态|主机处理状态|成功总金额|成功总笔数|主机返回码|描述|状态|发送的文件名|返回处理结果文件|备注|业务标志|",
                        "SalaryParser_4", "ebg-aqap-banks-abc-dc");
                int fieldsLength = SalaryHelper.getSepCount(ZDCXMSG, '|');
                String BatchFileName = ParserUtils.checkUnNullableElement(Cmp, "BatchFileName");
                // splits holds every cell of the result file as one flat array, so record cc
                // occupies indexes fieldsLength*cc through fieldsLength*cc+fieldsLength-1.
                String[] splits = ResponseFileUtils.getDetailRspRecords(BatchFileName, bizSeqId);
                String bankDetailSeqId = paymentInfo.getBankDetailSeqId();
                // The expected sent file name is derived from the payment's bank detail sequence
                // id and compared case-insensitively against column 17 of each record.
                String salaryFileName = SalaryHelper.getSalaryFileName(bankDetailSeqId);
                String icsSequence;
                // 农行会分多笔返回查询结果,需要找到发送文件名相同的那一笔
                boolean found = false;
                int cc = 1;
                // The loop runs over the records the file holds, after its title line.
                while (fieldsLength * cc + fieldsLength <= splits.length) {
                    String okFlag = splits[fieldsLength * cc + 16];
                    String sendFileName = splits[fieldsLength * cc + 17];
                    if (salaryFileName.equalsIgnoreCase(sendFileName)) {
                        found = true;
                        // Only okFlag "1" is final (FAIL). "0", "8", "9", "2" and any unexpected
                        // value all stay UNKNOWN with different messages, so the CQLT19 detail
                        // query can still overwrite the status.
                        if ("0".equalsIgnoreCase(okFlag)) {
                            paymentInfo.setStatus(PaymentState.UNKNOWN.getId());
                            paymentInfo.setStatusName(PaymentState.UNKNOWN.getEnName());
                            paymentInfo.setStatusMsg(ResManager.loadKDString("主机处理情况未知,需要继续查询",
                                    "SalaryParser_5", "ebg-aqap-banks-abc-dc"));
                        } else if ("1".equalsIgnoreCase(okFlag)) {
                            paymentInfo.setStatus(PaymentState.FAIL.getId());
                            paymentInfo.setStatusName(PaymentState.FAIL.getEnName());
                            paymentInfo.setStatusMsg(ResManager.loadKDString("中间业务处理失败。",
                                    "SalaryParser_6", "ebg-aqap-banks-abc-dc"));
                        } else if ("8".equalsIgnoreCase(okFlag)) {
                            paymentInfo.setStatus(PaymentState.UNKNOWN.getId());
                            paymentInfo.setStatusName(PaymentState.UNKNOWN.getEnName());
                            paymentInfo.setStatusMsg(ResManager.loadKDString("账务已处理,但没有取到结果文件,请致电农行相关人员进行解决!",
                                    "SalaryParser_7", "ebg-aqap-banks-abc-dc"));
                        } else if ("9".equalsIgnoreCase(okFlag)) {
                            paymentInfo.setStatus(PaymentState.UNKNOWN.getId());
                            paymentInfo.setStatusName(PaymentState.UNKNOWN.getEnName());
                            paymentInfo.setStatusMsg(ResManager.loadKDString("查询失败", "SalaryParser_8",
                                    "ebg-aqap-banks-abc-dc"));
                        } else if ("2".equalsIgnoreCase(okFlag)) {
                            paymentInfo.setStatus(PaymentState.UNKNOWN.getId());
                            paymentInfo.setStatusName(PaymentState.UNKNOWN.getEnName());
                            paymentInfo.setStatusMsg(ResManager.loadKDString("交易成功,结果文件可取",
                                    "SalaryParser_9", "ebg-aqap-banks-abc-dc"));
                        } else {
                            paymentInfo.setStatus(PaymentState.UNKNOWN.getId());
                            paymentInfo.setStatusName(PaymentState.UNKNOWN.getEnName());
                            paymentInfo.setStatusMsg(String.format(ResManager.loadKDString("返回未知查询代收代付交易结果状态:%1$s。", "SalaryParser_22",
                                    "ebg-aqap-banks-abc-dc"), okFlag));
                        }
                        // The first matching record wins, and its column 0 is returned as the ICS
                        // sequence number for the CQLT19 query.
                        icsSequence = splits[fieldsLength * cc + 0];
                        return icsSequence;
                    }
                    log.info("银行返回发送文件名(" + sendFileName + ")和付款发送文件名不同(" + salaryFileName + ")");
                    cc++;
                }
                // With no matching record this throws, naming the bank detail sequence id, so a
                // payment whose file name is absent never gets a sequence number.
                if (!found) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.
                            loadKDString("未能查询到该笔流水%1$s对应的ICS流水号。", "SalaryParser_23",
                                    "ebg-aqap-banks-abc-dc"), bankDetailSeqId));
                }
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                        "代收代付交易结果返回文件标识:%1$s。",
                        "SalaryParser_21", "ebg-aqap-banks-abc-dc"), FileFlag));
            }
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                    "查询代收代付交易结果异常:%1$s。", "SalaryParser_24", "ebg-aqap-banks-abc-dc"),
                    rsp.getResponseCode() + "," + rsp.getResponseMessage()));
        }
        return null;
    }

    /**
     * 查询中间业务明细处理结果[CQLT19]
     *
     * @param paymentInfo 付款接口对象
     * @param recvMsg     农行发送过来的消息
     * @param bizSeqId    bizSeqId
     */
    public void parseMidBizDetailResultRsp(PaymentInfo paymentInfo, String recvMsg, String bizSeqId) {
        Element root = ABC_DC_Parser.parseString2Root(recvMsg);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        if ("0000".equalsIgnoreCase(rsp.getResponseCode())) {
            Element Cmp = root.getChild("Cmp");
            String BatchFileName = ParserUtils.checkUnNullableElement(Cmp, "BatchFileName");
            String[] splits = ResponseFileUtils.getDetailRspRecords(BatchFileName, bizSeqId);
            // These seven column names give the offsets used below: status at 1, account at 2,
            // amount at 4 and error text at 6.
            String BD = ResManager.loadKDString("序号|状态|账号|户名|金额|备注|错误信息|。",
                    "SalaryParser_14", "ebg-aqap-banks-abc-dc");
            int fieldsLength = SalaryHelper.getSepCount(BD, '|');
            // A zero column count sets UNKNOWN with an empty-file message. An empty file with a
            // nonzero count just skips the loop and leaves the status set by the CQRT01 step.
            if (fieldsLength > 0) {
                int b = 1;
                while (fieldsLength * b + fieldsLength <= splits.length) {
                    String ZT = splits[fieldsLength * b + 1];
                    String ZH = splits[fieldsLength * b + 2];
                    String JE = splits[fieldsLength * b + 4];
                    // The amount cell is parsed before any matching is done, so a non-numeric
                    // amount in any row throws NumberFormatException, which the caller reports as
                    // UNKNOWN.
                    BigDecimal retAmt = new BigDecimal(JE);
                    String msg = splits[fieldsLength * b + 6];
                    String bankDetailSeqId = paymentInfo.getBankDetailSeqId();
                    // The account number and amount sent for this payment are recovered from its
                    // bank detail sequence id on every iteration.
                    String oppAcntnumber = SalaryHelper.getOppAcntnumber(bankDetailSeqId);
                    String oppAmt = SalaryHelper.getOppAmt(bankDetailSeqId);
                    BigDecimal sendAmt = new BigDecimal(oppAmt);
                    // A row matches only when both account and amount agree; compareTo makes "100"
                    // equal "100.00". The loop does not stop at a match, so a later matching row
                    // overwrites an earlier one.
                    if (oppAcntnumber.equalsIgnoreCase(ZH) && (sendAmt.compareTo(retAmt) == 0)) {
                        // A non-empty error text becomes a suffix on the FAIL or UNKNOWN message;
                        // the SUCCESS branch ignores it.
                        if(!StrUtil.isEmpty(msg)) {
                            msg = String.format(ResManager.loadKDString(".错误信息:%1$s。", "SalaryParser_29",
                                    "ebg-aqap-banks-abc-dc"), msg);
                        }else {
                            msg= "";
                        }
                        // Row status "E" means FAIL and "P" stays UNKNOWN as not yet processed.
                        // "S" means SUCCESS with an empty message, and any other code is UNKNOWN
                        // with the code quoted in the message.
                        if ("E".equalsIgnoreCase(ZT)) {
                            paymentInfo.setStatus(PaymentState.FAIL.getId());
                            paymentInfo.setStatusName(PaymentState.FAIL.getEnName());
                            paymentInfo.setStatusMsg(String.format(ResManager.loadKDString("处理失败%1$s。",
                                    "SalaryParser_25", "ebg-aqap-banks-abc-dc"), msg));
                        } else if ("P".equalsIgnoreCase(ZT)) {
                            paymentInfo.setStatus(PaymentState.UNKNOWN.getId());
                            paymentInfo.setStatusName(PaymentState.UNKNOWN.getEnName());
                            paymentInfo.setStatusMsg(String.format(ResManager.loadKDString("尚未处理%1$s。",
                                    "SalaryParser_26", "ebg-aqap-banks-abc-dc"), msg));
                        } else if ("S".equalsIgnoreCase(ZT)) {
                            paymentInfo.setStatus(PaymentState.SUCCESS.getId());
                            paymentInfo.setStatusName(PaymentState.SUCCESS.getEnName());
                            paymentInfo.setStatusMsg("");
                        } else {
                            paymentInfo.setStatus(PaymentState.UNKNOWN.getId());
                            paymentInfo.setStatusName(PaymentState.UNKNOWN.getEnName());
                            paymentInfo.setStatusMsg(String.format(ResManager.loadKDString("返回未知查询代收代付交易结果状态:%1$s。",
                                    "SalaryParser_22", "ebg-aqap-banks-abc-dc"), ZT));
                        }
                    }
                    b++;
                }
            } else {
                paymentInfo.setStatus(PaymentState.UNKNOWN.getId());
                paymentInfo.setStatusName(PaymentState.UNKNOWN.getEnName());
                paymentInfo.setStatusMsg(ResManager.loadKDString("银行返回交易结果文件中记录数为空。",
                        "SalaryParser_18", "ebg-aqap-banks-abc-dc"));
            }
        } else {
            // A reply code other than "0000" throws with the payment's bank detail sequence id and
            // the bank's code and message.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                    "查询中间业务明细处理结果异常,对应流水号:%1$s,错误信息:%2$s",
                    "SalaryParser_27",
                    "ebg-aqap-banks-abc-dc"), paymentInfo.getBankDetailSeqId(), rsp.getResponseCode() + "," + rsp.getResponseMessage()));
        }
    }
}
