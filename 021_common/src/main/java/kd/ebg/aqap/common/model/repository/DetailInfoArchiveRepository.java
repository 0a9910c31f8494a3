package kd.ebg.aqap.common.model.repository;

import java.util.List;

import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.DetailInfoArchive;

import org.springframework.stereotype.Component;

/**
 * Transaction details moved out of the working table when they grow old.
 */
@Component
public class DetailInfoArchiveRepository {

    private static final String ENTITY = "aqap_bd_detailinfo_archive";

    /**
     * Ids are not copied back into the archives after saving.
     */
    public void saveAll(List<DetailInfoArchive> archives) {
        SaveServiceHelper.save(RowMapper.toRows(ENTITY, archives));
    }
}
