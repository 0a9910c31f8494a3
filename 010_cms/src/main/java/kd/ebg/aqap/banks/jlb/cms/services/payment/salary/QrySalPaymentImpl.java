/*
 * Queries the bank, with transaction 200201, for the per-payment results of a salary batch sent
 * earlier, and applies each returned record to its payment. pack builds an XML request from the
 * first payment's batch number, the serial_no stored on it when the batch was sent, and a yyyyMMdd
 * trade date, then wraps it with Common.createCommonMsg. recv unwraps the raw reply with
 * Common.parseRecvMsg before parse reads it. parse marks the whole batch UNKNOWN on a failing head
 * code, a zero record count or a file_flag other than "0"; otherwise it reads each pipe-delimited
 * record and updates the payment that Parser.findPaymentInfo matches.
 */
package kd.ebg.aqap.banks.jlb.cms.services.payment.salary;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jlb.cms.services.Common;
import kd.ebg.aqap.banks.jlb.cms.services.Packer;
import kd.ebg.aqap.banks.jlb.cms.services.Parser;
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

/**
 * 代发工资明细查询（200201)
 *
 */
public class QrySalPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QrySalPaymentImpl.class);

    public int getBatchSize() {
        return 500;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "200201";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("代发工资结果明细查询 (200201交易)", "QrySalPaymentImpl_6",
                "ebg-aqap-banks-jlb-cms", new Object[0]);
    }

    @Override
    public String recv(InputStream inputStream) {
        String recvMsg = super.recv(inputStream);
        recvMsg = Common.parseRecvMsg(recvMsg);
        return recvMsg;
    }

    /**
     * 代发工资结果明细查询（200201)
     */
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The request fields come from the first payment alone, so every payment in the request is
        // queried under its batch number, serial_no and submit date; an empty list throws here.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String tr_code = "200201";
        //报文流水号
        String serial_no = Sequence.genSequence();
        //请求报文
        Element ap = Packer.createCommonHead(tr_code, serial_no, "0");
        //开始打包报文
        Element body = ap.getChild("body");
        //批次号
        JDomUtils.addChild(body, "batch_no", paymentInfo.getBankBatchSeqId());
        // This is the bank serial_no that SalaryPaymentImpl.parse saved on the payment, not the
        // fresh serial_no generated above for this message's head.
        String serial_no2 = PaymentInfoSysFiled.get(paymentInfo, "serial_no");
        LocalDateTime submitSuccessTime = paymentInfo.getSubmitSuccessTime();

        //流水号 必须存在了才能进行交易
        if (StringUtils.isEmpty(serial_no2)) {
            // Throwing here stops the query before any message is built or sent, because the bank
            // cannot find the original transaction without its serial_no.
            throw EBExceiptionUtil.payUnknownException(
                    ResManager.loadKDString("流水号serial_no为空。", "QrySalPaymentImpl_7",
                            "ebg-aqap-banks-jlb-cms", new Object[0]));
        }

        if (submitSuccessTime == null) {
            throw EBExceiptionUtil.payUnknownException(
                    ResManager.loadKDString("交易日期tr_acdt为空。", "QrySalPaymentImpl_8",
                            "ebg-aqap-banks-jlb-cms", new Object[0]));
        }
        //流水号
        JDomUtils.addChild(body, "serial_no",serial_no2);
        //交易日期
        if (!StringUtils.isEmpty(RequestContextUtils.getBankParameterValue("signDate4Test"))) {
            // A non-empty signDate4Test bank parameter replaces the trade date; otherwise the
            // submit-success time is sent as yyyyMMdd.
            JDomUtils.addChild(body, "tr_acdt",
                    RequestContextUtils.getBankParameterValue("signDate4Test"));
        } else {
            JDomUtils.addChild(body, "tr_acdt",
                    submitSuccessTime.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        }

        //转为报文
        String encoding = RequestContextUtils.getCharset();
        // The XML is rendered without a declaration in the request charset, and createCommonMsg
        // wraps it for sending.
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        return Common.createCommonMsg(xmlMsg);
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String recvMsg) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);

        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(recvMsg, encoding);
        Element head = ap.getChild("head");
        BankResponse rsp = Common.parseBankResponse(head);

        //响应码非成功时，交易结果未知
        if (!"0_0000".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "QrySalPaymentImpl_0",
                            "ebg-aqap-banks-jlb-cms", new Object[0]),
                    rsp.getResponseCode(),
                    rsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }

        //查询标志，为0时结果在serial_record字段中返回
        String file_flag = head.getChildTextTrim("file_flag");

        logger.info("返回file_flag:为" + file_flag);
        Element body = ap.getChild("body");
        // Both counts stay text here; they become ints only in the file_flag "0" branch, where a
        // non-numeric value throws NumberFormatException.
        String record_num = body.getChildTextTrim("record_num");
        String field_num = body.getChildTextTrim("field_num");
        //银行返回的记录数为0
        if ("0".equals(record_num)) {
            // Only the exact text "0" takes this path, and then every payment becomes UNKNOWN with
            // empty bank code and message.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知,银行放回的记录数为0，无法确定交易状态",
                            "QrySalPaymentImpl_1", "ebg-aqap-banks-jlb-cms", new Object[0]), "", "");
            return new EBBankPayResponse(paymentInfos);
        }
        String[] splits = new String[0];
        // file_flag is read from the head, not the body; only "0" means the records arrive inline
        // in serial_record.
        if ("0".equals(file_flag)) {
            String serial_record = body.getChildTextTrim("serial_record");
            // serial_record is one flat pipe-separated list in which the first fieldNum entries
            // are column names and each record's fields follow in order. With fieldNum 12, record
            // 1 fills indexes 12 to 23, so its CARD_NO is at 13, STAT at 21 and BATCH_NO at 23.
            splits = StringUtils.split(serial_record, "|");
            int recordNum = Integer.parseInt(record_num);
            int fieldNum = Integer.parseInt(field_num);
            //首行为字段名，数据从第1行开始
            for (int i = 1; i <= recordNum; i++) {
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < fieldNum; j++) {
                    // The trimmed fields are joined only for the log line; the values used below
                    // are read untrimmed.
                    sb.append(splits[fieldNum * i + j].trim()).append("|");
                }
                logger.info("第" + i + "条付款数据的内容：", sb.toString());
                //第i条付款数据的对应的状态
                String STAT = splits[fieldNum * i + 9];
                //batch_no － 批次号
                String BATCH_NO = splits[fieldNum * i + 11];
                //CARD_NO － 帐号
                String CARD_NO = splits[fieldNum * i + 1];
                //ACNAME － 帐号户名
                String ACNAME = splits[fieldNum * i + 3];
                //AMT － 金额
                String AMT = splits[fieldNum * i + 5];
                //ERR_MSG－附加错误信息
                String ERR_MSG = splits[fieldNum * i + 10];

                // A record is tied to a payment by batch number, account, account name and amount.
                // A record with no match is skipped, and a payment that no record matches keeps
                // its earlier state.
                PaymentInfo payInfo = Parser
                        .findPaymentInfo(paymentInfos, BATCH_NO, CARD_NO, ACNAME, AMT);
                if (null != payInfo) {
                    //失败
                    if ("6".equals(STAT)) {
                        // Bank status 6 maps to FAIL, 9 to SUCCESS, 3 to SUBMITED (still
                        // processing) and any other value to UNKNOWN. STAT becomes the bank code
                        // and ERR_MSG the bank message, except on success, where the message is
                        // the fixed success text.
                        EBGBusinessUtils
                                .setPaymentState(payInfo, PaymentState.FAIL,
                                        ResManager.loadKDString("交易失败", "QrySalPaymentImpl_3",
                                                "ebg-aqap-banks-jlb-cms", new Object[0]), STAT,
                                        ERR_MSG);
                    } else if ("9".equals(STAT))//成功:交易成功
                    {
                        EBGBusinessUtils.setPaymentState(payInfo, PaymentState.SUCCESS,
                                ResManager.loadKDString("交易成功", "QrySalPaymentImpl_4",
                                        "ebg-aqap-banks-jlb-cms", new Object[0]), STAT,
                                ResManager.loadKDString("交易成功", "QrySalPaymentImpl_4",
                                        "ebg-aqap-banks-jlb-cms", new Object[0]));
                    } else if ("3".equals(STAT))//处理中
                    {
                        EBGBusinessUtils.setPaymentState(payInfo, PaymentState.SUBMITED,
                                ResManager.loadKDString("银行处理中", "QrySalPaymentImpl_5",
                                        "ebg-aqap-banks-jlb-cms", new Object[0]), STAT, ERR_MSG);
                    } else //未知
                    {
                        EBGBusinessUtils
                                .setPaymentState(payInfo, PaymentState.UNKNOWN,
                                        ResManager.loadKDString("交易结果未知", "QrySalPaymentImpl_0",
                                                "ebg-aqap-banks-jlb-cms", new Object[0]), STAT,
                                        ERR_MSG);
                    }
                }
            }
            // The full list is returned, including payments no record matched.
            return new EBBankPayResponse(paymentInfos);
        } else {
            // Any file_flag other than "0", including a missing one, leaves the records unread, so
            // the whole batch is set UNKNOWN.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知,银行返回file_flag字段不正确，无法获取付款数据.",
                            "QrySalPaymentImpl_2", "ebg-aqap-banks-jlb-cms", new Object[0]), "", "");
            return new EBBankPayResponse(paymentInfos);
        }
    }

}
