/*
 * Queries the bank for the per-payee results of a salary batch and maps each returned row back
 * onto the batch's payments. pack builds a 200201 request from the first payment's submit time,
 * package id and the serial number that SalaryPaymentImpl.parse stored under JXNSBSerialNo, so
 * that parse must have run first. parse checks the response code, reads the record and field
 * counts, and splits the pipe-delimited serial_record text through parseRecord. For each row,
 * findPaymentInfo locates the matching payment and its state is set. Payments that match no row
 * are not touched by the loop.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services.payment.Salary;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Common;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QrySalPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(QrySalPaymentImpl.class);

    @Override
    public int getBatchSize() {
        return 500;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Only the first payment is read, so the batch number, serial number and trade date are
        // taken as shared by the whole batch.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String tr_code = "200201";
        String req_no = Sequence.genSequence();
        Element root = Packer.createCommonHead(tr_code,req_no,"0");
        Element body = root.getChild("body");

        String serial_no = PaymentInfoSysFiled.get(paymentInfo,"JXNSBSerialNo");
        LocalDateTime submitSuccessTime = paymentInfos.get(0).getSubmitSuccessTime();
        // The serial number is stored by the submit step only when the bank returned one, so
        // without it no query can be built and the outcome is reported as unknown through the
        // thrown exception.
        if(StringUtils.isEmpty(serial_no)) {
            throw EBExceiptionUtil.payUnknownException(ResManager.loadKDString("流水号serial_no为空。", "QrySalPaymentImpl_8","ebg-aqap-banks-jxnsb-cmp"));
        }

        if(submitSuccessTime == null) {
            throw EBExceiptionUtil.payUnknownException(ResManager.loadKDString("交易日期tr_acdt为空。", "QrySalPaymentImpl_7","ebg-aqap-banks-jxnsb-cmp"));
        }
        // The trade date is the submit-success time written as eight digits: year, then month,
        // then day.
        String tradeDate = submitSuccessTime.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        JDomUtils.addChild(body,"tr_acdt",tradeDate);
        JDomUtils.addChild(body,"batch_no",paymentInfo.getPackageId());
        JDomUtils.addChild(body,"serial_no",serial_no);

        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(root,encoding);
        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String recvMsg) {
        List<PaymentInfo> infos = bankPayRequest.getPaymentInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(recvMsg,encoding);
        Element head = root.getChild("head");
        BankResponse response = Common.parseBankResponse(head);
        // Any code other than 0_0000 marks every payment in the request unknown rather than
        // failed, because the query itself did not succeed.
        if(!"0_0000".equals(response.getResponseCode())){
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN,ResManager.loadKDString("交易结果未知", "QrySalPaymentImpl_0","ebg-aqap-banks-jxnsb-cmp"),response.getResponseCode(),response.getResponseMessage()
            );
            return new EBBankPayResponse(infos);
        }

        Element body = root.getChild("body");
        String record_num = body.getChildTextTrim("record_num");
        String field_num = body.getChildTextTrim("field_num");
        // Absent counts stay at -1, so a missing record_num falls into the unknown branch below;
        // non-numeric text makes Integer.parseInt throw NumberFormatException.
        int recordNum = -1;
        if(!StringUtils.isEmpty(record_num)){
            recordNum = Integer.parseInt(record_num);
        }
        int fieldNum = -1;
        if(!StringUtils.isEmpty(field_num)){
            fieldNum = Integer.parseInt(field_num);
        }
        if (recordNum<=0){
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("交易结果未知，银行返回记录条数=%s。", "QrySalPaymentImpl_6","ebg-aqap-banks-jxnsb-cmp"),record_num), "", "");
            return new EBBankPayResponse(infos);
        }

        String file_flag = head.getChildTextTrim("file_flag");
        String content = "";
        // When file_flag is 1 the details are not read from the message, so content stays empty;
        // only inline serial_record text is ever parsed.
        if("1".equals(file_flag)){
            log.info("###本次[代发工资结果明细查询]返回'文件'");
        }else{
            log.info("###本次[代发工资结果明细查询]返回'报文'");
            content = body.getChildTextTrim("serial_record");
        }
        log.info("###本次[代发工资结果明细查询]的具体内容："+content);
        // At least 12 fields are required because the loop below reads column 11, the batch
        // number, of each row.
        if (fieldNum < 12) {
            throw EBExceiptionUtil.payUnknownException(String.format(ResManager.loadKDString("交易结果未知，银行返回字段数=%s。", "QrySalPaymentImpl_9","ebg-aqap-banks-jxnsb-cmp"), field_num));
        }
        String[][] records =  parseRecord(content,recordNum,fieldNum);
        for (int i = 0; i < records.length; i++) {
            // Columns used per row: 1 is the account number, 3 the account name, 5 the amount, 9
            // the status, 10 the error message and 11 the batch number.
            String ACNO = records[i][1];
            String ACNAME = records[i][3];
            String AMT = records[i][5];
            String SUMMARY = records[i][6];
            String STAT = records[i][9];
            String ERR_MSG = records[i][10];
            String BATCH_NO = records[i][11];
            PaymentInfo payInfo = findPaymentInfo(bankPayRequest.getPaymentInfoAsArray(),BATCH_NO,ACNO,ACNAME,AMT);
            if(null != payInfo){
                // Status 9 maps to success, 6 to failure with the bank's error text, 4 to still
                // processing, and any other value to unknown.
                if("9".equals(STAT)) {
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.SUCCESS,ResManager.loadKDString("交易成功","QrySalPaymentImpl_2","ebg-aqap-banks-jxnsb-cmp"),STAT,ResManager.loadKDString("交易成功","QrySalPaymentImpl_2","ebg-aqap-banks-jxnsb-cmp"));
                }else if("6".equals(STAT)){
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.FAIL,ResManager.loadKDString("交易失败","QrySalPaymentImpl_3","ebg-aqap-banks-jxnsb-cmp"),STAT,ERR_MSG);
                }else if ("4".equals(STAT)){
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QrySalPaymentImpl_4","ebg-aqap-banks-jxnsb-cmp"), STAT, ERR_MSG);
                } else{
                    EBGBusinessUtils.setPaymentState(payInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QrySalPaymentImpl_0","ebg-aqap-banks-jxnsb-cmp"), STAT, ERR_MSG);
                }
            }
        }
        return new EBBankPayResponse(infos);
    }

    /**
     * Returns the first payment whose payee account number, payee name and plain amount string all
     * equal the row's values, but only when the first payment's package id equals the row's batch
     * number; otherwise it returns null. The amount match is textual: an amount of 100.00 gives
     * "100.00", so a row amount of "100" does not match.
     */
    private PaymentInfo findPaymentInfo(PaymentInfo[] infos,String BATCH_NO,String ACNO, String ACNAME,String AMT) {
        String packageId = infos[0].getPackageId();
        for (PaymentInfo pay:infos) {
            if(packageId.equals(BATCH_NO)&&pay.getIncomeAccNo().equals(ACNO)){
                if(pay.getIncomeAccName().equals(ACNAME)){
                    if(pay.getAmount().toPlainString().equals(AMT)){
                        return pay;
                    }
                }
            }
        }
        return null;
    }

    private String[][] parseRecord(String serial_record, int recordNum, int fieldNum) {
        String[] allrecord = StringUtils.split(serial_record, "|");
        log.info("###[代发工资结果明细查询] fieldNum ="+fieldNum+", recordNum ="+recordNum+", allrecord.length ="+allrecord.length);
        // The tokens hold a header row followed by the data rows, so recordNum + 1 rows of
        // fieldNum tokens are needed. The product is computed as a long so that large counts
        // cannot overflow past the check. For example, fieldNum 12 and recordNum 2 need at least
        // 36 tokens.
        if (fieldNum <= 0 || recordNum < 0 || ((long) recordNum + 1) * fieldNum > allrecord.length) {
            throw EBExceiptionUtil.payUnknownException(String.format(ResManager.loadKDString("交易结果未知，银行返回记录条数=%1$s，字段数=%2$s，与明细内容不符。", "QrySalPaymentImpl_10","ebg-aqap-banks-jxnsb-cmp"), recordNum, fieldNum));
        }
        String[][] result = new String[recordNum][fieldNum];
        // the first fieldNum entries are the header row, so data starts at row 1
        for (int i = 0; i < recordNum; i++) {
            for (int j = 0; j < fieldNum; j++) {
                // Row i starts after the header at token (i+1)*fieldNum; with fieldNum 12, field 0
                // of row index 1 is token 24.
                result[i][j] = allrecord[(i + 1) * fieldNum + j];
            }
        }
        return result;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资 (300002交易)", "QrySalPaymentImpl_5","ebg-aqap-banks-jxnsb-cmp");
    }

    @Override
    public String recv(InputStream inputStream){
        // The raw bank reply goes through Common.parseRecvMsg before parse sees it, the same as in
        // the submit class.
        return Common.parseRecvMsg(super.recv(inputStream));
    }
}
