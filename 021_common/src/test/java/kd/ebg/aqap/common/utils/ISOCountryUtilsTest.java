/*
 * Checks ISOCountryUtils lookups of country data by two-letter code, three-letter code and Chinese
 * name, and checks that unknown input gives null.
 */
package kd.ebg.aqap.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.ebg.egf.common.framework.bank.info.CountryISOCode;

public class ISOCountryUtilsTest {

    private final ISOCountryUtils utils = ISOCountryUtils.getInstance();

    /** The shipped sheet is read from its first data row to its last country. */
    @Test
    public void findsCountriesByAlpha2Alpha3AndChineseName() {
        // getCountryInfo accepts both the alpha-2 "CN" and the alpha-3 "CHN", and each gives the
        // other form back.
        CountryISOCode china = utils.getCountryInfo("CN");
        assertEquals("CHN", china.geteChart3());
        assertEquals("156", china.getNumberCode());
        assertEquals("China", china.getSimpleEn());
        assertEquals("CN", utils.getCountryInfo("CHN").geteChart2());
        assertEquals("CHN", utils.getCountryInfoByName("中国").geteChart3());
        assertEquals("AW", utils.getCountryInfo("ABW").geteChart2());
        CountryISOCode zimbabwe = utils.getCountryInfoByName("津巴布韦");
        assertEquals("ZWE", zimbabwe.geteChart3());
        assertEquals("津巴布韦共和国", zimbabwe.getDescCn());
        assertEquals("Republic of Zimbabwe", zimbabwe.getDescEn());
        // An unknown code and an empty name both give null rather than throwing.
        assertNull(utils.getCountryInfo("XX"));
        assertNull(utils.getCountryInfoByName(""));
    }
}
