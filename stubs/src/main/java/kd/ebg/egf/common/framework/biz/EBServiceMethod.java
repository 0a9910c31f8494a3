// Stand-in for the gateway framework's service method: the entry a client request of one kind is
// dispatched to. The host maps the request's currency codes, calls executeClientRequest with the
// request context, then maps the currency codes of the response.
package kd.ebg.egf.common.framework.biz;

import java.net.MalformedURLException;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;

public interface EBServiceMethod<Q extends EBRequest, P extends EBResponse> {

    P executeClientRequest(Q request, EBContext context) throws MalformedURLException;

    /**
     * Maps the client's currency codes of the request to the bank's; a method without currencies
     * leaves the request as it is.
     */
    default Q mappingCurrency(Q request) {
        return request;
    }

    /**
     * Maps the bank's currency codes of the response to the client's; a method without currencies
     * leaves the response as it is.
     */
    default P mappingCurrency(P response) {
        return response;
    }

    /**
     * Whether the accounts of the request must be known before the method runs.
     */
    boolean needCheckAccNo();

    /**
     * The business name of the method, as the request header names it.
     */
    String bizName();
}
