/*
 * Holds the entity keys of the platform's data objects as string constants, so repositories that
 * load, save or delete those objects name their entity through one shared value.
 */
package kd.ebg.aqap.common.model.entity;

/**
 * 银企云物理对象的枚举key
 */
public interface AqapEntityKey {
    String ENTITY_KEY_PAY_INTERFACE = "aqap_pay_interface";
    String ENTITY_KEY_DETAIL_NOTE_CONFIG = "aqap_detail_note_config";
    String ENTITY_KEY_DETAIL_NOTE_RULE = "aqap_detail_note_rule";
    String ENTITY_KEY_CUSTOM_NOTE = "aqap_custom_note";
    String ENTITY_KEY_RECONCILIATION_RULE = "aqap_reconciliation_rule";
    String ENTITY_KEY_PAY_ATTACHMENT = "aqap_pay_attachment";
    String ENTITY_KEY_BANK_FILE = "aqap_bank_file";
}
