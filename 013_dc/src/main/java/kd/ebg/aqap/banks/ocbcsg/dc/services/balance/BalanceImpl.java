package kd.ebg.aqap.banks.ocbcsg.dc.services.balance;

import kd.ebg.aqap.proxy.oversea.AbstractOverseaBalanceImpl;

/**
 * Balances from the bank's MT940 statements.
 */
public class BalanceImpl extends AbstractOverseaBalanceImpl {
}
