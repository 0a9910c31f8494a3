package kd.ebg.aqap.common.utils.junit;

/**
 * Gives the bank's reply a mocked connection returns, one per call.
 */
public interface IMessage<T> {

    /**
     * T is the reply type the mocked connection hands back.
     */
    T recv();
}
