package kd.ebg.aqap.banks.ocbcsg.dc.services.payment;

import java.time.LocalDateTime;

import kd.ebg.aqap.banks.ocbcsg.dc.BankBusinessConfig;
import kd.ebg.aqap.proxy.oversea.AbstractOverseaQueryPayImpl;

/**
 * State of GIRO, TT, IFT and MEPS payments from the bank's acknowledgement and MT942 files.
 */
public class QueryPayImpl extends AbstractOverseaQueryPayImpl {

    /**
     * Whether a submitted payment has waited too long for a state is decided by this bank's
     * BankBusinessConfig from its submit time.
     */
    @Override
    protected boolean isPayStateTimeout(LocalDateTime submitSuccessTime) {
        return BankBusinessConfig.isPayStateTimeout(submitSuccessTime);
    }
}
