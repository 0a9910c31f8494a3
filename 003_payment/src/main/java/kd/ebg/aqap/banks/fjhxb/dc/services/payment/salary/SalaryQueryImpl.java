/*
 * Builds the bank's salary-payment status query (B2ESalaryPayQry) and turns the reply into states
 * on the payments. pack reads only the first payment of the request. From it, pack takes the bank
 * batch reference, the payer account and the submit date, and sends a one-day query window with
 * the salary enterprise number. parse checks the reply head first. It then sets one state for the
 * whole batch, or a state for each employee line, matched to a payment by account and amount.
 * configFactory sets the request URI before the parent configuration runs.
 */
package kd.ebg.aqap.banks.fjhxb.dc.services.payment.salary;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.fjhxb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.fjhxb.dc.services.FJHXB_Packer;
import kd.ebg.aqap.banks.fjhxb.dc.services.FJHXB_Parser;
import kd.ebg.aqap.banks.fjhxb.dc.services.FJHXB_Util;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * B2ESalaryPayQry
 * 企业员工资薪查询
 */
public class SalaryQueryImpl extends AbstractQueryPayImpl implements IQueryPay {


    @Override
    public int getBatchSize() {
        // Up to 200 payments go into one query. pack uses only the first payment's reference,
        // account and date, so all of them are queried as that batch.
        return 200;
    }


    @Override
    public String pack(BankPayRequest request){
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();

        Element Message = new Element("Message");
        Element Head = FJHXB_Packer.buildHead(getBizCode(), Sequence.genSequence());
        JDomUtils.addChild(Message, Head);
        Element Body = JDomUtils.addChild(Message, "Body");
        // Without a bank batch reference, the batch cannot be named in the query. So this throws a
        // payment-unknown exception before anything is sent.
        if (StringUtils.isEmpty(paymentInfos.get(0).getBankRefID())) {
            throw EBExceiptionUtil.payUnknownException(ResManager.loadKDString("查询银行流水号为空,无法同步付款状态,请联系银行确定付款状态", "SalaryQueryImpl_5", "ebg-aqap-banks-fjhxb-dc"));
        }
        JDomUtils.addChild(Body, "BatchId", paymentInfos.get(0).getBankRefID());
        JDomUtils.addChild(Body, "PayerAcNo", paymentInfos.get(0).getAccNo());
        // The submit time becomes yyyyMMdd and is used as both BeginDate and EndDate. A payment
        // submitted on the 5th is looked up only for the 5th.
        String date = paymentInfos.get(0).getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        JDomUtils.addChild(Body, "BeginDate", date);
        JDomUtils.addChild(Body, "EndDate", date);
        // The salary enterprise number is looked up from bank configuration by payer account.
        JDomUtils.addChild(Body, "SalEntNo",BankBusinessConfig.getSalaryCode(paymentInfos.get(0).getAccNo()));

        return JDomUtils.root2String(Message, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String bankResponse ) {

        List<PaymentInfo> paymentInfos = request.getPaymentInfos();

        Element ebfoRoot = JDomUtils.string2Root(bankResponse, RequestContextUtils.getCharset());
        Element Body = ebfoRoot.getChild("Body");


        // 判断成功与否
        BankResponse headRsp = FJHXB_Parser.parserCommonInfo(ebfoRoot);
        String bankStatus = headRsp.getResponseCode();
        // A non-success head code means the query itself failed. Every payment is set to UNKNOWN,
        // not FAIL, with the bank's head message put into the error text.
        if (!FJHXB_Util.SUCCESS_CODE.equalsIgnoreCase(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("支付结果查询失败 :%s。", "SalaryQueryImpl_0", "ebg-aqap-banks-fjhxb-dc"), headRsp.getResponseMessage());
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认", "SalaryQueryImpl_1", "ebg-aqap-banks-fjhxb-dc")
                    , bankStatus, errorMsg);
            return new EBBankPayResponse(paymentInfos);
        }
        Element bankList = Body.getChild("List");
        // Only the first Map under Body/List is read. It carries the batch-level AgentState and
        // FailMsg, and holds the employee lines.
        Element bankMap = bankList.getChild("Map");
        // 代发状态码
        String FailMsg = bankMap.getChildText("FailMsg");
        String AgentState = bankMap.getChildText("AgentState");
        // AgentState 00 or 10 fails the whole batch. Every payment gets FAIL with the batch
        // FailMsg, and the employee lines are not read.
        if ("00".equals(AgentState) || "10".equals(AgentState)) {// 整批失败
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "SalaryQueryImpl_2", "ebg-aqap-banks-fjhxb-dc")
                    , bankStatus, FailMsg);
        } else {
            List<Element> Lists = bankMap.getChild("List").getChildren("Map");
            if (Lists.size() > 0) {
                for (Element list : Lists) {
                    String accNo = list.getChildText("EmpAcNo");
                    String amount = list.getChildText("EmpAmount");
                    // Each employee line is matched by account and amount, so two payments with
                    // the same account and amount cannot be told apart here. A line that matches
                    // no payment is skipped. EmpAmount must parse as a BigDecimal, or this line
                    // throws.
                    PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, accNo, new BigDecimal(amount));
                    if (paymentInfo == null) {
                        continue;
                    }
                    String returnCode = JDomUtils.getChildText(list, "DisposalRes");
                    String msg = JDomUtils.getChildText(list, "FailedReason");

                    // DisposalRes mapping: 02 is SUCCESS; 01, 04 and 05 are SUBMITED (still in
                    // progress); 00 and 03 are FAIL. Any other code is UNKNOWN, carrying the
                    // FailedReason text.
                    if ("02".equals(returnCode)) {//成功
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS
                                , ResManager.loadKDString("交易成功", "SalaryQueryImpl_3", "ebg-aqap-banks-fjhxb-dc")
                                , bankStatus, ResManager.loadKDString("交易成功", "SalaryQueryImpl_3", "ebg-aqap-banks-fjhxb-dc"));
                    } else if ("01".equals(returnCode)//处理中
                            || "04".equals(returnCode)
                            || "05".equals(returnCode)
                    ) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED
                                , ResManager.loadKDString("银行处理中", "SalaryQueryImpl_4", "ebg-aqap-banks-fjhxb-dc")
                                , bankStatus, msg);
                    } else if ("00".equals(returnCode)//失败
                            || "03".equals(returnCode)
                    ) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL
                                , ResManager.loadKDString("交易失败", "SalaryQueryImpl_2", "ebg-aqap-banks-fjhxb-dc")
                                , bankStatus, msg);
                    } else {//其他状态未确认
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                                ResManager.loadKDString("交易未确认", "SalaryQueryImpl_1", "ebg-aqap-banks-fjhxb-dc")
                                , bankStatus, msg);
                    }
                }
            }
        }
        // The same list is returned. Its entries were updated in place by the calls above.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "B2ESalaryPayQry";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public void configFactory(ConnectionFactory cf) {
        String uri = "/eweb/B2ESalaryPayQry.do";
        StringBuilder sb = new StringBuilder();
        // With a password value p, the result is
        // "/eweb/B2ESalaryPayQry.do?userPassword=p&SIGDATA=1".
        uri = sb.append(uri).append("?").append("userPassword").append("=").append(RequestContextUtils.getBankParameterValue("userPassword")).append("&").append("SIGDATA").append("=1").toString();
        cf.setUri(uri);
        super.configFactory(cf);
    }

}
