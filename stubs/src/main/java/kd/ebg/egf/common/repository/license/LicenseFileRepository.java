// Stand-in for the gateway framework's repository of imported licence files, over the host ORM's
// entity "aqap_license_file" (custom_id, file_name).
package kd.ebg.egf.common.repository.license;

import org.springframework.stereotype.Component;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.license.LicenseFile;
import kd.ebg.egf.common.repository.BeanRows;

@Component
public class LicenseFileRepository {
    static final String ENTITY = "aqap_license_file";

    /** The tenant's imported licence file, or null. */
    public LicenseFile findByCustomId(String customId) {
        return BeanRows.toBean(BusinessDataServiceHelper.loadSingle(ENTITY, "",
                new QFilter[]{new QFilter("custom_id", "=", customId)}), LicenseFile.class, null);
    }
}
