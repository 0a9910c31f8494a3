/*
 * Checks that a manual status change on stored payments is applied or refused depending on each
 * payment's current state. The test starts a gateway from the example data and sets the request
 * context to customer T100. It stores one UNKNOWN and one SUBMITED payment of batch UPD-B1, then
 * sends a single updatePayStatus request that covers both. It checks each line's result in the
 * response and then reads each payment back from the store, so both the answer and the persisted
 * status are verified.
 */
package example;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

import kd.ebg.aqap.common.entity.biz.paystatus.PayStatusDetail;
import kd.ebg.aqap.common.entity.biz.paystatus.PayStatusResponse;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

public class UpdateStatusJobsTest {

    /**
     * Builds a payment row of batch UPD-B1 for customer T100 whose status id, English name and
     * Chinese name all come from the given state, so the stored status agrees with what the state
     * enum reports.
     */
    private static PaymentInfo stored(String detailSeqID, PaymentState state) {
        PaymentInfo info = new PaymentInfo();
        info.setCustomID("T100");
        info.setBatchSeqID("UPD-B1");
        info.setDetailSeqID(detailSeqID);
        info.setAccNo("6222000000000001");
        info.setAmount(new BigDecimal("10.00"));
        info.setStatus(state.getId());
        info.setStatusName(state.getEnName());
        info.setStatusMsg(state.getCnName());
        return info;
    }

    @Test
    public void manualStatusChangeOnlyTouchesSettledOrUnknownPayments() throws Exception {
        try (Gateway gateway = Gateway.start("data/gateway.json")) {
            EBContext.setContext(EBContext.builder().customID("T100").build());
            // Both rows are saved before the request so the update has payments to act on; the
            // true flag is passed to save as it stands.
            PaymentInfoService.getInstance().save(Arrays.asList(stored("D1", PaymentState.UNKNOWN), stored("D2", PaymentState.SUBMITED)), true);
            String request = "{\"header\":{\"customId\":\"T100\"},\"body\":{\"totalCount\":2,\"details\":["
                    + "{\"batchSeqID\":\"UPD-B1\",\"detailSeqID\":\"D1\",\"modifyStatus\":12,\"updateReason\":\"confirmed by phone\",\"operator\":\"U100\"},"
                    + "{\"batchSeqID\":\"UPD-B1\",\"detailSeqID\":\"D2\",\"modifyStatus\":13,\"updateReason\":\"cancelled\",\"operator\":\"U100\"}]}}";
            PayStatusResponse response = (PayStatusResponse) gateway.call("updatePayStatus", request);

            // Details are read by position, which assumes the response keeps the request's order:
            // D1 first, D2 second.
            PayStatusDetail unknown = response.getBody().getDetails().get(0);
            PayStatusDetail inBank = response.getBody().getDetails().get(1);
            // D1 started UNKNOWN and must end stored as SUCCESS; D2 started SUBMITED, so its line
            // is answered BANK_FAIL and its stored status must stay SUBMITED.
            assertEquals("BANK_SUCCESS", unknown.getUpdateStatus());
            assertEquals("BANK_FAIL", inBank.getUpdateStatus());
            assertEquals(PaymentState.SUCCESS.getId(),
                    PaymentInfoService.getInstance().selectByBatchSeqIDAndDetailSeqID("UPD-B1", "D1").get(0).getStatus().intValue());
            assertEquals(PaymentState.SUBMITED.getId(),
                    PaymentInfoService.getInstance().selectByBatchSeqIDAndDetailSeqID("UPD-B1", "D2").get(0).getStatus().intValue());
        }
    }
}
