package kd.ebg.aqap.business.balance.atomic;

/**
 * History balances of several accounts in one call.
 */
public interface IHisBatchBalance extends IBatchBalance {
}
