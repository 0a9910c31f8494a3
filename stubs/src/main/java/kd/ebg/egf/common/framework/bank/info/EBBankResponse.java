// Stand-in for the gateway framework's base of the answers of bank plug-ins.
package kd.ebg.egf.common.framework.bank.info;

public class EBBankResponse {
}
