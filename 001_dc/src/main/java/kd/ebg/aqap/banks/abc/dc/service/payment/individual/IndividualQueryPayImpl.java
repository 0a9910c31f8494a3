package kd.ebg.aqap.banks.abc.dc.service.payment.individual;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.service.payment.company.CompanyQueryPayImpl;

/**
 * Status of a single payment to a person, asked as for a company payment.
 */
public class IndividualQueryPayImpl extends CompanyQueryPayImpl {

    /**
     * Only the description differs; packing, parsing and the batch size of 1 come from
     * CompanyQueryPayImpl.
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔对私付款状态查询", "IndividualQueryPayImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]);
    }
}
