/*
 * Builds the outgoing messages for one batch payment. packUploadFile turns the payment array into
 * the batch file text in the layout chosen by the trans code, and packBatchPayString builds the
 * XML request that names that file and carries the batch total and payer details. The IBAF04,
 * IBBF23, IBBF01 and IBBF02 layouts write one line per payment, with every field followed by
 * "|_|". CFRT03 instead pads each field to a fixed byte width. The IBBF01 and IBBF02 packers also
 * change their input: they copy each payment's detail sequence id into its BANK_BATCH_SEQ_ID
 * system field.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.batch;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFieldConstants;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BatchPayPacker {
    static EBGLogger log = EBGLogger.getInstance().getLogger(BatchPayPacker.class);

    /**
     * The batch sequence id, payer account, area code and currency are read from infos[0] only, so
     * an empty array throws ArrayIndexOutOfBoundsException, and every payment is sent under the
     * first one's payer account and currency.
     */
    public static String packBatchPayString(PaymentInfo[] infos, String transCode,String fileName) {
        Element Root = ABC_DC_Packer.createABCRoot4New(transCode);
        JDomUtils.addChild(Root, "ReqSeqNo", infos[0].getBankBatchSeqId());
        String acntNo = infos[0].getAccNo();
        // Amt is the sum of all amounts rounded to two places by getTotalAmount, and SumNum below
        // is the array length, so both cover every element of infos.
        JDomUtils.addChild(Root, "Amt",getTotalAmount(infos));
        JDomUtils.addChild(Root,"FileFlag","1");
        Element Cmp = JDomUtils.addChild(Root, "Cmp");
        JDomUtils.addChild(Cmp, "SumNum", infos.length + "");
        JDomUtils.addChild(Cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(acntNo));
        JDomUtils.addChild(Cmp, "DbProv", AcntNumberHelper.getAreaCodeByPaymentInfo(infos[0], false));
        JDomUtils.addChild(Cmp, "DbCur", infos[0].getCurrency());
        JDomUtils.addChild(Cmp, "BatchFileName", fileName);
        Element corp = JDomUtils.addChild(Root, "Corp");
        // NVoucherType and NFAccNo are looked up per payer account in BankBusinessConfig, so they
        // follow the payer account taken from infos[0].
        JDomUtils.addChild(corp, "NVoucherType", BankBusinessConfig.getNVoucherType(acntNo));
        JDomUtils.addChild(corp,"NFAccNo",BankBusinessConfig.getNFAccNo(acntNo));
        return ABC_DC_Packer.covert2ABCMessage(Root);
    }


    public static String packUploadFile(PaymentInfo[] infos,String transCode) {
        // Trans codes are matched ignoring case, so "ibbf01" selects the IBBF01 layout. Any other
        // code throws a service exception whose localized message contains the code.
        if("IBBF02".equalsIgnoreCase(transCode))
            return packIBBF02UploadFile(infos);
        else if("IBBF01".equalsIgnoreCase(transCode))
            return packIBBF01UploadFile(infos);
        else if("CFRT03".equalsIgnoreCase(transCode))
            return packCFRT03UploadFile(infos);
        else if ("IBBF23".equalsIgnoreCase(transCode))
            return packIBBF23UploadFile(infos);
        else if ("IBAF04".equalsIgnoreCase(transCode))
            return packIBAF04UploadFile(infos);
        else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("无法生产对应类型%1$s的文件格式。","BatchPayPacker_2","ebg-aqap-banks-abc-dc",new Object[0]),transCode));
        }
    }

    /**
     * IBAF04 上送文件内容
     */
    private static String packIBAF04UploadFile(PaymentInfo[] infos) {
        // Each line holds 13 fields in this order: detail sequence id, payee name, payee account,
        // currency, empty province code, amount, explanation, the fixed status "02", two "0" fees
        // and three empty fields. Each field, including the last, is followed by the separator, so
        // a line ends in "|_|\n".
        StringBuilder sb = new StringBuilder();
        String split = "|_|";

        for (PaymentInfo info : infos){
            sb.append(info.getBankDetailSeqId()).append(split);                                 // 交易代码
            sb.append(info.getIncomeAccName()).append(split);                                   // 账户户名
            String incomeAccNo = info.getIncomeAccNo();
            // The area code is prefixed only for same-bank payees whose account has exactly 15
            // characters, so the account becomes the area code followed by the 15 characters. Any
            // exception from the lookup is logged, and the bare number is written.
            if (info.is2SameBank() && incomeAccNo != null && incomeAccNo.length() == 15) {
                try {
                    String areaCodeByPaymentInfo = AcntNumberHelper.getAreaCodeByPaymentInfo(info, true);
                    incomeAccNo = areaCodeByPaymentInfo + incomeAccNo;
                } catch (Exception e) {
                    log.info("获取地区码失败:{}", info.getIncomeAccNo());
                }

            }
            sb.append(incomeAccNo).append(split);                                   // 账号
            sb.append(info.getCurrency()).append(split);                               // 币种
            sb.append("").append(split);                                     // 账户省码
            // The amount is written with BigDecimal.toString and is not rescaled, unlike the
            // two-place rounding in CFRT03 and in getTotalAmount.
            sb.append(info.getAmount().toString()).append(split);                               // 金额
            String explanation = info.getExplanation();
            // CR and LF are removed so that one payment stays on one line of the file. A null
            // explanation passes this check and is appended as the text "null".
            if (!StringUtils.isEmpty(explanation)){
                explanation = explanation.replaceAll("\r|\n", "");
            }
            sb.append(explanation).append(split);                               // 摘要
            sb.append("02").append(split);                                          // 交易状态
            sb.append("0").append(split);                                           // 个人手续费
            sb.append("0").append(split);                                           // 企业手续费
            sb.append("").append(split);                                            // 附言
            sb.append("").append(split);                                            // 退单原因
            sb.append("").append(split);                                            // 回单编号

            sb.append("\n");
        }

        return sb.toString();
    }

    private static String packIBBF23UploadFile(PaymentInfo[] infos) {
        // Each line holds 9 fields: detail sequence id, payee account (with an area prefix as in
        // IBAF04), payee name, currency, amount, explanation, the urgent flag, the payee bank name
        // and the CNAPS code. Each field is followed by the separator.
        StringBuilder sb = new StringBuilder();
        String split = BatchPayConstants.SEPERATOR;

        for (PaymentInfo info : infos) {
            sb.append(info.getBankDetailSeqId()).append(split); // 交易代码
            String incomeAccNo = info.getIncomeAccNo();
            if (info.is2SameBank() && incomeAccNo != null && incomeAccNo.length() == 15) {
                try {
                    String areaCodeByPaymentInfo = AcntNumberHelper.getAreaCodeByPaymentInfo(info, true);
                    incomeAccNo = areaCodeByPaymentInfo + incomeAccNo;
                } catch (Exception e) {
                    log.info("获取地区码失败:{}", info.getIncomeAccNo());
                }

            }
            sb.append(incomeAccNo).append(split); // 账号
            sb.append(info.getIncomeAccName()).append(split); // 账户名称
            sb.append(info.getCurrency()).append(split); // 币种，预留字段
            sb.append(info.getAmount().toString()).append(split); //金额
            String explanation = info.getExplanation();
            if (!StringUtils.isEmpty(explanation)){
                explanation = explanation.replaceAll("\r|\n", "");
            }
            sb.append(explanation).append(split); // 摘要
            sb.append(info.is2Urgent() ? "1" : "0").append(split); // 加急标识，0不加急，1加急
            sb.append(info.getIncomeBankName()).append(split);   // 收款行名称
            sb.append(info.getIncomeCnaps()).append(split); //收款行联行号
            sb.append("\n");
        }

        return sb.toString();
    }

    /*
     * 非公交易文件格式
     * */
    public static String packCFRT03UploadFile(PaymentInfo[] infos) {
        // There is no separator here. Each line holds the payee name in 60 bytes, the account in
        // 30, the amount in 18 and the detail sequence id in 30, measured in the request charset.
        // getFixedString only pads, so a value at or over its width is kept whole and later
        // columns shift.
        StringBuilder sb = new StringBuilder();
        String charSet = RequestContextUtils.getCharset();
        for(int i = 0; i < infos.length; i++){
            sb.append(getFixedString(60, infos[i].getIncomeAccName(), charSet));   // 账户名
            sb.append(getFixedString(30, infos[i].getIncomeAccNo(), charSet));   // 帐号
            // The amount is rounded half-up to two places before it is padded, so 12.345 becomes
            // "12.35" followed by 13 spaces.
            sb.append(getFixedString(18, infos[i].getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString(), charSet));   // 金额
            sb.append(getFixedString(30, infos[i].getBankDetailSeqId(), charSet));  //交易代码
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Encodes srcString in charSet. If the string already has at least length bytes, it comes back
     * unchanged. Otherwise its bytes are copied and space bytes are added up to length, so "AB"
     * with length 5 gives "AB   ". Because the width counts bytes, a multibyte name yields fewer
     * than length characters. An unsupported charset returns null, and a null srcString throws
     * NullPointerException.
     */
    public static String getFixedString(int length, String srcString, String charSet){
        byte[] result = new byte[length];
        String target = "";
        int strLenth = 0;
        try {
            strLenth = srcString.getBytes(charSet).length;
            if(strLenth >= length){
                result = srcString.getBytes(charSet);
            } else{
                //若为全中文，终止循环后占位空格数可能为单数/2的占位方式
                //若为英文数字和中文夹杂，如果不是数组长度大小的倍数，则会出现乱码
                int index = 0;
                byte[] strBytes = srcString.getBytes(charSet);
                // This copies one byte at a time, so it copies all strLenth bytes, and index ends
                // equal to strLenth. The padding loop below then starts right after the text.
                for (int i = 0; i < strLenth; i++){
                    System.arraycopy(strBytes, i, result, i, 1);
                    index ++;
                }
                for(int j = index; j < length; j++){
                    result[j] = ' ';
                }
            }
            // Whole bytes are copied and only ASCII spaces are added, so decoding gives back the
            // original text followed by the padding.
            target = new String(result, charSet);
        } catch (UnsupportedEncodingException e1) {
            return null;
        }
        return target;
    }

    public static String packIBBF02UploadFile(PaymentInfo[] infos) {
        StringBuilder sb = new StringBuilder();
        String split = BatchPayConstants.SEPERATOR;
        // Each line holds 11 fields: detail sequence id, payer account, an empty field, payer
        // account name, payee account, an empty field, payee name, currency, amount, explanation
        // and the literal '1'. Each field is followed by the separator.
        for (PaymentInfo yl : infos) {
            sb.append(yl.getBankDetailSeqId()).append(split); //交易代码
            sb.append(yl.getAccNo()).append(split); //付款人账号
            sb.append("").append(split); //付款人名称
            sb.append(yl.getAccName()).append(split); //付款人开户行代码
            String incomeAccNo = yl.getIncomeAccNo();
            // Unlike IBAF04 and IBBF23, this checks getSameBank and catches only
            // EBServiceException, so any other exception from the area-code lookup leaves the
            // method.
            if (yl.getSameBank() && incomeAccNo != null && incomeAccNo.length() == 15) {
                try {
                    String areaCodeByPaymentInfo = AcntNumberHelper.getAreaCodeByPaymentInfo(yl, true);
                    incomeAccNo = areaCodeByPaymentInfo + incomeAccNo;
                } catch (EBServiceException e) {
                    log.info("获取地区码失败:{}", yl.getIncomeAccNo());
                }

            }
            sb.append(incomeAccNo).append(split); //收款人账号
            sb.append("").append(split); //收款人开户行代码
            sb.append(yl.getIncomeAccName()).append(split); //收款人名称
            sb.append(yl.getCurrency()).append(split); //币种
            sb.append(yl.getAmount()).append(split); //金额
            sb.append(yl.getExplanation()).append(split); //用途摘要
            sb.append('1').append(split);
            sb.append('\n');
            // This writes into the caller's PaymentInfo, so after packing, each payment's
            // BANK_BATCH_SEQ_ID system field equals its detail sequence id.
            PaymentInfoSysFiled.set(yl, PaymentInfoSysFieldConstants.BANK_BATCH_SEQ_ID,yl.getBankDetailSeqId());
        }
        return sb.toString();
    }

    public static String packIBBF01UploadFile(PaymentInfo[] infos) {
        StringBuilder sb = new StringBuilder();
        String split = BatchPayConstants.SEPERATOR;
        // Each line holds 12 fields: the 11 IBBF02 fields minus the payee bank code and the
        // trailing '1', plus the urgent flag, the payee bank name and the CNAPS code.
        for (PaymentInfo yl : infos) {
            sb.append(yl.getBankDetailSeqId()).append(split); //交易代码
            sb.append(yl.getAccNo()).append(split); //付款人账号
            sb.append("").append(split); //付款人名称
            sb.append(yl.getAccName()).append(split); //付款人开户行代码  或  开户账户名称
            String incomeAccNo = yl.getIncomeAccNo();
            if (yl.getSameBank() && incomeAccNo != null && incomeAccNo.length() == 15) {
                try {
                    String areaCodeByPaymentInfo = AcntNumberHelper.getAreaCodeByPaymentInfo(yl, true);
                    incomeAccNo = areaCodeByPaymentInfo + incomeAccNo;
                } catch (EBServiceException e) {
                    log.info("获取地区码失败:{}",yl.getIncomeAccNo());
                }

            }
            sb.append(incomeAccNo).append(split); //收款人账号
            sb.append(yl.getIncomeAccName()).append(split); //收款人名称
            sb.append(yl.getCurrency()).append(split); //币种
            sb.append(yl.getAmount()).append(split); //金额
            sb.append(yl.getExplanation()).append(split); //用途摘要
            sb.append(yl.getUrgent() ? "1" : "0").append(split); // 是否加急
            sb.append(yl.getIncomeBankName()).append(split); // 收款行名称
            sb.append(yl.getIncomeCnaps()).append(split); // 联行号

            sb.append('\n');
            // This has the same side effect on the caller's payments as in packIBBF02UploadFile.
            PaymentInfoSysFiled.set(yl, PaymentInfoSysFieldConstants.BANK_BATCH_SEQ_ID,yl.getBankDetailSeqId());
        }
        return sb.toString();
    }

    /**
     * The sum starts at 0.00, and rounding happens once at the end, so amounts 1.005 and 2 total
     * 3.005 and give "3.01". An empty array gives "0.00", and a null amount throws
     * NullPointerException from add.
     */
    public static String getTotalAmount(PaymentInfo[] paymentInfos) {
        BigDecimal result = new BigDecimal("0.00");
        for (PaymentInfo info : paymentInfos) {
            result = result.add(info.getAmount());
        }
        return result.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }


}
