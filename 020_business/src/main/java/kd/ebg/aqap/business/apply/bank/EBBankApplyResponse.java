package kd.ebg.aqap.business.apply.bank;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * Bank-side result of an apply.
 */
public class EBBankApplyResponse extends EBBankResponse {
}
