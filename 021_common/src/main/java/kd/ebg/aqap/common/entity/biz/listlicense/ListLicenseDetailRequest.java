/*
 * Carries no body; only what EBRequest itself holds is sent.
 */
package kd.ebg.aqap.common.entity.biz.listlicense;

import kd.ebg.egf.common.entity.base.EBRequest;

public class ListLicenseDetailRequest extends EBRequest {


}
