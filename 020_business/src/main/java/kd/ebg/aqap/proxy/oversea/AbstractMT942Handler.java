package kd.ebg.aqap.proxy.oversea;

import java.io.File;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;

/**
 * Handler of an overseas bank's intraday reports (today's details and balances): each file it takes adds its details, the payments it
 * settles and its balances to the given lists.
 */
public abstract class AbstractMT942Handler extends AbstractOverseaHandler {

    /**
     * Same contract as the end-of-day handler: the lists start empty per file, and what is added
     * is saved once this returns.
     */
    protected abstract void processFile(File file, List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList,
                                        List<OverseaBalance> balanceInfoList);
}
