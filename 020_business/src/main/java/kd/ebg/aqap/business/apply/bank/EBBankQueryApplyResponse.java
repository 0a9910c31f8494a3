package kd.ebg.aqap.business.apply.bank;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * Bank-side result of the apply result query.
 */
public class EBBankQueryApplyResponse extends EBBankResponse {
}
