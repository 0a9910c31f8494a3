package kd.ebg.aqap.banks.abc.dc.service.payment.shpaybatch;

import kd.ebg.aqap.banks.abc.dc.service.payment.batch.inner.InnerQueryPayImpl;

/**
 * Result of an SH04 batch, asked from the batch platform by batch number (IBAQ01).
 */
public class ShBatchQueryPayImpl extends InnerQueryPayImpl {
}
