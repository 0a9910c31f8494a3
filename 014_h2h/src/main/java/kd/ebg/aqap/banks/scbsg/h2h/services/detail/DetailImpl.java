package kd.ebg.aqap.banks.scbsg.h2h.services.detail;

import kd.ebg.aqap.proxy.oversea.AbstractOverseaDetailImpl;

/**
 * Transaction details from the bank's camt.052 and camt.053 reports.
 */
public class DetailImpl extends AbstractOverseaDetailImpl {
}
