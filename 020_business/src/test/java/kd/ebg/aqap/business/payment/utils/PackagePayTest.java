/*
 * Checks how PaymentUtil.packagePay groups TPAY payments into packages. Each package gets its own
 * bank batch sequence ID, and each payment gets its own bank detail sequence ID and the PACKAGED
 * state. setUp starts the TPAY Spring context and sets an empty EBContext, and tearDown undoes
 * both in reverse order.
 */
package kd.ebg.aqap.business.payment.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import kd.ebg.aqap.business.payment.TestPayBank;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

public class PackagePayTest {

    private AnnotationConfigApplicationContext spring;

    @Before
    public void setUp() {
        spring = TestPayBank.start();
        EBContext.setContext(new EBContext());
    }

    @After
    public void tearDown() {
        EBContext.destroy();
        spring.close();
    }

    /**
     * Only the version, the service class name and the merge flag are set, since these are what
     * the packages are checked against.
     */
    private static PaymentInfo payment(Class<?> impl, boolean merge) {
        PaymentInfo info = new PaymentInfo();
        info.setBankVersionID(TestPayBank.VERSION);
        info.setImplClassName(impl.getName());
        info.setMerge(merge);
        return info;
    }

    /** Packages follow the interface's batch size and never mix services or merge flags. */
    @Test
    public void packagesAreSplitByBatchSizeAndKeepMergeApart() {
        // Worked count: three unmerged BatchPay payments give packages of 2 and 1, two merged
        // BatchPay payments give one package of 2, and two SinglePay payments give one each, five
        // packages in all.
        List<PaymentInfo> payments = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            payments.add(payment(TestPayBank.BatchPay.class, false));
        }
        payments.add(payment(TestPayBank.BatchPay.class, true));
        payments.add(payment(TestPayBank.BatchPay.class, true));
        payments.add(payment(TestPayBank.SinglePay.class, false));
        payments.add(payment(TestPayBank.SinglePay.class, false));

        Set<List<PaymentInfo>> packages = PaymentUtil.packagePay(payments);

        assertEquals(5, packages.size());
        Set<PaymentInfo> packed = new HashSet<>();
        Set<String> batchSeqIDs = new HashSet<>();
        Set<String> detailSeqIDs = new HashSet<>();
        for (List<PaymentInfo> pack : packages) {
            PaymentInfo first = pack.get(0);
            // The package's limit comes from its service class: 2 for BatchPay and 1 for anything
            // else.
            int batchSize = first.getImplClassName().equals(TestPayBank.BatchPay.class.getName()) ? 2 : 1;
            assertTrue(pack.size() <= batchSize);
            // Set.add returns false on a repeat, so each package must bring a new batch ID, and
            // each payment below must bring a new detail ID.
            assertTrue(batchSeqIDs.add(first.getBankBatchSeqID()));
            for (PaymentInfo info : pack) {
                assertEquals(first.getImplClassName(), info.getImplClassName());
                assertEquals(first.is2Merge(), info.is2Merge());
                assertEquals(first.getBankBatchSeqID(), info.getBankBatchSeqID());
                assertNotNull(info.getBankDetailSeqID());
                assertTrue(detailSeqIDs.add(info.getBankDetailSeqID()));
                assertEquals(PaymentState.PACKAGED.getId(), info.getStatus().intValue());
                packed.add(info);
            }
        }
        // Matching the counts shows that every payment landed in some package.
        assertEquals(payments.size(), packed.size());
    }
}
