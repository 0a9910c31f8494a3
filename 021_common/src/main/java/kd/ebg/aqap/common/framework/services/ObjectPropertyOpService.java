/*
 * Reads bank-version settings from the generic object-property store. Each public getter passes
 * its attribute key to getBankValue. getBankValue builds the lookup key from the current request's
 * tenant, the bank version and the BANK_BUSINESS object name, and returns the first stored value.
 */
package kd.ebg.aqap.common.framework.services;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyName;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;

import org.springframework.stereotype.Service;

/**
 * Reads single bank-version settings stored as object properties.
 */
@Service
public class ObjectPropertyOpService {

    private final ObjectPropertyService objectPropertyService;

    public ObjectPropertyOpService(ObjectPropertyService objectPropertyService) {
        this.objectPropertyService = objectPropertyService;
    }

    /**
     * "true" when the bank version takes salary payments.
     */
    public String isOpenPayForSalary(String bankVersionID) {
        return getBankValue(bankVersionID, BankPropertyConfig.IS_OPEN_PAY_FOR_SALARY);
    }

    /**
     * The detail fields (comma-separated) whose text makes up a detail's note.
     */
    public String getCustomNoteField(String bankVersionID) {
        return getBankValue(bankVersionID, BankPropertyConfig.detailNoteSelect);
    }

    private String getBankValue(String bankVersionID, String attrKey) {
        ObjectPropertiesKey key = new ObjectPropertiesKey();
        // The tenant comes from RequestContext, so this has to run where a request context is set.
        // The same bank version under another tenant reads its own values.
        key.setCustomID(RequestContext.get().getTenantId());
        key.setObjectID(bankVersionID);
        key.setObjectName(PropertyName.BANK_BUSINESS.name());
        key.setAttrKey(attrKey);
        List<String> values = objectPropertyService.getPropertyValues(key);
        // Null or empty results give an empty string rather than null, so callers can compare
        // strings directly. When several values are stored, only the first is used.
        return values == null || values.isEmpty() ? "" : values.get(0);
    }
}
