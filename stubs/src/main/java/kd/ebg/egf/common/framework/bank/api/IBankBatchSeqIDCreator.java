// Stand-in for the gateway framework's bank-specific creator of batch sequence numbers.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankBatchSeqIDCreator extends IBankServiceDesc {

    String getBankBatchSeqID();
}
