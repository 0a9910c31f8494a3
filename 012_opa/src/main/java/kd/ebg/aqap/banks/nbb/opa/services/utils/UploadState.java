/*
 * Outcome of an attachment upload, as returned inside UploadResponse.
 */
package kd.ebg.aqap.banks.nbb.opa.services.utils;

public enum UploadState {
    NOT_EXIST, SUCCESS, FAIL;

    private UploadState() {
    }
}
