package kd.ebg.aqap.banks.ocbcsg.dc.services.detail;

import kd.ebg.aqap.proxy.oversea.AbstractOverseaDetailImpl;

/**
 * Transaction details from the bank's MT940 and MT942 statements.
 */
public class DetailImpl extends AbstractOverseaDetailImpl {
}
