// Stand-in for the gateway framework's bank-specific creator of detail sequence numbers.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankDetailSeqIDCreator extends IBankServiceDesc {

    String getBankDetailSeqID();
}
