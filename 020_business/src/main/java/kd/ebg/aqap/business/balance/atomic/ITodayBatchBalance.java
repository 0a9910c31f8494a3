package kd.ebg.aqap.business.balance.atomic;

/**
 * Today's balances of several accounts in one call.
 */
public interface ITodayBatchBalance extends IBatchBalance {
}
