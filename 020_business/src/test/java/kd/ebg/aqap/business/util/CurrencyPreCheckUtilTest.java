/*
 * Tests the currency checks made before a balance or detail query. Three services differ only by
 * class, and the currency model each one follows comes from the test resources named in the class
 * comment, not from code. setUp loads bank ABC_DC with CNY as bank code 01 and USD as 14, and sets
 * the context's bank version to ABC_DC. refused passes only when the check throws
 * EBPreCheckException.
 */
package kd.ebg.aqap.business.util;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.orm.store.MemoryStore;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.BankAcnt;

/** The services are listed in the test resources balance/detail_currency_model.properties. */
public class CurrencyPreCheckUtilTest {

    public static class PlainService implements IBankService<Object, Object, Object> {
        public Object doBiz(Object request) {
            return null;
        }

        public boolean match(Object client) {
            return true;
        }

        public String getDeveloper() {
            return "";
        }

        public String getBizCode() {
            return "";
        }

        public String getBizDesc() {
            return "";
        }
    }

    public static class OneCurrencyService extends PlainService {
    }

    public static class CnyOnlyService extends PlainService {
    }

    @Before
    public void setUp() {
        // $refs declares that bank_version in aqap_bank_currency refers to aqap_bank rows, so the
        // value 1 ties both currencies to bank ABC_DC.
        String data = "{\"$refs\":{\"aqap_bank_currency\":{\"bank_version\":\"aqap_bank\"}},"
                + "\"aqap_bank\":[{\"id\":1,\"number\":\"ABC_DC\"}],"
                + "\"aqap_bank_currency\":[{\"id\":1,\"number\":\"CNY\",\"bank_currency\":\"01\",\"bank_version\":1},"
                + "{\"id\":2,\"number\":\"USD\",\"bank_currency\":\"14\",\"bank_version\":1}]}";
        MemoryStore.load(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
        EBContext context = new EBContext();
        context.setBankVersionID("ABC_DC");
        EBContext.setContext(context);
    }

    @After
    public void tearDown() {
        EBContext.destroy();
        MemoryStore.clear();
    }

    /**
     * A normal return reaches fail. Any exception other than EBPreCheckException, including fail's
     * AssertionError, passes through.
     */
    private static void refused(Runnable check) {
        try {
            check.run();
            fail("the currency is refused");
        } catch (EBPreCheckException expected) {
            // refused before the bank is asked
        }
    }

    @Test
    public void balanceServicesKeepToTheirCurrencyModel() {
        BankAcnt cnyAcnt = new BankAcnt();
        cnyAcnt.setAccNo("6222");
        cnyAcnt.setCurrency("CNY");
        // OneCurrencyService wants the request code to match the account's currency. The CNY
        // account passes with 01 and is refused with 14, while the USD account passes with 14.
        CurrencyPreCheckUtil.checkBalanceCurrency(new OneCurrencyService(), cnyAcnt, "01");
        refused(() -> CurrencyPreCheckUtil.checkBalanceCurrency(new OneCurrencyService(), cnyAcnt, "14"));
        BankAcnt usdAcnt = new BankAcnt();
        usdAcnt.setCurrency("USD");
        CurrencyPreCheckUtil.checkBalanceCurrency(new OneCurrencyService(), usdAcnt, "14");
        // CnyOnlyService refuses 14 even for a USD account and accepts 01 for it.
        refused(() -> CurrencyPreCheckUtil.checkBalanceCurrency(new CnyOnlyService(), usdAcnt, "14"));
        CurrencyPreCheckUtil.checkBalanceCurrency(new CnyOnlyService(), usdAcnt, "01");
        // PlainService is not listed in the resources, and a CNY account with code 14 passes.
        CurrencyPreCheckUtil.checkBalanceCurrency(new PlainService(), cnyAcnt, "14");
    }

    @Test
    public void detailServicesKeepToTheirCurrencyModel() {
        // For OneCurrencyService the name and the code must agree: USD with 14 passes and USD with
        // 01 is refused. For CnyOnlyService, USD with 01 passes and CNY with 14 is refused, so the
        // code decides.
        CurrencyPreCheckUtil.checkDetailCurrency(new OneCurrencyService(), "USD", "14");
        refused(() -> CurrencyPreCheckUtil.checkDetailCurrency(new OneCurrencyService(), "USD", "01"));
        CurrencyPreCheckUtil.checkDetailCurrency(new CnyOnlyService(), "USD", "01");
        refused(() -> CurrencyPreCheckUtil.checkDetailCurrency(new CnyOnlyService(), "CNY", "14"));
        CurrencyPreCheckUtil.checkDetailCurrency(new PlainService(), "CNY", "14");
    }
}
