package kd.ebg.aqap.common.core.security;

import java.util.List;

/**
 * Signs records and checks their stored signatures, so that a record changed outside the gateway
 * is found before it is sent to the bank.
 */
public interface Signer<T> {

    String sign(T toSignObj);

    String signAndSave(T toSignObj);

    void signAndInsert(List<T> toSignObjList);

    boolean validate(T toValidateObj);

    boolean validateStrict(T toValidateObj);
}
