/*
 * Builds outgoing request messages for codeless banks: each method turns a business request into
 * string maps through BussinessToMap and hands them to PackerCommon. Credit, balance and detail
 * packing go through packerCommonByApp with a fixed URI name and business category, while payment
 * packing goes through packerCommonByCodeless with the given CodeLess configuration. The three
 * credit methods each produce one map and add the account number under key accno before packing.
 */
package kd.ebg.aqap.business.codeless.packer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailRequest;
import kd.ebg.aqap.business.credit.queryCredit.bank.BankQueryCreditDetailRequest;
import kd.ebg.aqap.business.credit.queryCreditReceived.bank.BankQueryCreditReceivedDetailRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.egf.common.codeless.PackerUtil.PackerCommon;
import kd.ebg.egf.common.model.codeless.CodeLess;

public class PackerUtil {

    public static String packerCreditQuery(BankQueryCreditDetailRequest request, Map<String, String> map, String structId, String dateStr) {
        Map<String, String> sourceDate = BussinessToMap.getMapCreditQuery(request, dateStr);
        // Credit maps carry the account under lowercase accno, whereas detail maps use accNo.
        sourceDate.put("accno", request.getAcnt().getAccNo());
        List<Map<String, String>> dataList = new ArrayList(1);
        dataList.add(sourceDate);
        String uri = "queryCredit";

        return PackerCommon.packerCommonByApp(dataList, map, structId, uri, "CREDIT");
    }

    public static String packerCreditReceived(BankQueryCreditReceivedDetailRequest request, Map<String, String> map, String structId, String dateStr) {
        Map<String, String> sourceDate = BussinessToMap.getMapCreditReceived(request, dateStr);
        sourceDate.put("accno", request.getAcnt().getAccNo());
        List<Map<String, String>> dataList = new ArrayList(1);
        dataList.add(sourceDate);
        String uri = "queryCreditReceived";

        return PackerCommon.packerCommonByApp(dataList, map, structId, uri, "CREDIT");
    }

    public static String packerCreditOpen(BankOpenCreditDetailRequest request, Map<String, String> map, String structId, String dateStr) {
        // The details list is reduced to the first converted map, so the packed message holds one
        // entry.
        Map<String, String> sourceDate = BussinessToMap.getMapCreditOpen(request.getDetails(), dateStr);
        sourceDate.put("accno", request.getAcnt().getAccNo());
        List<Map<String, String>> dataList = new ArrayList(1);
        dataList.add(sourceDate);
        String uri = "openCredit";

        return PackerCommon.packerCommonByApp(dataList, map, structId, uri, "CREDIT");
    }

    public static String packerPay(BankPayRequest request, Map<String, String> map, String dateStr, CodeLess codeLess) {
        Map<String, String> sourceDate = BussinessToMap.getMapPay(request.getPaymentInfos(), dateStr);
        // Entries from map overwrite converted payment fields that have the same key; the same map
        // is also passed on to the packer.
        if (map != null) {
            sourceDate.putAll(map);
        }

        List<Map<String, String>> dataList = new ArrayList(1);
        dataList.add(sourceDate);
        return PackerCommon.packerCommonByCodeless(dataList, map, codeLess);
    }

    public static String packerBalance(BankBalanceRequest request, Map<String, String> map, String structId, String dateStr) {
        List<Map<String, String>> sourceDate = BussinessToMap.getMapBalance(request, dateStr);
        // Packs one map per account from the balance request, each carrying the shared currency
        // and date range.
        return PackerCommon.packerCommonByApp(sourceDate, map, structId, "balance", "BALANCE");
    }

    public static String packerDetail(BankDetailRequest request, Map<String, String> map, String structId, String dateStr) {
        List<Map<String, String>> sourceDate = BussinessToMap.getMapDetail(request, dateStr);
        // Detail requests are packed as a single map with the account number added.
        return PackerCommon.packerCommonByApp(sourceDate, map, structId, "detail", "DETAIL");
    }



}
