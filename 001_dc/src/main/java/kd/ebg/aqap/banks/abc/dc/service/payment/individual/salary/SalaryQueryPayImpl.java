/*
 * Queries the bank for the results of batch salary payments, one payment at a time. For each
 * PaymentInfo in the request, queryPay sends a CQRT01 query built from the prefix of the payment's
 * bank detail sequence id. SalaryParser finds the matching result record and returns its sequence
 * number, and queryPay then sends a CQLT19 query with that number to get the per-account outcome.
 * Both steps write status fields directly onto the PaymentInfo. Any exception from either step is
 * caught per payment, so the remaining payments are still queried.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.individual.salary;

import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

/**
 * 批量代付支付查询
 *
 */
public class SalaryQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }
    /**
     * 开发者
     */
    @Override
    public String getDeveloper() {
        return "ebg developer";
    }

    /**
     * 业务编码
     */
    @Override
    public String getBizCode() {
        // Names the two bank transactions this class sends, CQRT01 first and then CQLT19.
        return "CQRT01,CQLT19";
    }

    /**
     * 业务描述
     */
    @Override
    public String getBizDesc() {
        return "";
    }

    /**
     * 批量查询的个数
     */
    @Override
    public int getBatchSize() {
        return 100;
    }

    /**
     * 调用银行查询接口,支持一笔或多笔同时查询
     *
     * @param request BankPayRequest类型的对象
     * @return EBBankPayResponse类型的对象
     */
    @Override
    public EBBankPayResponse queryPay(BankPayRequest request) {
        String bizSeqId = request.getHeader().getBizSeqID();
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // Each payment is queried on its own with up to two bank round trips, so a request of n
        // payments costs up to 2n exchanges.
        for (int i = 0; i < paymentInfos.length; i++) {
            // Failures are contained per payment. Any exception, including a missing record or a
            // bad reply, leaves this payment UNKNOWN with the exception text as its message, and
            // the loop moves on.
            try {
                String icsSequence = querySalaryTranResult_CQRT01(paymentInfos[i], bizSeqId);
                // The CQLT19 detail query runs only when CQRT01 returned a sequence number;
                // otherwise the status set by the first step stands.
                if (null != icsSequence) {
                    queryMidBizDetailResult_CQLT19(paymentInfos[i], icsSequence, bizSeqId);
                }
            } catch (Exception e) {
                // status msg中记录失败原因
                paymentInfos[i].setStatusMsg(e.getMessage());
                paymentInfos[i].setStatus(PaymentState.UNKNOWN.getId());
                paymentInfos[i].setStatusName(PaymentState.UNKNOWN.getEnName());
            }
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    /**
     * 查询代收代付交易结果[CQRT01]
     *
     * @param paymentInfo 支付信息
     */
    private String querySalaryTranResult_CQRT01(PaymentInfo paymentInfo, String bizSeqId) {
        try {
            String packageId = paymentInfo.getBankDetailSeqId();
            // The query date is the part of the bank detail sequence id before the first
            // underscore, so "A_5" gives "A". An id with no '_' makes indexOf return -1, and
            // substring then throws; the outer catch wraps that exception.
            String date = packageId.substring(0, packageId.indexOf('_'));
            String queryMsg = null;
            try {
                SalaryPacker salaryPacker = new SalaryPacker();
                queryMsg = salaryPacker.createSalaryTranResultRequest_CQRT01(date);
            } catch (Exception e) {
                // Packing errors are rethrown with their own message, which tells them apart from
                // send or parse errors.
                throw EBExceiptionUtil.serviceException(ResManager.
                        loadKDString("构造查询代收代付交易结果请求报文异常。",
                                "SalaryQueryPayImpl_13",
                                "ebg-aqap-banks-abc-dc"), e);
            }
            String recvMsg = SalaryHelper.sendAndRecvMessage(queryMsg);
            SalaryParser salaryParser = new SalaryParser();
            return salaryParser.parseSalaryTranResultRsp(paymentInfo, recvMsg, bizSeqId);
        } catch (Exception e) {
            // Everything, including the parser's own service exceptions, is wrapped again here and
            // then caught by queryPay.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 查询中间业务明细处理结果[CQLT19]
     *
     * @param paymentInfo 支付信息
     * @param icsSequence 对应的代付流水号
     */
    private void queryMidBizDetailResult_CQLT19(PaymentInfo paymentInfo, String icsSequence, String bizSeqId) {
        try {
            String queryMsg = null;
            try {
                SalaryPacker salaryPacker = new SalaryPacker();
                // The sequence number returned by CQRT01 is the only input to the CQLT19 request.
                queryMsg = salaryPacker.createMidBizDetailResultRequest_CQLT19(icsSequence);
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(ResManager.
                        loadKDString("构造查询中间业务明细处理结果请求报文异常。", "SalaryQueryPayImpl_14",
                                "ebg-aqap-banks-abc-dc"), e);
            }
            String recvMsg = SalaryHelper.sendAndRecvMessage(queryMsg);
            SalaryParser salaryParser = new SalaryParser();
            salaryParser.parseMidBizDetailResultRsp(paymentInfo, recvMsg, bizSeqId);
        } catch (Exception e) {
            // Wrapped like the CQRT01 step, so any send, parse or status-mapping error reaches the
            // per-payment catch in queryPay.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 报文打包
     *
     * @param request 付款请求对象
     */
    @Override
    public String pack(BankPayRequest request) {
        return null;
    }

    /**
     * 报文解析
     *
     * @param request     付款请求对象
     * @param responseStr 接收方返回的报文
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        return null;
    }
}
