/*
 * Tests the duplicate-payment check against a store holding three earlier payments from account
 * 6222 to 6333 for 100 CNY. They are rent, sent today with bank status 1; fee, sent yesterday with
 * status 1; and tax, sent today with status 2. A property row turns anti_duplication_payment on
 * for TPAY under tenant T1. The flag given to InvalidPaymentResult decides the outcome: either the
 * whole batch is refused with EBDuplicateException, or the duplicates are marked and left out of
 * the valid list.
 */
package kd.ebg.aqap.business.payment.duplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import kd.bos.context.RequestContext;
import kd.bos.orm.store.MemoryStore;
import kd.ebg.aqap.business.payment.TestPayBank;
import kd.ebg.aqap.business.payment.exception.InvalidPaymentResult;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBDuplicateException;

public class DuplicationPaymentCheckerTest {

    private AnnotationConfigApplicationContext spring;

    @Before
    public void setUp() {
        RequestContext context = new RequestContext();
        // The tenant must match the property row's custom_id, T1.
        context.setTenantId("T1");
        RequestContext.set(context);
        // Insert times are built at noon of the current day, so the same-day rows stay same-day
        // whenever the test runs. Yesterday's row is one day earlier.
        String today = LocalDate.now() + " 12:00:00";
        String data = "{\"aqap_object_properties\":[{\"id\":1,\"attr_key\":\"anti_duplication_payment\",\"object_name\":\"BANK_BUSINESS\","
                + "\"object_id\":\"TPAY\",\"custom_id\":\"T1\",\"attr_value\":\"true\"}],\"aqap_bd_paymentinfo\":["
                + row(1, today, "1", "rent") + "," + row(2, LocalDate.now().minusDays(1) + " 12:00:00", "1", "fee") + ","
                + row(3, today, "2", "tax") + "]}";
        MemoryStore.load(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
        spring = TestPayBank.start();
    }

    /**
     * Every row shares account, payee, currency and amount with payment(). Only explanation,
     * status, insert time and batch ID differ, so the explanation decides which stored row a new
     * payment resembles.
     */
    private static String row(int id, String insertTime, String bankStatus, String explanation) {
        return "{\"id\":" + id + ",\"acc_no\":\"6222\",\"income_acc_no\":\"6333\",\"currency\":\"CNY\",\"amount\":100,"
                + "\"explanation\":\"" + explanation + "\",\"back_bank_status\":\"" + bankStatus + "\",\"insert_time\":\""
                + insertTime + "\",\"batch_seq_id\":\"B" + id + "\"}";
    }

    @After
    public void tearDown() {
        // Closes the Spring context first, then empties the store and unsets the request context.
        spring.close();
        MemoryStore.clear();
        RequestContext.set(null);
    }

    /**
     * The amount is 100.00 against the stored 100. The first test still expects the rent payment
     * to be caught, so the two amounts are treated as equal.
     */
    private static PaymentInfo payment(String detailSeqID, String explanation) {
        PaymentInfo info = new PaymentInfo();
        info.setBankVersionID(TestPayBank.VERSION);
        info.setDetailSeqID(detailSeqID);
        info.setAccNo("6222");
        info.setIncomeAccNo("6333");
        info.setCurrency("CNY");
        info.setAmount(new BigDecimal("100.00"));
        info.setExplanation(explanation);
        return info;
    }

    /** Only a payment like one sent today that the bank has not failed counts as a duplicate. */
    @Test
    public void aSameDayDuplicateFailsARolledBackBatchAndIsOnlyRecordedOtherwise() {
        List<PaymentInfo> batch = Arrays.asList(payment("D1", "rent"), payment("D2", "fee"), payment("D3", "tax"));
        try {
            // With true, the single duplicate D1, which matches today's rent row, makes the whole
            // batch throw.
            DuplicationPaymentChecker.checkPaymentDuplication(batch, new InvalidPaymentResult(true));
            fail("the rolled-back batch is refused");
        } catch (EBDuplicateException expected) {
            // refused as a whole
        }

        // With false, the same batch returns normally. D1 is set to FAIL and left out of the valid
        // list. D2 matches only yesterday's fee row and D3 matches the tax row with status 2, so
        // both stay valid.
        InvalidPaymentResult result = new InvalidPaymentResult(false);
        DuplicationPaymentChecker.checkPaymentDuplication(batch, result);
        assertEquals(Arrays.asList(batch.get(1), batch.get(2)), result.getValidPaymentInfoList(batch));
        assertEquals(PaymentState.FAIL.getId(), batch.get(0).getStatus().intValue());
    }

    /** Payments up to the configured check amount are not checked for duplicates. */
    @Test
    public void aPaymentUpToTheCheckAmountIsNotCheckedForDuplicates() {
        // This row is loaded on top of setUp's data and sets the check amount to 100. D1's 100.00
        // is not above it, so D1 is not checked and stays valid even with the refusing flag.
        String data = "{\"aqap_object_properties\":[{\"id\":2,\"attr_key\":\"anti_duplication_payment_amount\",\"object_name\":\"BANK_BUSINESS\","
                + "\"object_id\":\"TPAY\",\"custom_id\":\"T1\",\"attr_value\":\"100\"}]}";
        MemoryStore.load(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
        List<PaymentInfo> batch = Arrays.asList(payment("D1", "rent"));
        InvalidPaymentResult result = new InvalidPaymentResult(true);
        DuplicationPaymentChecker.checkPaymentDuplication(batch, result);
        assertEquals(batch, result.getValidPaymentInfoList(batch));
    }
}
