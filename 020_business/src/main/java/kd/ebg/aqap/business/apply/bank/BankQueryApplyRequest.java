package kd.ebg.aqap.business.apply.bank;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * Bank-side query of an apply's result; the account is in the header.
 */
public class BankQueryApplyRequest extends BankRequest {
}
