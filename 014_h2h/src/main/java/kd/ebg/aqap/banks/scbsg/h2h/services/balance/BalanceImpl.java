package kd.ebg.aqap.banks.scbsg.h2h.services.balance;

import kd.ebg.aqap.proxy.oversea.AbstractOverseaBalanceImpl;

/**
 * Balances from the bank's account balance (H2H-MEC-ACBQ) reports.
 */
public class BalanceImpl extends AbstractOverseaBalanceImpl {
}
