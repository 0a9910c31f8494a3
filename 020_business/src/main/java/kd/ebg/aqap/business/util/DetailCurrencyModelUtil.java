/*
 * Loads, once at class initialisation, two comma-separated lists of fully qualified class names
 * from detail_currency_model.properties on the classpath: transaction-detail implementations that
 * handle one currency per account, and those that handle only CNY. The static checks
 * isOneCurrencyModel and isCNYCurrencyModel look a name up in the sets of the single eager
 * instance. When the file cannot be found the error is only logged and both sets remain empty, so
 * each check returns false.
 */
package kd.ebg.aqap.business.util;

import com.google.common.io.Resources;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class DetailCurrencyModelUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DetailCurrencyModelUtil.class);

    /**
     * Created eagerly when the class initialises, which is when the file gets read.
     */
    private static final DetailCurrencyModelUtil instance = new DetailCurrencyModelUtil();

    /**
     * Empty by default; the constructor swaps in a new set instead of filling this one.
     */
    private volatile Set<String> oneCurrencyClassSet = new HashSet<>(16);
    private volatile Set<String> cnyCurrencyClassSet = new HashSet<>(16);

    private static final String FILE_NAME = "detail_currency_model.properties";

    private static final String KEY_ONE = "detail.currency.model.one";
    private static final String KEY_CNY = "detail.currency.model.cny";

    /**
     * Public, so extra instances are possible and each re-reads the file, yet the static checks
     * use only the shared instance.
     */
    public DetailCurrencyModelUtil() {
        try {
            Properties properties = new Properties();
            // Guava's getResource throws IllegalArgumentException for a missing file, caught and
            // logged below.
            URL url = Resources.getResource(FILE_NAME);
            try (InputStream stream = url.openStream()) {
                // Read as UTF-8 through a reader rather than ISO-8859-1 from a raw stream.
                properties.load(new InputStreamReader(stream, "utf-8"));
                // 配置值为逗号分隔的接口实现类全名
                String oneClassNames = properties.getProperty(KEY_ONE);
                logger.monitorInfo(ResManager.loadKDString("获取交易明细单币种模式接口实现类集合开始。", "DetailCurrencyModelUtil_1", "ebg-aqap-business"));
                // An absent or empty value keeps the empty default.
                if(StringUtils.isNotEmpty(oneClassNames)) {
                    // Tokens are trimmed and blanks dropped, and the set merges repeats, so "x.Y,
                    // x.Y ,,z.W" gives {x.Y, z.W}.
                    oneCurrencyClassSet = new HashSet<>(Arrays.asList(org.springframework.util.StringUtils.tokenizeToStringArray(oneClassNames, ",")));
                }
                logger.monitorInfo(String.format(ResManager.loadKDString("获取交易明细单币种模式接口实现类集合完成，数量为%s。", "DetailCurrencyModelUtil_2", "ebg-aqap-business"), oneCurrencyClassSet.size()));

                String cnyClassNames = properties.getProperty(KEY_CNY);
                logger.monitorInfo(ResManager.loadKDString("获取交易明细人民币模式接口实现类集合开始。", "DetailCurrencyModelUtil_3", "ebg-aqap-business"));
                if(StringUtils.isNotEmpty(cnyClassNames)) {
                    cnyCurrencyClassSet = new HashSet<>(Arrays.asList(org.springframework.util.StringUtils.tokenizeToStringArray(cnyClassNames, ",")));
                }
                logger.monitorInfo(String.format(ResManager.loadKDString("获取交易明细人民币模式接口实现类集合完成，数量为%s。", "DetailCurrencyModelUtil_4", "ebg-aqap-business"), cnyCurrencyClassSet.size()));
            }

        } catch (Exception e) {
            // Logged and swallowed, leaving class initialisation to complete.
            logger.error("load " + FILE_NAME + " exception", e);
        }
    }

    public static DetailCurrencyModelUtil getInstance(){
        return instance;
    }

    private Set<String> getOneCurrencyClassSet() {
        return oneCurrencyClassSet;
    }

    private Set<String> getCNYCurrencyClassSet() {
        return cnyCurrencyClassSet;
    }

    /**
     * The match is exact and case-sensitive on the full class name.
     */
    public static boolean isOneCurrencyModel(String className) {
        return getInstance().getOneCurrencyClassSet().contains(className);
    }

    public static boolean isCNYCurrencyModel(String className) {
        return getInstance().getCNYCurrencyClassSet().contains(className);
    }
}
