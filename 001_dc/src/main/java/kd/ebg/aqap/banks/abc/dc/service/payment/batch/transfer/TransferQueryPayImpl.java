package kd.ebg.aqap.banks.abc.dc.service.payment.batch.transfer;

import kd.ebg.aqap.banks.abc.dc.service.payment.batch.inner.InnerQueryPayImpl;

/**
 * Result of an IBBF01 batch, asked as for the same-bank batch (IBAQ01).
 */
public class TransferQueryPayImpl extends InnerQueryPayImpl {
}
