/*
 * Checks the codeless path against an in-memory store. A row of the aqap_codeless table supplies a
 * request template, response paths and a field map. PackerUtil fills the template from a balance
 * request, and ParseAqapUtil reads records back from an XML answer, using the codeless entry
 * placed on the EBContext. Each test loads its own row through storeCodeless, and tearDown drops
 * both the thread's context and the store, so no row or bank version carries into the next test.
 */
package kd.ebg.aqap.business.codeless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import kd.bos.orm.store.MemoryStore;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.codeless.packer.PackerUtil;
import kd.ebg.aqap.business.codeless.parser.ParseAqapUtil;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class CodelessPackerParserTest {

    /**
     * Runs after every test. It destroys the context before it clears the store, which leaves
     * neither a bank version ID nor codeless rows behind.
     */
    @After
    public void tearDown() {
        EBContext.destroy();
        MemoryStore.clear();
    }

    /**
     * Only the number and the name are set; every other field of the account keeps BankAcnt's
     * default.
     */
    private static BankAcnt acnt(String accNo, String accName) {
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        acnt.setAccName(accName);
        return acnt;
    }

    /** Stores the codeless row and sets the context of its bank version. */
    private static EBContext storeCodeless(JSONObject row) throws Exception {
        // The store loads JSON in which each key names a table and holds that table's list of
        // rows, so the single row goes in as a one-element list under aqap_codeless.
        JSONObject data = new JSONObject();
        data.put("aqap_codeless", Lists.newArrayList(row));
        MemoryStore.load(new ByteArrayInputStream(data.toJSONString().getBytes(StandardCharsets.UTF_8)));
        EBContext context = new EBContext();
        // The version is set to CL_BANK, the row's bank_version_id, so a lookup by version on this
        // thread finds the row just stored.
        context.setBankVersionID("CL_BANK");
        EBContext.setContext(context);
        return context;
    }

    /** A balance query is packed from the bank version's template and the answer's records read back. */
    @Test
    public void balanceMessageIsPackedFromTheTemplateAndTheAnswerReadBack() throws Exception {
        JSONObject row = new JSONObject();
        row.put("id", 1);
        row.put("bank_version_id", "CL_BANK");
        row.put("struct_id", "S1");
        row.put("app", "BALANCE");
        row.put("interface_code", "balance");
        // ${name} takes a value. ${#rows}...${/rows} repeats its body once for each account. The
        // expected message below shows accNo, currency and accName filled in for each of the two
        // accounts, with the & in "A&B" written as &amp;.
        row.put("request_template", "<req><user>${userId}</user><date>${startDate}</date>${#rows}<acct no=\"${accNo}\" cur=\"${currency}\">${accName}</acct>${/rows}</req>");
        row.put("response_code_path", "rsp/head/code");
        row.put("response_msg_path", "rsp/head/msg");
        // Code 0000 maps to MIDDLE. The * entry catches every other code as FAIL, and the second
        // parse below relies on that catch-all for code E1.
        row.put("outer_result_map", "{\"0000\":\"MIDDLE\",\"*\":\"FAIL\"}");
        row.put("repeater_path", "rsp/list/row");
        // Maps each target field name to the element under a repeated row that holds it: ACC, BAL
        // and DT.
        row.put("need_param", "{\"accNo\":\"ACC\",\"currentBalance\":\"BAL\",\"balanceDateTime\":\"DT\"}");
        // With cur_setter 2, the assertions expect each balance to carry the request's currency,
        // 01.
        row.put("cur_setter", "2");
        EBContext context = storeCodeless(row);

        BankBalanceRequest request = new BankBalanceRequest();
        request.setBankAcntList(Lists.newArrayList(acnt("6222", "A&B"), acnt("6333", "C")));
        request.setCurrency("01");
        request.setStartDate(LocalDate.of(2024, 3, 5));
        // "S1" is the row's struct_id and "yyyyMMdd" is the date pattern. userId comes from the
        // extra map, and the request's start date is written with that pattern as eight digits.
        String message = PackerUtil.packerBalance(request, Collections.singletonMap("userId", "U1"), "S1", "yyyyMMdd");
        assertEquals("<req><user>U1</user><date>20240305</date><acct no=\"6222\" cur=\"01\">A&amp;B</acct>"
                + "<acct no=\"6333\" cur=\"01\">C</acct></req>", message);

        // Parsing is given the entry through the context, looked up by version, interface code,
        // struct ID and app. Packing above took only the struct ID directly.
        context.setCodeLess(CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCodeAndApp("CL_BANK", "balance", "S1", "BALANCE"));
        // The second row has no DT element. The test still expects two records and checks only
        // that row's balance.
        String answer = "<rsp><head><code>0000</code><msg>ok</msg></head><list>"
                + "<row><ACC>6222</ACC><BAL>100.50</BAL><DT>2024-03-05</DT></row><row><ACC>6333</ACC><BAL>7</BAL></row></list></rsp>";
        List<BalanceInfo> balances = ParseAqapUtil.parseBalance(request, answer);
        assertEquals(2, balances.size());
        assertEquals("6222", balances.get(0).getBankAcnt().getAccNo());
        assertEquals(new BigDecimal("100.50"), balances.get(0).getCurrentBalance());
        // A DT holding only a date is expected back as the start of that day.
        assertEquals(LocalDate.of(2024, 3, 5).atStartOfDay(), balances.get(0).getBalanceDateTime());
        assertEquals("01", balances.get(0).getBankCurrency());
        assertEquals(new BigDecimal("7"), balances.get(1).getCurrentBalance());
        // Code E1 falls to the * entry, FAIL, and parseBalance must throw EBServiceException. fail
        // runs only if the call returns normally.
        try {
            ParseAqapUtil.parseBalance(request, "<rsp><head><code>E1</code><msg>no</msg></head></rsp>");
            fail("a failed answer is an error");
        } catch (EBServiceException expected) {
            // the outer code maps to FAIL
        }
    }

    /** A detail's time given with dashes, a space and colons is read back. */
    @Test
    public void detailTimeWithSpaceAndColonsIsReadBack() throws Exception {
        // This row has no request_template, because this test only parses an answer.
        JSONObject row = new JSONObject();
        row.put("id", 2);
        row.put("bank_version_id", "CL_BANK");
        row.put("struct_id", "S2");
        row.put("app", "DETAIL");
        row.put("interface_code", "detail");
        row.put("response_code_path", "rsp/head/code");
        row.put("response_msg_path", "rsp/head/msg");
        row.put("outer_result_map", "{\"0000\":\"MIDDLE\",\"*\":\"FAIL\"}");
        row.put("repeater_path", "rsp/list/row");
        row.put("need_param", "{\"accNo\":\"ACC\",\"detailDateTime\":\"DT\"}");
        row.put("json_map_param", "[\"ACC\"]");
        row.put("cur_setter", "1");
        EBContext context = storeCodeless(row);
        // The entry is set on the context right after the store is loaded, before the parse that
        // needs it.
        context.setCodeLess(CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCodeAndApp("CL_BANK", "detail", "S2", "DETAIL"));

        String answer = "<rsp><head><code>0000</code><msg>ok</msg></head><list>"
                + "<row><ACC>6222</ACC><DT>2024-01-05 10:20:30</DT></row></list></rsp>";
        // An empty BankDetailRequest is enough here. DT, mapped through detailDateTime, is
        // expected to come back as the transaction time with its seconds kept.
        List<DetailInfo> details = ParseAqapUtil.parseDetail(new BankDetailRequest(), answer);
        assertEquals(LocalDateTime.of(2024, 1, 5, 10, 20, 30), details.get(0).getTransTime());
    }
}
