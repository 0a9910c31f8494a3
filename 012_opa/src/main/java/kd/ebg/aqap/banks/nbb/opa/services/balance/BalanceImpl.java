/*
 * Queries an account's balance from the bank and turns the reply into a single BalanceInfo. doBiz
 * does the whole exchange itself. It initialises the bank SDK for the requesting customer, builds
 * a JSON request for the one account and date range, sends it through NBBUtil, checks the return
 * code and reads the first returned entry. doBiz does not use pack or parse, which return null.
 */
package kd.ebg.aqap.banks.nbb.opa.services.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class BalanceImpl extends AbstractBalanceImpl implements IHisBalance, IBalance {
    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        // 2.执行发送请求
        String finalResult = null;
        try {
            // 初始化 NBCB sdk
            NBBUtil.initSdk(request.getHeader().getCustomerID());
            JSONObject reqStr = new JSONObject();
            // Reads the login parameter registered under "custId" in the channel metadata, the
            // online-banking customer number.
            String custId = RequestContextUtils.getBankParameterValue("custId");
            String startDate = request.getStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            String endDate = request.getEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            JSONObject data = new JSONObject();
            data.put("custId", custId);
            JSONArray acnt = new JSONArray();
            acnt.add(request.getAcnt().getAccNo());
            data.put("bankAccList", acnt);
            data.put("beginDate", startDate);
            data.put("endnDate", endDate);
            // Only one account number is sent and only the first page of up to 10 entries is
            // requested.
            data.put("pageSize", "10");
            data.put("currentPage", "1");
            reqStr.put("Data", data);
            finalResult = NBBUtil.send("accInfo", "queryAccount", reqStr.toJSONString(), this.getBizDesc());

        } catch (Exception e) {
            logger.info(e.getMessage());
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行请求出现异常。", "BalanceImpl_0", "ebg-aqap-banks-nbb-opa"), e);
        }
        // 3.解析响应结果
        JSONObject retJson = JSONObject.parseObject(finalResult);
        JSONObject retData = retJson.getJSONObject("Data");
        String code = retData.getString("retCode");
        String msg = retData.getString("retMsg");
        // "0000" is the only success code; any other retCode, compared case-insensitively, aborts
        // with the bank's retMsg in the error text.
        if (!"0000".equalsIgnoreCase(code)) {
            String errorMsg = String.format(ResManager.loadKDString("查询余额出错,银行返回错误:%s", "BalanceImpl_3", "ebg-aqap-banks-nbb-opa"), msg);
            throw EBExceiptionUtil.serviceException(errorMsg);

        }

        JSONArray acntList = retData.getJSONArray("list");
        // Only the first entry of the list is read, matching the single account sent in
        // bankAccList.
        JSONObject acc = acntList.getJSONObject(0);
        String bal = acc.getString("bal");
        String lastTime = acc.getString("lastTime");
        String curCode = acc.getString("curCode");
        LocalDateTime updateTime = LocalDateTime.parse(lastTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // 组装余额返回
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setCurrentBalance(new BigDecimal(bal));
        balanceInfo.setBalanceDateTime(updateTime);
        // The same bal value fills both the current and the available balance, since it is the
        // only amount read from the entry.
        balanceInfo.setAvailableBalance(new BigDecimal(bal));
        balanceInfo.setBankAcnt(request.getAcnt());
        balanceInfo.setBankCurrency(curCode);
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }


    @Override
    public String getBizCode() {
        return "tmsReport/queryAccount";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户信息查询接口。", "BalanceImpl_2", "ebg-aqap-banks-nbb-opa");
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        return null;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String response) {
        return null;
    }


    @Override
    public LocalDate limitDate() {
        // Returns the date 365 days before the current date, computed afresh on each call.
        return LocalDate.now().minusDays(365);
    }


    /**
     * 用于控制余额是否需要异步查询
     */
    @Override
    public boolean async() {
        return false;
    }


}
