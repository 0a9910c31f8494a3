/*
 * Persists one alert row per call: it fills a new dynamic object of the alert-message entity with
 * the six given values and saves it on its own.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.springframework.stereotype.Component;

/**
 * Keeps every alert message sent (SMS, mail), with what was sent to whom and how sending went.
 */
@Component
public class AlertMessageRepository {

    private static final String ENTITY = "aqap_alert_message";

    /**
     * Each call saves a single-element array, so logging many alerts means one save per alert;
     * nothing is deduplicated, and null values are not checked.
     */
    public void save(String bizType, String alertType, String receiver, Date sendTime, String message, String result) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        row.set("biz_type", bizType);
        row.set("alert_type", alertType);
        row.set("receiver", receiver);
        row.set("send_time", sendTime);
        row.set("message", message);
        row.set("result", result);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
