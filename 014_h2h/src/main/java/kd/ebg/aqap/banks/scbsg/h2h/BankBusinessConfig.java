/*
 * Declares this bank channel's extra property items: two per-account items (payer company name in
 * English, payer bank BIC) and one global payment-status timeout. getAllPropertyConfigItems adds
 * all three after the base additional items. Static getters read the current values.
 * isPayStateTimeout combines the parsed timeout with a submit time to decide whether the deadline
 * has passed. A missing, non-positive or non-numeric timeout disables that check.
 */
package kd.ebg.aqap.banks.scbsg.h2h;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 定制化属性配置。
 */
public class BankBusinessConfig extends BankPropertyConfig {

    //是否海外银行。
    @Override
    public boolean isForeignBank() {
        // Returning true marks this channel as an overseas bank to the framework.
        return true;
    }

    /**
     * isAccNo(true) makes this a per-account item, so getPayCompanyName reads it with the account
     * number as the object ID. The name and the description use the same resource key.
     */
    public static final PropertyConfigItem SCBSG_H2H_PAY_COMPANY_ACNT = PropertyConfigItem.builder()
            .key("SCBSG_H2H_PAY_COMPANY_ACNT").mlName(new MultiLangEnumBridge(ResManager.loadKDString("付款公司名称（英文）",
                    "BankBusinessConfig_0", "ebg-aqap-banks-scbsg-h2h"), "BankBusinessConfig_0", "ebg-aqap-banks-scbsg_h2h"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(ResManager.loadKDString("付款公司名称（英文）",
                    "BankBusinessConfig_0", "ebg-aqap-banks-scbsg-h2h"), "BankBusinessConfig_0", "ebg-aqap-banks-scbsg_h2h")))
            .isAccNo(true)
            .build();
    /**
     * Also per-account, and read through getBicCode with the account number.
     */
    public static final PropertyConfigItem SCBSG_H2H_BIC_CODE = PropertyConfigItem.builder()
            .key("SCBSG_H2H_BIC_CODE").mlName(new MultiLangEnumBridge(ResManager.loadKDString("付款银行BIC SWIFT CODE",
                    "BankBusinessConfig_1", "ebg-aqap-banks-scbsg-h2h"), "BankBusinessConfig_1", "ebg-aqap-banks-scbsg_h2h"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(ResManager.loadKDString("付款银行BIC SWIFT CODE",
                    "BankBusinessConfig_1", "ebg-aqap-banks-scbsg-h2h"), "BankBusinessConfig_1", "ebg-aqap-banks-scbsg_h2h")))
            .isAccNo(true)
            .build();

    /**
     * 获取全部属性配置项。
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The base helper is called with all three flags false, and the bank-specific items are
        // appended after whatever it returns.
        List<PropertyConfigItem> configItemList = getBankAddtionalPropertyConfigItems(false, false, false);
        configItemList.addAll(Lists.newArrayList(SCBSG_H2H_PAY_COMPANY_ACNT, SCBSG_H2H_BIC_CODE, SCBSG_H2H_PAY_STATE_TIMEOUT));
        return configItemList;
    }

    public static String getPayCompanyName(String accNo){
       return SCBSG_H2H_PAY_COMPANY_ACNT.getCurrentValueWithObjectID(accNo);
    }

    public static String getBicCode(String accNo){
        return SCBSG_H2H_BIC_CODE.getCurrentValueWithObjectID(accNo);
    }


    /**
     * Not marked per-account, so getPayStateTimeout reads it with getCurrentValue and no object
     * ID. Its description asks for a number of hours greater than 0, and says leaving it unset
     * keeps the transaction status unchanged.
     */
    private static final PropertyConfigItem SCBSG_H2H_PAY_STATE_TIMEOUT = PropertyConfigItem.builder()
            .key("SCBSG_H2H_PAY_STATE_TIMEOUT")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("付款状态超时时间。",
                    "BankBusinessConfig_2", "ebg-aqap-banks-scbsg-h2h"), "BankBusinessConfig_2", "ebg-aqap-banks-scbsg_h2h"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(ResManager.loadKDString("付款提交超过配置的时间未得到银行响应，将付款状态置为交易未确认。配置大于0的数字，单位：小时。不设置则不修改交易状态。",
                    "BankBusinessConfig_3", "ebg-aqap-banks-scbsg-h2h"), "BankBusinessConfig_3", "ebg-aqap-banks-scbsg_h2h")))
            .build();
    /**
     * Yields the configured hours only when the text parses to a positive int, for example "24"
     * gives 24. Null, "", "0", "-3" and "abc" all give 0.
     */
    public static int getPayStateTimeout(){
        String timeOut = SCBSG_H2H_PAY_STATE_TIMEOUT.getCurrentValue();
        int timeout = 0;
        if (null != timeOut && timeOut.length()>0){
            try{
                if(Integer.parseInt(timeOut)>0){
                    timeout = Integer.parseInt(timeOut);
                }
            }catch(NumberFormatException e){
            }
        }
        return timeout;
    }
    /**
     * When the timeout is 0, this returns false without reading submitSuccessTime. For example,
     * with a timeout of 2 and a submit time T, the deadline is T plus 2 hours, and the result is
     * true only once now is later than that.
     */
    public static boolean isPayStateTimeout(LocalDateTime submitSuccessTime){
        int payStateTimeout = getPayStateTimeout();
        if (payStateTimeout <= 0){
            return false;
        }else{
            LocalDateTime deadlineTime = submitSuccessTime.plus(payStateTimeout, ChronoUnit.HOURS);
            // isBefore is strict, so a deadline exactly equal to now still counts as not timed
            // out.
            return deadlineTime.isBefore(LocalDateTime.now());
        }
    }


}
