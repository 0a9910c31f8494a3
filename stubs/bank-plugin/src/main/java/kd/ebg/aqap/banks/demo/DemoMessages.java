// Stand-in for a bank plug-in that no folder of this project holds: the services of account cancel and
// balance reconciliation (IApply, IBalanceStatement, IBalanceReconciliation, IQueryBalanceReconciliation)
// for bank version PAB_OPA, speaking to stubs.bank.demo.DemoBankServer.
package kd.ebg.aqap.banks.demo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The example bank's messages: a JSON object posted to the bank login's address, its "service"
 * naming what is asked; the answer carries "code" ("0000" when the bank did it) and "msg".
 */
final class DemoMessages {

    static final String SUCCESS_CODE = "0000";

    private DemoMessages() {
    }

    /** The message of a service with its fields, given as name, value, name, value, ... */
    static String pack(String service, String... fields) {
        JSONObject message = new JSONObject(true);
        message.put("service", service);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            message.put(fields[i], fields[i + 1]);
        }
        return message.toJSONString();
    }

    static JSONObject read(String answer) {
        return JSON.parseObject(answer);
    }
}
