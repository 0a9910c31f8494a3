package kd.ebg.aqap.banks.abc.dc.service.payment.oversea;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;

/**
 * Overseas remittance in foreign currency (GFRB10); the message is that of the cross-border
 * renminbi remittance (GFRB13), and its status is asked the same way (GQLT16).
 */
public class GFRB10PayImpl extends GFRB13PayImpl {

    @Override
    public String getBizCode() {
        return "GFRB10";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("境外外币汇出汇款", "GFRB10PayImpl_0", "ebg-aqap-banks-abc-dc");
    }

    @Override
    public Set<String> getSupportCurrency() {
        return Sets.newHashSet("USD", "EUR", "HKD", "JPY", "GBP");
    }
}
