/*
 * Reads, once when the class is initialised, two comma-separated lists of fully qualified class
 * names from the classpath file balance_currency_model.properties: balance implementations limited
 * to one currency per account, and those limited to CNY. The static checks isOneCurrencyModel and
 * isCNYCurrencyModel test a name against the sets held by the single eager instance. If the file
 * cannot be found, the error is logged and both sets stay empty, so each check returns false.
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

public class BalanceCurrencyModelUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceCurrencyModelUtil.class);

    /**
     * Built eagerly during class initialisation, so the file is read on first use of the class.
     */
    private static final BalanceCurrencyModelUtil instance = new BalanceCurrencyModelUtil();

    /**
     * Defaults to empty; the constructor replaces the whole set rather than adding to it.
     */
    private volatile Set<String> oneCurrencyClassSet = new HashSet<>(16);
    private volatile Set<String> cnyCurrencyClassSet = new HashSet<>(16);

    private static final String FILE_NAME = "balance_currency_model.properties";

    private static final String KEY_ONE = "balance.currency.model.one";
    private static final String KEY_CNY = "balance.currency.model.cny";

    /**
     * Public, so another instance can be built and will re-read the file, but the static checks
     * only consult the shared instance.
     */
    public BalanceCurrencyModelUtil() {
        try {
            Properties properties = new Properties();
            // Guava throws IllegalArgumentException when the resource is absent; the outer catch
            // logs it.
            URL url = Resources.getResource(FILE_NAME);
            try (InputStream stream = url.openStream()) {
                // Decoded as UTF-8 instead of the ISO-8859-1 that Properties.load uses for a raw
                // stream.
                properties.load(new InputStreamReader(stream, "utf-8"));
                // 配置值为逗号分隔的接口实现类全名
                String oneClassNames = properties.getProperty(KEY_ONE);
                logger.monitorInfo(ResManager.loadKDString("获取余额单币种模式接口实现类集合开始。", "BalanceCurrencyModelUtil_1", "ebg-aqap-business"));
                // A missing or empty key leaves the set empty.
                if(StringUtils.isNotEmpty(oneClassNames)) {
                    // Spring's tokenizer trims each token and drops empty ones, so " a.B ,
                    // ,c.D,a.B" yields the set {a.B, c.D}.
                    oneCurrencyClassSet = new HashSet<>(Arrays.asList(org.springframework.util.StringUtils.tokenizeToStringArray(oneClassNames, ",")));
                }
                logger.monitorInfo(String.format(ResManager.loadKDString("获取余额单币种模式接口实现类集合完成，数量为%s。", "BalanceCurrencyModelUtil_2", "ebg-aqap-business"), oneCurrencyClassSet.size()));

                String cnyClassNames = properties.getProperty(KEY_CNY);
                logger.monitorInfo(ResManager.loadKDString("获取余额人民币模式接口实现类集合开始。", "BalanceCurrencyModelUtil_3", "ebg-aqap-business"));
                if(StringUtils.isNotEmpty(cnyClassNames)) {
                    cnyCurrencyClassSet = new HashSet<>(Arrays.asList(org.springframework.util.StringUtils.tokenizeToStringArray(cnyClassNames, ",")));
                }
                logger.monitorInfo(String.format(ResManager.loadKDString("获取余额人民币模式接口实现类集合完成，数量为%s。", "BalanceCurrencyModelUtil_4", "ebg-aqap-business"), cnyCurrencyClassSet.size()));
            }

        } catch (Exception e) {
            // Swallowed so a bad file does not stop class initialisation.
            logger.error("load " + FILE_NAME + " exception", e);
        }
    }

    public static BalanceCurrencyModelUtil getInstance(){
        return instance;
    }

    private Set<String> getOneCurrencyClassSet() {
        return oneCurrencyClassSet;
    }

    private Set<String> getCNYCurrencyClassSet() {
        return cnyCurrencyClassSet;
    }

    /**
     * Exact, case-sensitive match on the full class name.
     */
    public static boolean isOneCurrencyModel(String className) {
        return getInstance().getOneCurrencyClassSet().contains(className);
    }

    public static boolean isCNYCurrencyModel(String className) {
        return getInstance().getCNYCurrencyClassSet().contains(className);
    }
}
