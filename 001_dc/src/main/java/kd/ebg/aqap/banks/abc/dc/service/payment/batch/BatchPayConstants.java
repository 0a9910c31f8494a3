/*
 * Holds the field separators for batch payment files; getSeperator ignores its argument and always
 * returns SEPERATOR.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.batch;

public class BatchPayConstants {
    public static final String SEPERATOR = "|_|";
    public static final String CFRT03SEPERATOR = "|";
    public static String getSeperator(String transCode){
        return SEPERATOR;
    }
}
