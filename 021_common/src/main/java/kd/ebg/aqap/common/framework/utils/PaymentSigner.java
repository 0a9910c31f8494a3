/*
 * Signs payment details and checks those signatures later. Each method builds one string by
 * joining nine fields of a PaymentInfo with no separators: the id, the payer and payee account
 * numbers and names, the amount, the actual amount, the batch sequence ID and the detail sequence
 * ID. PaySignature signs that string or verifies it. The signing methods store the result as
 * PaymentHash records through the repository. The one-argument validate finds the stored record by
 * detail sequence ID and checks it against a freshly built string. Field order, the null-amount
 * default and the lack of separators must stay the same in every method, or stored signatures will
 * stop verifying.
 */
package kd.ebg.aqap.common.framework.utils;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ebg.aqap.common.core.security.Signer;
import kd.ebg.aqap.common.model.PaymentHash;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentHashRepository;
import kd.ebg.aqap.common.security.utils.PaySignature;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;

import org.springframework.stereotype.Component;

@Component
public class PaymentSigner implements Signer<PaymentInfo> {
    EBGLogger log = EBGLogger.getInstance().getLogger(PaymentSigner.class);

    /**
     * Spring passes this in through the constructor. It holds the PaymentHash records that the
     * signing methods write and the lookups read.
     */
    private final PaymentHashRepository paymentHashRepository;

    public PaymentSigner(PaymentHashRepository paymentHashRepository) {
        this.paymentHashRepository = paymentHashRepository;
    }

    @Override
    public String sign(PaymentInfo toSignObj) {
        if (Objects.isNull(toSignObj))
            return "";
        BigDecimal actualAmount = toSignObj.getActualAmount();

        // A missing actual amount becomes 0.00 (setScale(2) raises 0.0 to two decimals), so it
        // adds "0.00" to the string. A null actual amount and a stored 0.00 therefore give the
        // same signature.
        if (actualAmount == null)
            actualAmount = BigDecimal.valueOf(0.00).setScale(2);
        StringBuilder sb = new StringBuilder();
        // StringBuilder adds a null field as the text "null". Because nothing separates the
        // fields, both values and their order decide the signature.
        sb.append(toSignObj.getId())
                .append(toSignObj.getAccNo())
                .append(toSignObj.getAccName())
                .append(toSignObj.getIncomeAccNo())
                .append(toSignObj.getIncomeAccName())
                .append(toSignObj.getAmount())
                .append(actualAmount)
                .append(toSignObj.getBatchSeqID())
                .append(toSignObj.getDetailSeqID());
        return PaySignature.getInstance().sign(sb.toString());
    }

    /**
     * 签名并保存签名值到指定数据库
     *
     * @param toSignObj 需要签名的对象
     * @return 签名
     */
    @Override
    public String signAndSave(PaymentInfo toSignObj) {
        // Each record links the signature to the payment id, its detail and bank detail sequence
        // IDs, the current time and the customer ID from the request context.
        String dataHash = sign(toSignObj);
        PaymentHash paymentHash = new PaymentHash();
        paymentHash.setId(toSignObj.getId());
        paymentHash.setDetailSeqID(toSignObj.getDetailSeqID());
        paymentHash.setBankDetailSeqID(toSignObj.getBankDetailSeqID());
        paymentHash.setDataHash(dataHash);
        paymentHash.setCreateTime(LocalDateTime.now());
        paymentHash.setCustomID(EBContext.getContext().getCustomID());
        paymentHashRepository.save(paymentHash);
        return dataHash;
    }

    @Override
    public void signAndInsert(List<PaymentInfo> paymentInfoList) {
        // Unlike signAndSave, this builds every record first and writes them all in one insert
        // call. Each record still gets its own timestamp.
        List<PaymentHash> paymentHashList = new ArrayList<>(16);
        for (PaymentInfo paymentInfo : paymentInfoList) {
            String dataHash = sign(paymentInfo);
            PaymentHash paymentHash = new PaymentHash();
            paymentHash.setId(paymentInfo.getId());
            paymentHash.setDetailSeqID(paymentInfo.getDetailSeqID());
            paymentHash.setBankDetailSeqID(paymentInfo.getBankDetailSeqID());
            paymentHash.setDataHash(dataHash);
            paymentHash.setCreateTime(LocalDateTime.now());
            paymentHash.setCustomID(EBContext.getContext().getCustomID());
            paymentHashList.add(paymentHash);
        }
        paymentHashRepository.insert(paymentHashList);
        log.info("付款签名插入完成");
    }

    @Override
    public boolean validate(PaymentInfo toValidateObj) {
        // Returns false when the payment is null or no record is stored under its detail sequence
        // ID.
        PaymentHash hash = getHash(toValidateObj);
        if (Objects.isNull(hash))
            return false;
        StringBuilder sb = new StringBuilder();

        BigDecimal actualAmount = toValidateObj.getActualAmount();
        if (actualAmount == null)
            actualAmount = BigDecimal.valueOf(0.00).setScale(2);

        sb.append(toValidateObj.getId())
                .append(toValidateObj.getAccNo())
                .append(toValidateObj.getAccName())
                .append(toValidateObj.getIncomeAccNo())
                .append(toValidateObj.getIncomeAccName())
                .append(toValidateObj.getAmount())
                .append(actualAmount)
                .append(toValidateObj.getBatchSeqID())
                .append(toValidateObj.getDetailSeqID());
        // Builds the same string as sign and checks it against the stored signature. A change to
        // any of the nine fields, or to the actual amount's scale, makes this fail.
        return PaySignature.getInstance().verify(hash.getDataHash(), sb.toString());
    }

    private PaymentHash getHash(PaymentInfo toValidateObj) {
        if (Objects.isNull(toValidateObj))
            return null;
        String detailSeqID = toValidateObj.getDetailSeqID();
        PaymentHash hash = paymentHashRepository.findByDetailSeqID(detailSeqID);
        return hash;
    }

    @Override
    public boolean validateStrict(PaymentInfo toValidateObj) {
        // Returns false for every input.
        return false;
    }

    /**
     * 验证签名
     *
     * @param toValidateObj 待验证的对象
     * @param hash          签名
     * @return 验签结果
     */
    public boolean validate(PaymentInfo toValidateObj, String hash) {
        // A null or empty signature is rejected before the string is built, so verify never sees
        // it.
        if (hash == null || hash.length() == 0)
            return false;
        StringBuilder sb = new StringBuilder();
        BigDecimal actualAmount = toValidateObj.getActualAmount();
        if (actualAmount == null)
            actualAmount = BigDecimal.valueOf(0.00).setScale(2);
        sb.append(toValidateObj.getId())
                .append(toValidateObj.getAccNo())
                .append(toValidateObj.getAccName())
                .append(toValidateObj.getIncomeAccNo())
                .append(toValidateObj.getIncomeAccName())
                .append(toValidateObj.getAmount())
                .append(actualAmount)
                .append(toValidateObj.getBatchSeqID())
                .append(toValidateObj.getDetailSeqID());
        return PaySignature.getInstance().verify(hash, sb.toString());
    }

    /**
     * 获取付款明细签名信息
     *
     * @param paymentInfos 付款明细
     * @return 付款签名Map
     */
    public Map<String, String> getPaymentHash(List<PaymentInfo> paymentInfos) {
        // Collects every detail sequence ID, keeping duplicates, and queries the repository with
        // them. Whatever map the repository returns is copied into the result.
        Map<String, String> result = new HashMap<>(16);
        List<String> detailSeqIDList = new ArrayList<>(16);
        for (PaymentInfo paymentInfo : paymentInfos) {
            detailSeqIDList.add(paymentInfo.getDetailSeqID());
        }
        // With an empty input list the repository is not queried and an empty map comes back.
        if (detailSeqIDList != null && detailSeqIDList.size() > 0)
        {
            result.putAll(paymentHashRepository.findByDetailSeqIDList(detailSeqIDList));
        }
        return result;
    }
}
