// Stand-in for the gateway framework's description of a bank service: who wrote it, the bank's
// transaction code and what it does.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankServiceDesc {

    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}
