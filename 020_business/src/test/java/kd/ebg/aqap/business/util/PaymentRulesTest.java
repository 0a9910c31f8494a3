/*
 * Tests how identical payments in one batch are each paired with their own bank record, and how
 * amounts are totalled. Every payment starts in SUBMITTING, and clearContext removes the EBContext
 * after each test.
 */
package kd.ebg.aqap.business.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.ebg.aqap.business.payment.utils.PaymentAmountUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

public class PaymentRulesTest {

    private static PaymentInfo payment(String accNo, String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setIncomeAccNo(accNo);
        info.setIncomeAccName("Payee");
        info.setAmount(new BigDecimal(amount));
        info.setStatus(PaymentState.SUBMITTING.getId());
        return info;
    }

    private static PaymentInfo bankRecord(PaymentState state) {
        PaymentInfo record = payment("622", "10.00");
        record.setStatus(state.getId());
        return record;
    }

    @After
    public void clearContext() {
        EBContext.destroy();
    }

    @Test
    public void identicalPaymentsOfOneBatchTakeOneBankRecordEach() {
        EBContext.setContext(new EBContext());
        PaymentInfo first = payment("622", "10.00");
        PaymentInfo second = payment("622", "10.00");
        PaymentInfo other = payment("633", "10.00");
        List<PaymentInfo> batch = Arrays.asList(first, second, other);

        // The two false flags are passed the same here, in getKeyByPaymentInfo and in the handler
        // call, so all three build the same key.
        PayStatusMatchUtil.preBatchSameItemCheck(batch, false, false);
        Map<String, List<PaymentInfo>> bankData = new HashMap<>();
        // first and second share payee and amount, so both use this key. other, paid to 633, has a
        // key with no records.
        bankData.put(PayStatusMatchUtil.getKeyByPaymentInfo(first, false, false),
                Arrays.asList(bankRecord(PaymentState.SUCCESS), bankRecord(PaymentState.ERROR), bankRecord(PaymentState.FAIL)));
        ((Map<String, Object>) EBContext.getContext().getResult()).put(PayStatusMatchUtil.BANK_DATA_MAP, bankData);
        PayStatusMatchUtil.backBatchSameItemHandler(batch, false, false);

        // Records are taken in list order: first gets SUCCESS, the ERROR record is skipped and
        // second gets FAIL, while other keeps SUBMITTING.
        assertEquals(PaymentState.SUCCESS.getId(), first.getStatus().intValue());
        // the ERROR record is passed over
        assertEquals(PaymentState.FAIL.getId(), second.getStatus().intValue());
        assertEquals(PaymentState.SUBMITTING.getId(), other.getStatus().intValue());
        // After handling, the context's result is expected to be null.
        assertEquals(null, EBContext.getContext().getResult());
    }

    @Test
    public void totalsAddEveryAmount() {
        // A null list totals 0.00. BigDecimal.equals also compares scale, so 10.25 plus 20.25 must
        // come back as exactly 30.50.
        assertEquals(new BigDecimal("0.00"), PaymentAmountUtils.getTotalAmount(null));
        assertEquals(new BigDecimal("30.50"),
                PaymentAmountUtils.getTotalAmount(Arrays.asList(payment("1", "10.25"), payment("2", "20.25"))));
    }
}
