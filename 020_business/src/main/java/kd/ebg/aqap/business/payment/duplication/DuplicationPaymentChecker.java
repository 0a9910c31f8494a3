/*
 * Decides whether a batch of payments repeats payments already stored today for the same paying
 * account. checkPaymentDuplication picks the domestic or foreign switch from the bank version,
 * runs getDuplicationCheckResult, and either throws when the batch must roll back as a whole or
 * stores the result on the InvalidPaymentResult. The check builds a key from paying account,
 * receiving account, currency, amount and summary, loads today's stored payments with bank status
 * "1" into a key-to-batch map, and looks up each payment above the configured amount. One shared
 * instance is used, and it holds no per-call state.
 */
package kd.ebg.aqap.business.payment.duplication;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.business.payment.exception.InvalidPaymentResult;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Description: 防重复付款校验
 */
public class DuplicationPaymentChecker {

    static EBGLogger logger = EBGLogger.getInstance().getLogger(DuplicationPaymentChecker.class);

    private static DuplicationPaymentChecker instance = new DuplicationPaymentChecker();

    public static DuplicationPaymentChecker getInstance() {
        return instance;
    }

    /**
     * 获取付款信息集合的防重复检查结果，批量回滚时存在重复则抛出异常，否则记录到结果中
     *
     * @param paymentInfoList
     * @param paymentResult
     */

    public static void checkPaymentDuplication(List<PaymentInfo> paymentInfoList, InvalidPaymentResult paymentResult) {
        logger.info("业务要素防重检查");
        //获取并判断是否启用防重复校验
        String bankVersionID = paymentInfoList.get(0).getBankVersionID();
        // The list must be non-empty: the bank version is read from its first element, and get(0)
        // throws on an empty list.
        DuplicationPaymentResult duplicationPaymentResult = DuplicationPaymentChecker.getInstance().getDuplicationCheckResult(paymentInfoList, isForeignBank(bankVersionID));
        // Duplicates abort only when the batch rolls back as a whole; otherwise the result is
        // recorded whether or not it found any duplicates.
        if(duplicationPaymentResult.isHasDuplication() && paymentResult.isBatchRollBack()){
            throw EBExceiptionUtil.duplicateException(duplicationPaymentResult.toString());
        }else {
            paymentResult.addDuplicationPaymentResult(duplicationPaymentResult);
        }
    }

    // 判断是外资还是国内
    private static boolean isForeignBank(String bankVersionID) {
        return BankBundleManager.getInstance().isForeignBank(bankVersionID);
    }

    /**
     * Compares each payment above the configured check amount against today's payments from the same account whose back_bank_status
     * is "1"; accNo is read from the first payment and used for every key.
     */
    public DuplicationPaymentResult getDuplicationCheckResult(List<PaymentInfo> paymentInfoList, boolean isOverseaPay) {
        DuplicationPaymentResult duplicationPaymentResult = new DuplicationPaymentResult();
        String bankVersionID = paymentInfoList.get(0).getBankVersionID();
        String accNo = paymentInfoList.get(0).getAccNo();
        boolean isHasDuplication = false;
        // When the switch is off no query is made, and the result comes back empty with
        // hasDuplication false.
        if (isOpenDuplicationPayment(bankVersionID,isOverseaPay)) {
            //需要校验
            //获取当日的付款信息，封装为比对map集合
            Map<String, String> tempDuplicationCheckMap = getTodayUnFailPaymentResult(accNo);
            BigDecimal checkPayAmount = getCheckPayAmount(bankVersionID);

            for (PaymentInfo paymentInfo : paymentInfoList) {
                // Only amounts strictly above the threshold are checked: with a threshold of 1000,
                // a payment of 1000 is skipped and one of 1000.01 is compared.
                if (paymentInfo.getAmount().compareTo(checkPayAmount) <= 0) {
                    continue;
                }
                // The key uses the first payment's account for every entry, so it matches the
                // accNo that the stored-payment map was built with.
                String key = getDuplicationKey(accNo, paymentInfo);
                //如果和已存在的付款信息存在相同
                if (tempDuplicationCheckMap.containsKey(key)) {
                    // The map holds one batch id per key, so the message names a single earlier
                    // batch even when several stored payments share the key.
                    String existBatchSeqID = tempDuplicationCheckMap.get(key);
                    isHasDuplication = true;
                    duplicationPaymentResult.addDuplicationPayment(paymentInfo, existBatchSeqID);
                }
            }
        }else {
            logger.info("业务单据防重付款验证开关未启用，跳过检查");
        }
        if (isHasDuplication) {
            logger.info("业务单据防重付款验证开关启用，当前付款金额满足'防重复验证单据金额'条件，存在疑似重复的付款");
        } else {
            logger.info("业务单据防重付款验证开关启用，当前付款金额满足'防重复验证单据金额'条件，检查通过");
        }

        duplicationPaymentResult.setHasDuplication(isHasDuplication);
        return duplicationPaymentResult;
    }

    /**
     * The switch is read per bank version, from a different property for foreign and domestic
     * banks.
     */
    private boolean isOpenDuplicationPayment(String bankVersionID,boolean isForeignBank) {
        if(isForeignBank){
            logger.info("获取外资银行'业务单据防重付款验证开关");
            return BankPropertyConfig.isAntiDuplicationForeignPayment(bankVersionID);
        }else {
            logger.info("获取国内银行'业务单据防重付款验证开关");
            return BankPropertyConfig.isAntiDuplicationPayment(bankVersionID);
        }

    }
    //获取设置的'防重复验证单据金额'
    private BigDecimal getCheckPayAmount(String bankVersionID) {
        BigDecimal bigDecimal;
        String value = BankPropertyConfig.getAntiDuplicationPaymentAmount(bankVersionID);
        try {
            // The configured value must be a whole number; a value such as "1000.50", or a missing
            // one, fails Long.parseLong and the threshold falls back to 0, so every payment with a
            // positive amount is checked.
            bigDecimal = BigDecimal.valueOf(Long.parseLong(value));
        } catch (Exception e) {
            bigDecimal = BigDecimal.valueOf(0L);
            logger.error("获取防重复验证单据金额异常", e);
        }
        return bigDecimal;
    }

    //根据付款账号查询当日银行状态为1的付款信息
    private Map<String, String> getTodayUnFailPaymentResult(String accNo) {
        Map<String, String> paymentResult = new HashMap<>(16);
        QFilter filter = QFilter.of("acc_no=?", new Object[]{accNo});
        filter.and(QFilter.of("back_bank_status=?", new Object[]{"1"}));
        // The window runs from today's midnight up to, but not including, the next midnight, in
        // the JVM's default time zone.
        filter.and(QFilter.of("insert_time>=?", new Object[]{LocalDate.now().atStartOfDay()}));
        filter.and(QFilter.of("insert_time<?", new Object[]{LocalDate.now().plusDays(1L).atStartOfDay()}));

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                "aqap_bd_paymentinfo",
                "batch_seq_id,income_acc_no,currency,amount,explanation",
                filter.toArray());
        // A null or empty load leaves the map empty, so no payment can match.
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                String income_acc_no = dynamicObject.getString("income_acc_no");
                String currency = dynamicObject.getString("currency");
                BigDecimal amount = dynamicObject.getBigDecimal("amount");
                String explanation = dynamicObject.getString("explanation");
                String key = getDuplicationKey(accNo, income_acc_no, currency, amount, explanation);
                String batchSeqID = dynamicObject.getString("batch_seq_id");
                // putIfAbsent keeps the first loaded batch for a key, so later stored payments
                // with the same elements do not replace it.
                paymentResult.putIfAbsent(key, batchSeqID);
            }
        }
        return paymentResult;
    }

    //获取单据防重复比对key值
    private String getDuplicationKey(String accNo, String income_acc_no,
                                     String currency, BigDecimal amount, String explanation) {
        // Amounts are set to two decimals so that 100 and 100.00 compare equal; setScale without a
        // rounding mode throws ArithmeticException when nonzero digits lie beyond the second
        // decimal.
        StringBuilder sb = new StringBuilder();
        // Fields are joined with underscores, e.g. accounts 6222 and 6228, CNY, 100 and "rent"
        // give "6222_6228_CNY_100.00_rent"; a null text field appears as "null".
        sb.append(accNo).append('_')
                .append(income_acc_no).append('_')
                .append(currency).append('_')
                .append(amount.setScale(2)).append('_')
                .append(explanation);
        return sb.toString();
    }

    private String getDuplicationKey(String accNo, PaymentInfo paymentInfo) {
        // Builds the same key from an incoming payment so it can be matched against keys made from
        // stored rows.
        return getDuplicationKey(accNo, paymentInfo.getIncomeAccNo(), paymentInfo.getCurrency(), paymentInfo.getAmount(), paymentInfo.getExplanation());
    }
}
