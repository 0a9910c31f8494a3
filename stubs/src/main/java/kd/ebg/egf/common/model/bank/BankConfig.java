// Stand-in for the gateway framework's bank-version configuration item that a bank plug-in
// declares.
package kd.ebg.egf.common.model.bank;

public class BankConfig {
}
