package kd.ebg.aqap.banks.scbsg.h2h.services.payment.querypay;

import java.time.LocalDateTime;

import kd.ebg.aqap.banks.scbsg.h2h.BankBusinessConfig;
import kd.ebg.aqap.proxy.oversea.AbstractOverseaQueryPayImpl;

/**
 * State of ACH and TT payments from the bank's pain.002 files.
 */
public class QueryPayImpl extends AbstractOverseaQueryPayImpl {

    @Override
    protected boolean isPayStateTimeout(LocalDateTime submitSuccessTime) {
        // The timeout rule comes from this bank's BankBusinessConfig, judged from the submit time.
        return BankBusinessConfig.isPayStateTimeout(submitSuccessTime);
    }
}
