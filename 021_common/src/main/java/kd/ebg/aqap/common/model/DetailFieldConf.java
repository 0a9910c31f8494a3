/*
 * Pairs a separator string, split, with a detailFields string as a serializable bean; nothing here
 * divides detailFields, so callers split it and handle a null separator themselves.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;

/**
 * DetailFieldConf
 */
public class DetailFieldConf implements Serializable {

    private static final long serialVersionUID = 1L;

    private String split;
    private String detailFields;

    public String getSplit() {
        return split;
    }

    public void setSplit(String split) {
        this.split = split;
    }

    public String getDetailFields() {
        return detailFields;
    }

    public void setDetailFields(String detailFields) {
        this.detailFields = detailFields;
    }
}
