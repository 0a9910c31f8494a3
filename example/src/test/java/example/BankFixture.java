package example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import stubs.bank.BankServer;
import stubs.bank.Ledger;

/**
 * A bank stand-in started in-process on a free port over the example ledger, and the gateway started
 * from the example data with the bank's logins pointed at that port.
 */
public class BankFixture implements AutoCloseable {

    public final Ledger ledger;
    public final BankServer server;
    public final int port;
    public final Gateway gateway;

    public BankFixture(BankServer server, String portKey, String... bankLoginIDs) throws IOException {
        this.ledger = Ledger.load(Paths.get("data/ledger.json"));
        this.server = server;
        this.port = server.start(ledger, 0);
        // Gateway.start clears the store and reloads it, so the logins can be repointed only after
        // it.
        this.gateway = Gateway.start("data/gateway.json");
        for (String bankLoginID : bankLoginIDs) {
            setLoginParam(bankLoginID, portKey, String.valueOf(port));
        }
    }

    /** A request file of the example, by its path under requests/. */
    public static String request(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get("requests", path)), StandardCharsets.UTF_8);
    }

    /** Changes one stored parameter of a bank login. */
    public static void setLoginParam(String bankLoginID, String key, String value) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle("aqap_bank_login_config", "",
                new QFilter[]{new QFilter("number", "=", bankLoginID), new QFilter("bank_config_id", "=", key)});
        // A missing row throws instead of leaving the login on its old port.
        if (row == null) {
            throw new IllegalStateException("bank login " + bankLoginID + " has no " + key);
        }
        row.set("bank_config_value", value);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    @Override
    public void close() {
        // The gateway closes before the bank it talks to.
        gateway.close();
        server.close();
    }
}
