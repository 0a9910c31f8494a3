package kd.ebg.aqap.banks.abc.dc.service.payment.oversea;

import kd.bos.dataentity.resource.ResManager;

/**
 * Overseas remittance in a currency other than renminbi (GFRB10), which PretreatmentImpl routes
 * every non-CNY overseas payment to; the message is that of the cross-border renminbi remittance
 * (GFRB13), and its status is asked the same way (GQLT16).
 */
public class GFRB10PayImpl extends GFRB13PayImpl {

    /**
     * Only the code and description change; packing, parsing and the status query are inherited
     * from GFRB13PayImpl.
     */
    @Override
    public String getBizCode() {
        return "GFRB10";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("境外外币汇出汇款", "GFRB10PayImpl_0", "ebg-aqap-banks-abc-dc");
    }
}
