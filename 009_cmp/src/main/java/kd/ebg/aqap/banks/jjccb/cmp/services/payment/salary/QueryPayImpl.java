/*
 * Queries the bank's result for each payment of a salary batch with transaction 200201. pack
 * builds the request from the first payment of the request only, and Common frames it with a
 * byte-length prefix. recv strips the framing from the reply. parse then matches each result row
 * to a payment of the request by batch, payee account, payee name and amount, and sets that
 * payment's state from the row's status code.
 */
package kd.ebg.aqap.banks.jjccb.cmp.services.payment.salary;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.Common;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 代发工资结果明细查询（200201交易）：按批次号和代发时银行返回的流水号查询每笔的状态。
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // The framework is told that at most 200 payments go into one query request.
        return 200;
    }

    @Override
    public String pack(BankPayRequest bankRequest) {
        // Only the first payment feeds the request. The other payments of the request add nothing
        // to it and are used only when parse matches result rows.
        PaymentInfo first = bankRequest.getPaymentInfos().get(0);
        String serialNo = PaymentInfoSysFiled.get(first, "serial_no");
        // The bank serial number saved on the payment and the submit time are both needed. Without
        // either, a pay-unknown exception is thrown before any message is built.
        if (StringUtils.isEmpty(serialNo) || first.getSubmitSuccessTime() == null) {
            throw EBExceiptionUtil.payUnknownException(ResManager.loadKDString("流水号serial_no或交易日期为空。", "QueryPayImpl_5", "ebg-aqap-banks-jjccb-cmp"));
        }
        // req_no is a fresh sequence on every query, and "0" goes into the head's file_flag.
        Element ap = Packer.createCommonHead("200201", Sequence.genSequence(), "0");
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "batch_no", first.getPackageId());
        JDomUtils.addChild(body, "serial_no", serialNo);
        // tr_acdt here is the day the payment was submitted, as eight digits yyyyMMdd. It is not
        // the day of the query, which Packer puts in the head.
        JDomUtils.addChild(body, "tr_acdt", first.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // The XML is written without a declaration in the request charset; Common then prefixes it
        // with the byte length and the "00" flag.
        return Common.createCommonMsg(JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset()));
    }

    /**
     * serial_record 首行为字段名，其后每行一笔：1 账号、3 户名、5 金额、9 状态（9 成功、6 失败、3/4 处理中）、10 错误信息、11 批次号。
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest bankRequest, String rspStr) {
        List<PaymentInfo> infos = bankRequest.getPaymentInfos();
        Element ap = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse response = Common.parseBankResponse(ap.getChild("head"));
        // Any head code other than 0_0000 sets every payment of the request to UNKNOWN with the
        // bank's code and message, and the body is not read.
        if (!"0_0000".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayImpl_0", "ebg-aqap-banks-jjccb-cmp"),
                    response.getResponseCode(), response.getResponseMessage());
            return new EBBankPayResponse(infos);
        }
        Element body = ap.getChild("body");
        // field_num is the number of fields in one row. serial_record is one flat "|"-separated
        // list of all rows in order, header row first. A missing or non-numeric field_num throws
        // NumberFormatException.
        int fieldNum = Integer.parseInt(body.getChildTextTrim("field_num"));
        String[] items = StringUtils.split(body.getChildTextTrim("serial_record"), "|");
        // Row 0 holds field names, so reading starts at row 1 and stops when a whole row no longer
        // fits. For example, with fieldNum 12 and 36 items, rows 1 and 2 are read at offsets 12
        // and 24; row 3 would need 48 items.
        for (int row = 1; (row + 1) * fieldNum <= items.length; row++) {
            int at = row * fieldNum;
            String stat = items[at + 9].trim();
            String errMsg = items[at + 10].trim();
            // A row updates only the first payment that matches it. If two payments share batch,
            // account, name and amount, every matching row lands on the first one and the second
            // keeps its state.
            for (PaymentInfo info : infos) {
                if (!info.getPackageId().equals(items[at + 11].trim()) || !info.getIncomeAccNo().equals(items[at + 1].trim())
                        || !info.getIncomeAccName().equals(items[at + 3].trim()) || info.getAmount().compareTo(new BigDecimal(items[at + 5].trim())) != 0) {
                    continue;
                }
                // Status 9 maps to SUCCESS, 6 to FAIL, and 3 or 4 to SUBMITED. Any other code maps
                // to UNKNOWN. In each case the raw status and the row's error text go with the
                // state.
                if ("9".equals(stat)) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayImpl_1", "ebg-aqap-banks-jjccb-cmp"), stat, errMsg);
                } else if ("6".equals(stat)) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayImpl_2", "ebg-aqap-banks-jjccb-cmp"), stat, errMsg);
                } else if ("3".equals(stat) || "4".equals(stat)) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayImpl_3", "ebg-aqap-banks-jjccb-cmp"), stat, errMsg);
                } else {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "QueryPayImpl_0", "ebg-aqap-banks-jjccb-cmp"), stat, errMsg);
                }
                break;
            }
        }
        // Rows that match no payment are skipped, and payments that no row matches are returned
        // with their state unchanged.
        return new EBBankPayResponse(infos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "200201";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资结果明细查询(200201交易)", "QueryPayImpl_6", "ebg-aqap-banks-jjccb-cmp");
    }

    @Override
    public String recv(InputStream is) {
        // The parent reads the raw reply, and parseRecvMsg drops its first 12 characters: the
        // 10-digit length plus the two-character flag.
        return Common.parseRecvMsg(super.recv(is));
    }
}
