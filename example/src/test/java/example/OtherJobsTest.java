/*
 * Runs the bank-login, account-sync and ping services through the gateway and checks both their
 * answers and what they leave in the host store. Each test starts a new gateway from
 * data/gateway.json, and Gateway.start clears and reloads the store, so changes made by one test
 * do not carry into the next. The ping test goes through BankFixture, which also starts an eweb
 * bank server and points login GDNXS-L1's exchangePort at it.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.entity.biz.bankloginconfig.BankLoginConfigResponse;
import kd.ebg.aqap.common.entity.biz.banklogindetail.BankLoginDetailResponse;
import kd.ebg.aqap.common.entity.biz.listbanklogin.ListBankLoginResponse;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorResponse;
import kd.ebg.aqap.common.entity.biz.syncaccount.SyncAccountResponse;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginResponse;
import stubs.bank.eweb.EwebBankServer;

/**
 * The jobs that need no bank: bank logins, account and login sync; and the ping of a login's
 * front-end machine.
 */
public class OtherJobsTest {

    /**
     * Reads requests/other/<name>.json; for example, "ping" reads requests/other/ping.json.
     */
    private static String request(String name) throws Exception {
        return BankFixture.request("other/" + name + ".json");
    }

    /**
     * Returns the name of the first row with this account number whose enable is "1", or null when
     * there is none; a deleted or disabled account therefore reads as null, which the delete check
     * below relies on.
     */
    private static String storedAccountName(String accNo) {
        return QueryServiceHelper.query("aqap_bank_acnt", "name,enable", new QFilter[]{new QFilter("number", "=", accNo)})
                .stream().filter(r -> "1".equals(r.getString("enable"))).map(r -> r.getString("name")).findFirst().orElse(null);
    }

    @Test
    public void bankLoginsTheirFieldsAndValues() throws Exception {
        try (Gateway gateway = Gateway.start("data/gateway.json")) {
            ListBankLoginResponse logins = (ListBankLoginResponse) gateway.call("listBankLogin", request("listBankLogin"));
            assertTrue(logins.getBody().getDetails().stream().anyMatch(d -> "GDNXS-L1".equals(d.getLoginID())));

            BankLoginConfigResponse fields = (BankLoginConfigResponse) gateway.call("bankLoginConfig", request("bankLoginConfig"));
            assertTrue(fields.getBody().getConfigs().stream().anyMatch(c -> "userPassword".equals(c.getBankConfigID()) && c.isMustInput()));

            BankLoginDetailResponse values = (BankLoginDetailResponse) gateway.call("bankLoginDetail", request("bankLoginDetail"));
            assertEquals("eweb6300", values.getBody().getConfigs().stream()
                    .filter(c -> "userPassword".equals(c.getBankConfigID())).findFirst().get().getBankConfigValue());

            // The login ID returned by the sync is then looked for in a second listing, which
            // shows that the sync stored the login and did not only answer.
            SyncBankLoginResponse added = (SyncBankLoginResponse) gateway.call("syncBankLogin", request("syncBankLogin"));
            String newLogin = added.getBody().getBankLoginID();
            ListBankLoginResponse after = (ListBankLoginResponse) gateway.call("listBankLogin", request("listBankLogin"));
            assertTrue(after.getBody().getDetails().stream().anyMatch(d -> newLogin.equals(d.getLoginID())));
        }
    }

    @Test
    public void accountIsAddedRenamedAndDeleted() throws Exception {
        try (Gateway gateway = Gateway.start("data/gateway.json")) {
            // The same request text is reused with string replacements to rename, delete and
            // refuse, so these steps depend on the exact text of syncAccount.json, including the
            // spacing in "operationCode": 1.
            String add = request("syncAccount");
            SyncAccountResponse added = (SyncAccountResponse) gateway.call("syncAccount", add);
            assertEquals("SUCCESS", added.getBody().getAccounts().get(0).getSyncStatus());
            assertEquals("广东示例新设有限公司", storedAccountName("80020000000009"));

            gateway.call("syncAccount", add.replace("广东示例新设有限公司", "广东示例更名有限公司"));
            assertEquals("广东示例更名有限公司", storedAccountName("80020000000009"));

            // Changing operationCode from 1 to 2 turns the add into a delete; afterwards no
            // enabled row with this number is found.
            gateway.call("syncAccount", add.replace("\"operationCode\": 1", "\"operationCode\": 2"));
            assertNull(storedAccountName("80020000000009"));

            // An unknown currency code makes the service answer with an exception instead of
            // syncing.
            SyncAccountResponse refused = (SyncAccountResponse) gateway.call("syncAccount", add.replace("CNY", "XXX"));
            assertNotNull(refused.getException());

            // an account number of other characters than digits is refused
            refused = (SyncAccountResponse) gateway.call("syncAccount", add.replace("80020000000009", "6229-ABC"));
            assertEquals("账号[6229-ABC]包含非法字符,请检查", refused.getException().getMessage());
        }
    }

    @Test
    public void pingReachesTheLoginsFrontEndMachineOnly() throws Exception {
        // Binds a free port and closes the socket at once, leaving a port number with nothing
        // listening; it is used later to make the ping fail to connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try (BankFixture bank = new BankFixture(new EwebBankServer(), "exchangePort", "GDNXS-L1")) {
            MonitorResponse up = (MonitorResponse) bank.gateway.call("ping", request("ping"));
            assertNull(up.getException());
            // The answer's data echoes the bank version and the login that were pinged.
            assertEquals("#ping#[{\"bankVersionId\":\"GDNXS_DC\",\"bankLoginId\":\"GDNXS-L1\"}]", up.getBody().getData());

            // The same gateway and store stay in use, so the next ping reads this changed port and
            // gets a connection exception.
            BankFixture.setLoginParam("GDNXS-L1", "exchangePort", String.valueOf(closedPort));
            MonitorResponse down = (MonitorResponse) bank.gateway.call("ping", request("ping"));
            assertTrue(down.getException().isConnectionException());
        }
    }
}
