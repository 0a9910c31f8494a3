/*
 * Spring component that reads aqap_connections_info through QueryServiceHelper. Lookups by id or
 * by number return the first matching row with the connection fields, or null when nothing
 * matches. A separate check reports whether any row belongs to a given group number.
 */
package kd.ebg.aqap.formplugin.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.springframework.stereotype.Component;

@Component
public class ConnectionsInfoRepository {

    private final static String ENTITY_NAME = "aqap_connections_info";

    /**
     * Only these columns are fetched, so returned rows carry neither id nor number.
     */
    private final static String selectField = "protocol,ip,port,uri,file_port,file_uri,file_ip";

    public DynamicObject getById(Long id) {
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_NAME, selectField, new QFilter[]{
                new QFilter("id", "=", id)
        });
        // With several matches, only the first row returned is used.
        if (datas != null && datas.size() != 0) {
            return (DynamicObject) datas.get(0);
        }else{
            return null;
        }
    }

    public DynamicObject getByNumber(String number) {
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_NAME, selectField, new QFilter[]{
                new QFilter("number", "=", number)
        });
        if (datas != null && datas.size() != 0) {
            return (DynamicObject) datas.get(0);
        }else{
            return null;
        }
    }

    /**
     * True when at least one connection row's group has this number.
     */
    public boolean exitsByGroupNumber(String number) {
        return QueryServiceHelper.exists(ENTITY_NAME, new QFilter[]{
                new QFilter("group.number", "=", number)
        });
    }
}
