// Stand-in for the gateway framework's atomic bank service: R is the bank request, S the answer, C
// what match() inspects to pick among a bank's implementations.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankService<R, S, C> extends IBankServiceDesc {

    S doBiz(R request);

    /**
     * Whether this implementation serves the given request.
     */
    boolean match(C client);

    /**
     * True for an implementation made for one customer, which is preferred when it matches.
     */
    default boolean isCustomed() {
        return false;
    }
}
