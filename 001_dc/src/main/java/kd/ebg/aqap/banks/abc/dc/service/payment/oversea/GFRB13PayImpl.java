/*
 * Packs a single cross-border RMB outward remittance into the bank's XML request under business
 * code GFRB13, and reads the bank's reply through PayParser. pack takes only the first PaymentInfo
 * of the request and builds a root element from the business code and the payment's bank detail
 * sequence id. It then adds the amount, a Cmp block with the debit side and payee account, and a
 * biz block with the remittance and declaration fields, before serialising the tree. Several biz
 * fields go through ABC_DC_Packer.checkNotNull with a localized message naming the field. Status
 * after submission is followed through GQLT16QueryPayImpl, named by defaultQueryClass.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.oversea;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 海外汇款付款类
 * 业务类型：跨境人民币汇出汇款
 */
public class GFRB13PayImpl extends AbstractPayImpl implements IPay {
    /**
     * pack reads only index 0 of the payment list, so with a larger batch the later payments would
     * not be sent.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * Status of a submitted GFRB13 remittance is polled with the GQLT16 query.
     */
    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return GQLT16QueryPayImpl.class;
    }


    @Override
    public String pack(BankPayRequest paymentRequest) {
        List<PaymentInfo> payments = paymentRequest.getPaymentInfos();
        PaymentInfo payment = payments.get(0);

        //构造完整的根节点
        Element root = ABC_DC_Packer.createABCRoot4New(getBizCode(), payment.getBankDetailSeqId());
        // When the bank business config turns this on, the payment's KD flag id is derived from
        // its bank detail sequence id before any field below is read.
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            PaymentUtil.setKdFlagIDByBankDetailSeqID(payment);
        }
        //交易金额, 两位小数,
        String amout = payment.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        JDomUtils.addChild(root, "Amt", amout);
        //构造Cmp
        Element cmp = JDomUtils.addChild(root, "Cmp");
        // Debit side: the area code taken from the payment (called with false), the payer account
        // as normalised by AcntNumberHelper.fixAccNoTo15Or19, and the payment currency.
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByPaymentInfo(payment, false));
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(payment.getAccNo()));
        JDomUtils.addChild(cmp, "DbCur", payment.getCurrency());
        //收款人账号
        JDomUtils.addChild(cmp, "CrAccNo", payment.getIncomeAccNo());
        //biz部分
        Element biz = JDomUtils.addChild(root, "biz");
        //charges_details
        String feeMode = "O";
        // Payer fee type "02" maps to B and "03" to S; any other value, including null, keeps the
        // default O, so "03" gives charges_details S.
        if ("02".equalsIgnoreCase(payment.getPayerFeeType())) {
            feeMode = "B";
        } else if ("03".equalsIgnoreCase(payment.getPayerFeeType())) {
            feeMode = "S";
        }

        JDomUtils.addChild(biz, "charges_details", feeMode);
        //cips_rcveraccbkno
        JDomUtils.addChild(biz, "cips_rcveraccbkno", ABC_DC_Packer.checkNotNull(payment.getIncomeSwiftCode(),
                ResManager.loadKDString("收款方swift code不能为空","GFRB10PayImpl_1",
                        "ebg-aqap-banks-abc-dc")));
        //cips_rcveraccbknm
        JDomUtils.addChild(biz, "cips_rcveraccbknm", payment.getIncomeBankName());
        //cps2_recv_name
        JDomUtils.addChild(biz, "cps2_recv_name", payment.getIncomeAccName());
        //cps2_recv_addr
        JDomUtils.addChild(biz, "cps2_recv_addr", payment.getIncomeAddress());
        //cps2_ps_info
        JDomUtils.addChild(biz, "cps2_ps_info", payment.getExplanation());
        //cps2_pay_name
        JDomUtils.addChild(biz, "cps2_pay_name", payment.getAccName());
        //country
        CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfoByName(payment.getIncomeCountry());
        // The income country is looked up by name first, and only if that finds nothing is the
        // same value tried as a code; the eChart3 value of the result goes into country.
        if (code == null) {
            //按名称找不到时，再按代码取一次
            code = ISOCountryUtils.getInstance().getCountryInfo(payment.getIncomeCountry());
        }
        JDomUtils.addChild(biz, "country", code.geteChart3());

        String pay_type = "O";
        // Per the inline notes, pay property "1" (corporate) gives P, "0" (private) gives A and
        // "2" (same name) gives R; anything else, including null, stays O.
        if ("1".equalsIgnoreCase(payment.getPayProperty())) {
            //对公
            pay_type = "P";
        } else if ("0".equalsIgnoreCase(payment.getPayProperty())) {
            //对私
            pay_type = "A";
        } else if ("2".equalsIgnoreCase(payment.getPayProperty())) {
            //同名
            pay_type = "R";
        }
        JDomUtils.addChild(biz, "pay_type", pay_type);
        //pay_attr
        JDomUtils.addChild(biz, "pay_attr", ABC_DC_Packer.checkNotNull(payment.getPayAttribute(),
                ResManager.loadKDString("申报业务类型不能为空","GFRB10PayImpl_3",
                        "ebg-aqap-banks-abc-dc")));
        //tx_code1
        JDomUtils.addChild(biz, "tx_code1", ABC_DC_Packer.checkNotNull(payment.getTxCode(),
                ResManager.loadKDString("交易编码不能为空","GFRB13PayImpl_1",
                        "ebg-aqap-banks-abc-dc")));

        //tc_amt1
        JDomUtils.addChild(biz, "tc_amt1", payment.getTxAmount());
        //tx_rem1
        JDomUtils.addChild(biz, "tx_rem1", payment.getTxPostscript());
        //is_ref
        JDomUtils.addChild(biz, "is_ref", payment.isBondGoodsFlag() ? "Y" : "N");
        //crt_user
        JDomUtils.addChild(biz, "crt_user", ABC_DC_Packer.checkNotNull(payment.getApplyName(),
                ResManager.loadKDString("申请人姓名不能为空","GFRB10PayImpl_4",
                        "ebg-aqap-banks-abc-dc")));
        //inp_telc
        JDomUtils.addChild(biz, "inp_telc", ABC_DC_Packer.checkNotNull(payment.getApplyPhone(),
                ResManager.loadKDString("申请人电话不能为空","GFRB10PayImpl_5",
                        "ebg-aqap-banks-abc-dc")));
        //contr_no
        JDomUtils.addChild(biz, "contr_no", ABC_DC_Packer.checkNotNull(payment.getContractNo(),
                ResManager.loadKDString("合同号不能为空","GFRB13PayImpl_2",
                        "ebg-aqap-banks-abc-dc")));

        //invoi_no
        JDomUtils.addChild(biz, "invoi_no", ABC_DC_Packer.checkNotNull(payment.getInvoiceNo(),
                ResManager.loadKDString("发票号不能为空","GFRB13PayImpl_3",
                        "ebg-aqap-banks-abc-dc")));


        // The completed root, with Amt, Cmp and biz added in that order, is converted to the bank
        // message string by ABC_DC_Packer.
        return ABC_DC_Packer.covert2ABCMessage(root);
    }


    @Override
    public EBBankPayResponse parse(BankPayRequest paymentRequest, String responseStr) {
        List<PaymentInfo> payments = paymentRequest.getPaymentInfos();
        // PayParser sets the state, and on acceptance the bank reference, on every payment in the
        // list; the same list is wrapped in the response.
        PayParser.parse(payments, responseStr);
        return new EBBankPayResponse(payments);
    }

    @Override
    public String getDeveloper() {
        return null;
    }


    @Override
    public String getBizCode() {
        return "GFRB13";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨境人民币汇出汇款","GFRB13PayImpl_0",
                "ebg-aqap-banks-abc-dc");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

}
