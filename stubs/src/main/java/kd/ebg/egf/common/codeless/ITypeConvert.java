// Stand-in for the gateway framework's mapping of a business sub-type to its code-less type.
package kd.ebg.egf.common.codeless;

public interface ITypeConvert {

    /**
     * The code-less type of the business type, or null when it has none.
     */
    String convertCodelessType(String type);
}
