/*
 * Builds the request message for the bank's transaction-detail query. packTodayDetail first
 * rejects any date range longer than three months. It then builds an "ap" root holding the common
 * head from Packer for trade code 200110 and a body with the account number, currency, and start
 * and end dates as yyyyMMdd. Finally it serializes the tree as GB18030 and passes the text through
 * Packer.packSendMsg, whose result is the string that gets sent.
 */
package kd.ebg.aqap.banks.bjrcb.cmp.services.detail;

import java.util.Calendar;
import java.util.TimeZone;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bjrcb.cmp.services.Packer;
import kd.ebg.aqap.banks.bjrcb.cmp.utils.DateUtil;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailPacker {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(DetailPacker.class);
    public static final String trade_code = "200110";

    /**
     * 当日交易查询-请求报文组装
     */
    public String packTodayDetail(BankDetailRequest request) throws EBServiceException {
        // The range check runs before any XML is built, so an oversized range throws
        // EBServiceException and no request is produced.
        if (isOverDateSpan(request)) {
            String msg = String.format(ResManager.loadKDString(
                    "交易明细查询，时间跨度不允许超过三个月（开始时间为：%1$s，结束时间为：%2$s），请重新设置！"
                    , "DetailPacker_3", "ebg-aqap-banks-bjrcb-cmp", new Object[0])
                    , request.getStartDate(), request.getEndDate());
            log.error(msg);
            throw EBExceiptionUtil.serviceException(msg);
        }

        //当日交易查询
        Element ap_root = new Element("ap");
        JDomUtils.addChild(ap_root, Packer.getCommonHead(trade_code, "0"));
        JDomUtils.addChild(ap_root, getBalanceRequestBody(request));
        // The body is added after the head, so the head comes first in the serialized message.
        String rqstStr = JDomUtils.element2StringPlain(ap_root, "GB18030");
        rqstStr = Packer.packSendMsg(rqstStr, "0");
        return rqstStr;
    }

    /**
     * 验证交易请求时间跨度.
     * 交易查询时间跨度不允许超过三个月
     */
    private boolean isOverDateSpan(BankDetailRequest request) {
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtil.LocalDateToDate(request.getStartDate()));
        //交易时间起始日后推三个月
        c.add(Calendar.MONTH,3);
        long startTime = c.getTimeInMillis();

        c.setTime(DateUtil.LocalDateToDate(request.getEndDate()));
        long endTime = c.getTimeInMillis();
        // The test is strictly greater than, so an end date exactly three months after the start
        // is accepted and any later end date is rejected.
        return (endTime - startTime) > 0;
    }

    /**
     * 组装交易明细-请求报文体
     *
     * @param request 交易明细查询请求
     * @throws EBServiceException
     */
    private Element getBalanceRequestBody(BankDetailRequest request) throws EBServiceException {
        Element body = new Element("body");
        // The request must carry an account, because its number is read without a null check.
        JDomUtils.addChild(body, "acno", request.getAcnt().getAccNo());
        JDomUtils.addChild(body, "cur_code", request.getBankCurrency());
        // Both dates are formatted with the same pattern and default time zone, giving eight-digit
        // values.
        JDomUtils.addChild(body, "start_date", DateTimeUtils.format(DateUtil.LocalDateToDate(request.getStartDate()), "yyyyMMdd", TimeZone.getDefault()));
        JDomUtils.addChild(body, "end_date", DateTimeUtils.format(DateUtil.LocalDateToDate(request.getEndDate()), "yyyyMMdd", TimeZone.getDefault()));
        return body;
    }
}
