/*
 * Declares this bank's two own settings on top of the common ones, and gives static getters that
 * read their current values.
 */
package kd.ebg.aqap.banks.fjhxb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Kept per account (isAccNo), so getSalaryCode reads the value stored for the given payer
     * account number.
     */
    private static final PropertyConfigItem FJHXB_DC_SALARY_CODE = PropertyConfigItem.builder()
            .key("fjhxb_dc_salary_code")
            .mlName(new MultiLangEnumBridge("代发工资企业编号", "BankBusinessConfig_0", "ebg-aqap-banks-fjhxb-dc"))
            .isAccNo(true)
            .build();

    /**
     * A yes/no setting offered from the common false/true choices. It is false by default and must
     * be filled in.
     */
    private static final PropertyConfigItem FJHXB_DC_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("fjhxb_dc_isAddKDFlagToPay")
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "BankBusinessConfig_1", "ebg-aqap-banks-fjhxb-dc"))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .mustInput(Boolean.TRUE)
            .build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The common additional items come first, and the two own items are appended after them.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(false, false);
        list.addAll(Lists.newArrayList(FJHXB_DC_SALARY_CODE, FJHXB_DC_isAddKDFlagToPay));
        return list;
    }

    /**
     * The salary enterprise number the bank gave for the payer account.
     */
    public static String getSalaryCode(String accNo) {
        return FJHXB_DC_SALARY_CODE.getCurrentValueWithObjectID(accNo);
    }

    public static boolean isAddKDFlagToPay() {
        return FJHXB_DC_isAddKDFlagToPay.getCurrentValueAsBoolean();
    }
}
