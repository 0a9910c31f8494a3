// Stand-in for the gateway framework's relation of an exclusive bank login to its master bank login for one business type.
package kd.ebg.egf.common.model.bank.login;

public class BankLoginRel {
}
