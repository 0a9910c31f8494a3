/*
 * Looks up the bank code of a payment interface from the aqap_pay_interface entity, keyed by
 * implementing class name and bank version number, through one lazily created shared instance.
 */
package kd.ebg.aqap.common.model.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BankInterfaceRepository {


    private static BankInterfaceRepository instance;

    public static final String ENTITY = "aqap_pay_interface";

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized BankInterfaceRepository getInstance() {
        if (instance == null) {
            instance = new BankInterfaceRepository();
        }
        return instance;
    }

    /**
     * Returns an empty string, never null, when either argument is empty or no cached record
     * matches; otherwise it returns the bank_code of the matching record.
     */
    public String getBankInterfaceCode(String className, String bankVersion) {
        String interfaceCode = "";
        if (StringUtils.isNotEmpty(className) && StringUtils.isNotEmpty(bankVersion)) {
            QFilter filter = QFilter.of("class_name=? and group.number=?", className, bankVersion);
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(ENTITY, filter.toArray());
            if (dynamicObject != null) {
                interfaceCode = dynamicObject.getString("bank_code");
            }
        }
        return interfaceCode;
    }
}
