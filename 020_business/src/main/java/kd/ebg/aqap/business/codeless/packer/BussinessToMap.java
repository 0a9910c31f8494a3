/*
 * Turns business request objects into flat string maps for codeless packing, all through the
 * shared ObjectToMapUtilT converter with a caller-given date pattern. Single requests are wrapped
 * in a one-element list so the list-based converter can be reused, and the credit and payment
 * variants return just the first converted map. The balance and detail variants return every map
 * and then add fields the converter does not take from the object itself: currency and a formatted
 * date range for balances, and the account number for details.
 */
package kd.ebg.aqap.business.codeless.packer;

import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.credit.queryCredit.bank.BankQueryCreditDetailRequest;
import kd.ebg.aqap.business.credit.queryCreditReceived.bank.BankQueryCreditReceivedDetailRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.codeless.ObjectToMapUtilT;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class BussinessToMap {

    /**
     * 把对应的bespoke的实体类对象转为map对象
     */
    public static Map<String, String> getMapCreditQuery(BankQueryCreditDetailRequest creditDetailRequest, String dateFormater) {
        // Wraps the single request so the list-based converter can be used; the first map of the
        // result belongs to this request.
        List<BankQueryCreditDetailRequest> bankNoteDetailRequestBodies = Collections.singletonList(creditDetailRequest);
        List<Map<String, String>> maps = ObjectToMapUtilT.getInstance().getMapListCommon(bankNoteDetailRequestBodies, dateFormater);
        return maps.get(0);
    }

    /**
     * 把对应的bespoke的实体类对象转为map对象
     */
    public static Map<String, String> getMapCreditReceived(BankQueryCreditReceivedDetailRequest creditDetailRequest, String dateFormater) {
        List<BankQueryCreditReceivedDetailRequest> bankNoteDetailRequestBodies = Collections.singletonList(creditDetailRequest);
        List<Map<String, String>> maps = ObjectToMapUtilT.getInstance().getMapListCommon(bankNoteDetailRequestBodies, dateFormater);
        return maps.get(0);
    }

    /**
     * 把对应的bespoke的实体类对象转为map对象
     */
    public static Map<String, String> getMapCreditOpen(List<OpenCreditDetail> details, String dateFormater) {
        // Only the first map of the converted list is returned; any further maps are dropped.
        List<Map<String, String>> maps = ObjectToMapUtilT.getInstance().getMapListCommon(details, dateFormater);
        return maps.get(0);
    }

    /**
     * 把对应的bespoke的实体类对象转为map对象
     */
    public static Map<String, String> getMapPay(List<PaymentInfo> details, String dateFormater) {
        List<Map<String, String>> maps = ObjectToMapUtilT.getInstance().getMapListCommon(details, dateFormater);
        return maps.get(0);
    }

    /**
     * 把对应的bespoke的实体类对象转为map对象
     */
    public static List<Map<String, String>> getMapBalance(BankBalanceRequest request, String dateFormater) {
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        List<Map<String, String>> maps = ObjectToMapUtilT.getInstance().getMapListCommon(bankAcntList, dateFormater);
        // Missing start or end dates stay as empty strings rather than null, so every account map
        // still gets both keys.
        String startDate = "";
        String endDate = "";

        if (request.getStartDate() != null) {
            // Formatted with the caller's pattern, so for example yyyyMMdd gives eight digits with
            // no separators.
            startDate = request.getStartDate().format(DateTimeFormatter.ofPattern(dateFormater));
        }
        if (request.getEndDate() != null) {
            endDate = request.getEndDate().format(DateTimeFormatter.ofPattern(dateFormater));
        }

        // The same currency and date range go into each account map, replacing any value the
        // converter put under these keys.
        for (Map<String, String> map : maps) {
            //补齐这些字段
            map.put("currency", request.getCurrency());
            map.put("startDate", startDate);
            map.put("endDate", endDate);

        }
        return maps;
    }

    public static List<Map<String, String>> getMapDetail(BankDetailRequest request, String dateFormater) {
        List<BankDetailRequest> requestList = Collections.singletonList(request);
        List<Map<String, String>> maps = ObjectToMapUtilT.getInstance().getMapListCommon(requestList, dateFormater);
        // Requires the request to carry an account; its number is copied under key accNo into each
        // map.
        String accNo = request.getAcnt().getAccNo();

        for (Map<String, String> map : maps) {
            //补齐这些字段
            map.put("accNo", accNo);

        }
        return maps;
    }

}
