/*
 * Result of an attachment upload: a state plus, on success, the bank reference codes of the
 * uploaded files. UploadUtil builds it through the static factories.
 */
package kd.ebg.aqap.banks.nbb.opa.services.utils;

import java.util.List;

public class UploadResponse {

    private final UploadState uploadState;

    /**
     * Only the success factory and the two-argument constructor set this; after notExist or fail
     * it stays null.
     */
    private List<String> fileUploadCodes;

    public static UploadResponse notExist() {
        return new UploadResponse(UploadState.NOT_EXIST);
    }

    public static UploadResponse fail() {
        return new UploadResponse(UploadState.FAIL);
    }

    public static UploadResponse success(List<String> fileUploadCodes) {
        return new UploadResponse(UploadState.SUCCESS, fileUploadCodes);
    }

    public UploadResponse(UploadState uploadState) {
        this.uploadState = uploadState;
    }

    public UploadResponse(UploadState uploadState, List<String> fileUploadCodes) {
        this.uploadState = uploadState;
        this.fileUploadCodes = fileUploadCodes;
    }

    public UploadState getUploadState() {
        return uploadState;
    }

    public List<String> getFileUploadCodes() {
        return fileUploadCodes;
    }
}
