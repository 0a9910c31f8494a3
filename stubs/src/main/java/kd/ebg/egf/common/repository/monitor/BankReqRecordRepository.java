// Stand-in for the gateway framework's repository of requests sent to banks, over the host ORM's
// entity "aqap_bank_req_record" (custom_id, bank_login_id, request_time, error_msg empty when the
// request went through).
package kd.ebg.egf.common.repository.monitor;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

@Component
public class BankReqRecordRepository {
    static final String ENTITY = "aqap_bank_req_record";

    public boolean isHasRecords(String customID, String bankLoginID, LocalDateTime start, LocalDateTime end) {
        return !find(customID, bankLoginID, start, end).isEmpty();
    }

    /** The error texts of the requests in the window, joined by ";"; empty when none failed. */
    public String getErrorRecords(String customID, String bankLoginID, LocalDateTime start, LocalDateTime end) {
        List<String> errors = new ArrayList<>();
        for (DynamicObject row : find(customID, bankLoginID, start, end)) {
            String error = row.getString("error_msg");
            if (error != null && !error.trim().isEmpty()) {
                errors.add(error.trim());
            }
        }
        return String.join(";", errors);
    }

    private static List<DynamicObject> find(String customID, String bankLoginID, LocalDateTime start, LocalDateTime end) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "request_time,error_msg", new QFilter[]{
                new QFilter("custom_id", "=", customID), new QFilter("bank_login_id", "=", bankLoginID)})) {
            Object time = row.get("request_time");
            if (time == null) {
                continue;
            }
            LocalDateTime at = time instanceof LocalDateTime ? (LocalDateTime) time
                    : LocalDateTime.parse(String.valueOf(time).trim().replace(' ', 'T'));
            if (!at.isBefore(start) && !at.isAfter(end)) {
                out.add(row);
            }
        }
        return out;
    }
}
