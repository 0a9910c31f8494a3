/*
 * Runs scheduled tasks by class name through Gateway.call, the way the host's scheduler runs them,
 * and then checks what they stored: detail sync records, login link checks and alert messages,
 * along with the SMS messages captured by KDSMSSender. Before each test, a CMS bank server and a
 * proxy server start on free ports, a gateway starts from the example data, and login jlbcms01's
 * exchangePort and frontProxy_Port are pointed at the two servers; after each test, all three are
 * closed. The port parameters are set only after Gateway.start, because start clears the store and
 * reloads it from the data file.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.login.utils.sms.impl.KDSMSSender;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.model.DetailSyncRecord;
import kd.ebg.aqap.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import stubs.bank.Ledger;
import stubs.bank.cms.CmsServer;
import stubs.bank.proxy.ProxyServer;

/**
 * The scheduled tasks, run by class name as the host's scheduler runs them, against the CMS stand-in
 * (吉林银行, login jlbcms01) over a ledger with one more transaction, dated yesterday.
 */
public class ScheduleJobsTest {

    static final String ACC = "6229000000006101";
    /**
     * All date ranges in the tests end at this date, and the added ledger transaction is dated on
     * it.
     */
    static final LocalDate YESTERDAY = LocalDate.now().minusDays(1);

    private Ledger ledger;
    private final CmsServer bank = new CmsServer();
    private final ProxyServer proxy = new ProxyServer();
    private Gateway gateway;

    @Before
    public void start() throws Exception {
        // Reads the example ledger as JSON and appends one transaction of 321.00 on ACC at 11:20
        // yesterday with memo 补偿; the compensation test later looks for that memo among the stored
        // details.
        JSONObject json = JSON.parseObject(new String(Files.readAllBytes(Paths.get("data/ledger.json")), StandardCharsets.UTF_8));
        json.getJSONArray("transactions").add(JSON.parseObject("{\"id\":\"schedule-1\",\"accNo\":\"" + ACC + "\",\"dateTime\":\""
                + YESTERDAY + "T11:20:00\",\"amount\":\"321.00\",\"counterAccNo\":\"6229000000006102\",\"counterName\":\"吉林测试企业二\",\"memo\":\"补偿\"}"));
        // The servers below are started over this changed ledger, not over the file on disk.
        ledger = Ledger.load(new ByteArrayInputStream(json.toJSONString().getBytes(StandardCharsets.UTF_8)));
        int bankPort = bank.start(ledger, 0);
        int proxyPort = proxy.start(ledger, 0);
        gateway = Gateway.start("data/gateway.json");
        BankFixture.setLoginParam("jlbcms01", "exchangePort", String.valueOf(bankPort));
        BankFixture.setLoginParam("jlbcms01", "frontProxy_Port", String.valueOf(proxyPort));
        // Clears captured messages, so each test counts only the SMS its own tasks sent.
        KDSMSSender.clearSentMessages();
    }

    @After
    public void stop() {
        gateway.close();
        proxy.close();
        bank.close();
    }

    /**
     * Reads the sync records for tenant T100, ACC and CNY with sync dates from the given day
     * through YESTERDAY; the counts below treat both ends as included, so starting at YESTERDAY
     * minus 7 gives 8 days.
     */
    private List<DetailSyncRecord> syncRecords(LocalDate from) {
        return SpringContextUtil.getBean(DetailSyncRecordRepository.class)
                .findByCustomIDAndAccNoAndCurrencyAndSyncDateBetween("T100", ACC, "CNY", from, YESTERDAY);
    }

    @Test
    public void compensationFetchesTheMissingDaysAgain() throws Exception {
        // scope "7,0": the task fetches again the eight days up to yesterday
        LocalDate from = YESTERDAY.minusDays(7);
        gateway.call("kd.ebg.aqap.business.detail.schedule.DetailCompletionCheckAndCompensationScheduleJob", "{}");
        // Waits up to 30 seconds for the fetches the task started on other threads; assertTrue
        // fails the test if they have not ended, so the records are read only after fetching is
        // done.
        assertTrue(ThreadPools.awaitOnceTasks(30000));

        List<DetailSyncRecord> records = syncRecords(from);
        assertEquals(8, records.size());
        assertTrue(records.stream().allMatch(r -> "1".equals(r.getIsCompleted())));
        bank.close();  // what follows is read from the stored details alone
        // Dates are sent without dashes, so an ISO date of the form YYYY-MM-DD becomes YYYYMMDD; a
        // pageSize of 100 puts all eight days' details on one page as long as there are no more
        // than 100 of them.
        DetailResponse stored = (DetailResponse) gateway.call("detail", "{\"header\":{\"customId\":\"T100\",\"accNo\":\"" + ACC
                + "\",\"currency\":\"CNY\",\"bizType\":\"DETAIL\",\"subBizType\":\"HISTORY_DETAIL\"},\"body\":{\"startDate\":\""
                + from.toString().replace("-", "") + "\",\"endDate\":\"" + YESTERDAY.toString().replace("-", "") + "\",\"pageNum\":1,\"pageSize\":100}}");
        // The number of stored details must equal what the ledger itself holds for the same
        // account and range.
        assertEquals(ledger.transactions(ACC, from, YESTERDAY).size(), stored.getBody().getDetails().size());
        assertTrue(stored.getBody().getDetails().stream().anyMatch(d -> "补偿".equals(d.getExplanation())));
    }

    @Test
    public void incompleteDaysAreRecordedAndAlerted() throws Exception {
        // Unlike the compensation test, nothing is awaited here: the records and messages are
        // checked right after the call returns.
        gateway.call("kd.ebg.aqap.business.detail.schedule.DetailCompletionCheckAndSendMsgScheduleJob", "{}");

        // scope "7,0": the seven days up to yesterday, none fetched yet
        List<DetailSyncRecord> records = syncRecords(YESTERDAY.minusDays(6));
        assertEquals(7, records.size());
        assertTrue(records.stream().noneMatch(r -> "1".equals(r.getIsCompleted())));
        List<String[]> sent = KDSMSSender.getSentMessages();
        assertEquals(1, sent.size());
        // Each sent entry is an array holding the phone number first and the text second.
        assertEquals("13800000001", sent.get(0)[0]);
        assertTrue(sent.get(0)[1].contains(YESTERDAY.toString()));
        // alerts counts only rows whose result is "true".
        assertEquals(1, alerts("13800000001").size());
    }

    @Test
    public void brokenLinkIsRecordedAndAlerted() throws Exception {
        String task = "kd.ebg.aqap.common.framework.task.BLoginLinkCheckTask";
        gateway.call(task, "{}");
        assertEquals("normal", linkChecks().get(0).getString("status"));
        assertTrue(KDSMSSender.getSentMessages().isEmpty());

        // the next window, with the bank gone
        DeleteServiceHelper.delete("aqap_login_link_check", new QFilter[]{new QFilter("bank_login_id", "=", "jlbcms01")});
        // The socket is closed on leaving the block, so the login is pointed at a port with
        // nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            BankFixture.setLoginParam("jlbcms01", "exchangePort", String.valueOf(closed.getLocalPort()));
        }
        gateway.call(task, "{}");
        assertEquals("exception", linkChecks().get(0).getString("status"));
        List<String[]> sent = KDSMSSender.getSentMessages();
        assertEquals(1, sent.size());
        assertEquals("13800000002", sent.get(0)[0]);
        assertTrue(sent.get(0)[1].contains("jlbcms01"));
        assertEquals(1, alerts("13800000002").size());
    }

    /**
     * Link-check rows for login jlbcms01; the tests read only the first row, so the row from an
     * earlier run must be deleted before a second run is checked.
     */
    private static DynamicObjectCollection linkChecks() {
        return QueryServiceHelper.query("aqap_login_link_check", "status", new QFilter[]{new QFilter("bank_login_id", "=", "jlbcms01")});
    }

    private static DynamicObjectCollection alerts(String phone) {
        return QueryServiceHelper.query("aqap_alert_message", "message,result",
                new QFilter[]{new QFilter("receiver", "=", phone), new QFilter("result", "=", "true")});
    }
}
