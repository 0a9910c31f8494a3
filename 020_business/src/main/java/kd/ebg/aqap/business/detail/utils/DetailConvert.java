/*
 * Copies a DetailInfo field by field into a new Detail. Dates and times are written with fixed
 * patterns and amounts as plain decimal strings. Null dates, times and amounts stay unset or null
 * instead of causing a failure.
 */
package kd.ebg.aqap.business.detail.utils;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.model.DetailInfo;

/**
 * Turns a stored transaction detail into the client's detail: amounts as plain text, the date as
 * yyyyMMdd, the transaction time as yyyyMMddHHmmss and the record times as yyyy-MM-dd HH:mm:ss.
 */
public class DetailConvert {

    /**
     * DateTimeFormatter instances are immutable, so one static instance per pattern serves every
     * call.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.BASIC_ISO_DATE;
    private static final DateTimeFormatter DETAIL_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter RECORD_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static Detail convert(DetailInfo info) {
        Detail detail = new Detail();
        detail.setId(info.getId());
        detail.setAccNo(info.getAccNo());
        detail.setAccName(info.getAccName());
        detail.setBankName(info.getBankName());
        detail.setCurrency(info.getCurrency());
        if (info.getTransDate() != null) {
            // Skipped when null, leaving the Detail's date unset instead of failing on format.
            detail.setTransDate(info.getTransDate().format(DATE));
        }
        if (info.getTransTime() != null) {
            // The transaction time goes into detailDateTime, written to the second with no
            // separators.
            detail.setDetailDateTime(info.getTransTime().format(DETAIL_TIME));
        }
        detail.setDebitAmount(toText(info.getDebitAmount()));
        detail.setCreditAmount(toText(info.getCreditAmount()));
        detail.setBalance(toText(info.getBalance()));
        detail.setOppAccNo(info.getOppAccNo());
        detail.setOppAccName(info.getOppAccName());
        detail.setOppBankName(info.getOppBankName());
        detail.setExplanation(info.getExplanation());
        detail.setUniqueSeq(info.getUniqueSeq());
        detail.setBankDetailNo(info.getBankDetailNo());
        detail.setReceiptNo(info.getReceiptNo());
        detail.setIsKeyRepeat(info.getIsKeyRepeat());
        detail.setMatchNode(info.getMatchNode());
        detail.setSortField(info.getSortField());
        if (info.getInsertTime() != null) {
            // Insert and update times use the dash-and-colon pattern; a null time is left unset.
            detail.setInsertTime(info.getInsertTime().format(RECORD_TIME));
        }
        if (info.getUpdateTime() != null) {
            detail.setUpdateTime(info.getUpdateTime().format(RECORD_TIME));
        }
        return detail;
    }

    private static String toText(BigDecimal amount) {
        // toPlainString never uses exponent notation: a BigDecimal of 1E+3 becomes "1000", and
        // 0.00 stays "0.00" with its scale kept.
        return amount == null ? null : amount.toPlainString();
    }
}
