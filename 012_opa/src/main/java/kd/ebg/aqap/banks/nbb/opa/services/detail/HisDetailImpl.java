/*
 * Fetches an account's historical transactions for a date range from the bank, page by page, and
 * turns each returned entry into a DetailInfo. hisDetail sets up the bank SDK for the customer. It
 * builds a JSON request under a "Data" key and sends it through NBBUtil.send. The inherited
 * last-page and current-page state decides whether to ask for another page. Entries from every
 * page collect in one list, which comes back in a single EBBankDetailResponse. Any failure along
 * the way is rethrown as a service exception. pack and parse return null, because the request and
 * the response are handled inline.
 */
package kd.ebg.aqap.banks.nbb.opa.services.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class HisDetailImpl extends AbstractDetailImpl implements IHisDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HisDetailImpl.class);

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        try {
            // The SDK is initialised for this customer before NBBUtil.send is called below.
            NBBUtil.initSdk(request.getHeader().getCustomerID());
            List<DetailInfo> result = new ArrayList<>(16);

            // custId is read from the bank parameters of the current request context and is sent
            // with every page.
            String custId = RequestContextUtils.getBankParameterValue("custId");

            // Only the dates are sent, as yyyy-MM-dd text, so the range covers whole days.
            String startDate = request.getStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            String endDate = request.getEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));

            // Paging state lives in the superclass, so it is reset here and each call starts from
            // page 1.
            setLastPage(false);

            setCurrentPage(1);

            do {
                // Each pass first assumes it is the last page; only a totalSize of at least 1000
                // below clears the flag again.
                setLastPage(true);
                JSONObject reqStr = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("custId", custId);
                JSONArray acnt = new JSONArray();
                acnt.add(request.getAcnt().getAccNo());
                data.put("bankAccList", acnt);
                data.put("beginDate", startDate);
                data.put("endDate", endDate);
                // The page size of 1000 matches the threshold that the totalSize test below uses.
                data.put("pageSize", "1000");
                data.put("currentPage", getCurrentPage());
                data.put("queryType", "0");
                reqStr.put("Data", data);

                // Calls service accInfo, method queryAccDetail; the JSON reply carries retCode,
                // retMsg, totalSize and list inside its "Data" object.
                String ret = NBBUtil.send("accInfo", "queryAccDetail", reqStr.toJSONString(), getBizDesc());
                JSONObject retJson = JSONObject.parseObject(ret);
                JSONObject retData = retJson.getJSONObject("Data");
                String code = retData.getString("retCode");
                String msg = retData.getString("retMsg");
                // Any retCode other than "0000" ends the whole query and discards the pages
                // already collected; the full reply is logged first.
                if (!"0000".equalsIgnoreCase(code)) {
                    logger.error(retJson.toJSONString());

                    throw EBExceiptionUtil
                            .serviceException(String.format(ResManager.loadKDString("查询明细失败，银行返回信息：。",
                                    "HisDetailImpl_0", "ebg-aqap-banks-nbb-opa", new Object[0]), msg));
                }
                String totalSize = retData.getString("totalSize");
                // Example: page 1 with totalSize "1000" clears the flag and moves currentPage to
                // 2, so the loop asks again; with "999" the flag stays set and the loop ends after
                // this page. A missing or non-numeric totalSize throws, and the catch below wraps
                // it.
                if (Integer.parseInt(totalSize) >= 1000) {
                    setLastPage(false);

                    int np = Integer.parseInt(getCurrentPage()) + 1;
                    setCurrentPage(np);
                }
                JSONArray details = retData.getJSONArray("list");
                for (int i = 0; i < details.size(); i++) {
                    DetailInfo detailInfo = new DetailInfo();
                    JSONObject detail = details.getJSONObject(i);
                    String bankAcc = detail.getString("bankAcc");
                    String accName = detail.getString("accName");
                    String oppAccName = detail.getString("oppAccName");
                    String oppAccNo = detail.getString("oppAccNo");
                    String amt = detail.getString("amt");
                    String bal = detail.getString("bal");
                    String transTime = detail.getString("transTime");
                    String cdSignName = detail.getString("cdSignName");
                    String curCode = detail.getString("curCode");
                    String uses = detail.getString("uses");
                    String abs = detail.getString("abs");
                    String voucherNo = detail.getString("voucherNo");
                    String serialId = detail.getString("serialId");
                    detailInfo.setAccNo(bankAcc);
                    detailInfo.setAccName(accName);
                    detailInfo.setOppAccNo(oppAccNo);

                    detailInfo.setOppAccName(oppAccName);
                    // bal and amt are parsed from text as BigDecimal, so a missing or non-numeric
                    // value fails the whole query.
                    detailInfo.setBalance(new BigDecimal(bal));

                    // The direction comes from comparing cdSignName with the localized credit
                    // label. A match is a credit; anything else, including null, is a debit. The
                    // other amount is set to zero.
                    if (ResManager.loadKDString("收", "HisDetailImpl_1", "ebg-aqap-banks-nbb-opa", new Object[0])
                            .equalsIgnoreCase(cdSignName)) {
                        detailInfo.setCreditAmount(new BigDecimal(amt));
                        detailInfo.setDebitAmount(BigDecimal.ZERO);
                    } else {
                        detailInfo.setDebitAmount(new BigDecimal(amt));
                        detailInfo.setCreditAmount(BigDecimal.ZERO);
                    }
                    detailInfo.setCurrency(curCode);

                    // transTime must match yyyy-MM-dd HH:mm:ss exactly; the transaction date is
                    // taken from it, so transDate and transTime always agree.
                    LocalDateTime tTime =
                            LocalDateTime.parse(transTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                    LocalDate tDate = tTime.toLocalDate();

                    detailInfo.setTransDate(tDate);
                    detailInfo.setTransTime(tTime);

                    detailInfo.setReceiptNo(voucherNo);
                    detailInfo.setExplanation(abs);
                    detailInfo.setUseCN(uses);
                    // serialId is used as the unique sequence and is also stored in the JSON map
                    // as {"serialId": ...}.
                    detailInfo.setUniqueSeq(serialId);

                    JSONObject jsonMap = new JSONObject();
                    jsonMap.put("serialId", serialId);
                    detailInfo.setJsonMap(jsonMap.toJSONString());
                    result.add(detailInfo);
                }

            } while (!isLastPage());

            return new EBBankDetailResponse(result);
        } catch (Exception e) {
            // Every failure is logged at info level and wrapped again, including the service
            // exception thrown for a bad retCode.
            logger.info(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        // This localized description is also passed to NBBUtil.send as the business label.
        return ResManager.loadKDString("历史明细", "HisDetailImpl_2", "ebg-aqap-banks-nbb-opa", new Object[0]);
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        return null;
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String respStr) {
        return null;
    }

}
