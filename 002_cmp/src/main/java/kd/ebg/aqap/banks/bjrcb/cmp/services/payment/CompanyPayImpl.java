/*
 * Handles single payments for this bank. Every PaymentInfo is accepted and the batch size is 1.
 * pack converts the request's payment list to an array for PayPacker, parse passes the same array
 * and the response to PayParser, and CompanyPayQueryImpl is named as the default status-query
 * class.
 */
package kd.ebg.aqap.banks.bjrcb.cmp.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bjrcb.cmp.utils.Utils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class CompanyPayImpl extends AbstractPayImpl implements IPay {
    /** 打包类 */
    PayPacker payPacker = new PayPacker();
    /** 解析类 */
    PayParser payParser = new PayParser();

    /**
     * 获取批量,这里配置的是每批1条
     */
    @Override
    public int getBatchSize() {
        // One payment per batch matches PayPacker, which throws when given more than one payment.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyPayQueryImpl.class;
    }

    /**
     * 获取开发者名称
     */
    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * 获取银行交易码
     */
    @Override
    public String getBizCode() {
        // This business code equals PayPacker.trade_code, the code written into the payment
        // request head.
        return "300001";
    }

    /**
     * 获取银行交易码中文描述
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("付款交易", "CompanyPayImpl_0", "ebg-aqap-banks-bjrcb-cmp", new Object[0]);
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
        // The packer and parser are created once per plugin instance and reused for each call.
        return payPacker.packPay(Utils.<PaymentInfo>listToArray(bankPayRequest.getPaymentInfos()));
    }

    /**
     * 解析返回数据包，即调用解析类的解析方法
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String payResponseStr) {
        return payParser.parsePay(Utils.<PaymentInfo>listToArray(bankPayRequest.getPaymentInfos()),
                payResponseStr);
    }
}
