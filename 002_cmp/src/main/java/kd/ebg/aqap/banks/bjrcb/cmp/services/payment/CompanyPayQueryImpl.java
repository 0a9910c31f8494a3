/*
 * Queries the status of payments made through CompanyPayImpl, which names this class as its
 * default query. It follows the same pattern: the batch size is 1, every PaymentInfo is accepted,
 * and pack and parse convert the request's payment list to an array for QueryPayPacker and
 * QueryPayParser.
 */
package kd.ebg.aqap.banks.bjrcb.cmp.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bjrcb.cmp.utils.Utils;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class CompanyPayQueryImpl extends AbstractQueryPayImpl implements IQueryPay {
    /** 打包类 */
    QueryPayPacker queryPayPacker = new QueryPayPacker();
    /** 解析类 */
    QueryPayParser queryPayParser = new QueryPayParser();

    @Override
    public int getBatchSize() {
        // Each status query covers exactly one payment, matching the batch size of the payment
        // plugin.
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "200205";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("付款状态查询", "CompanyPayQueryImpl_0",
                "ebg-aqap-banks-bjrcb-cmp", new Object[0]);
    }

    /**
     * 数据流转时用于校验，返回false时当前付款信息将不被本插件处理
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    /**
     * 组装请求数据包，即调用打包类的打包方法
     */
    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // The packer receives the payments in list order, and parse below passes the same order.
        return queryPayPacker.packQueryPay(Utils.<PaymentInfo>listToArray(bankPayRequest.getPaymentInfos()));
    }

    /**
     * 解析返回数据包，即调用解析类的解析方法
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        return queryPayParser.parseQueryPay(Utils.<PaymentInfo>listToArray(bankPayRequest.getPaymentInfos()),
                responseStr);
    }
}
