/*
 * Builds the bank request and reads the bank reply for drawing money out of a fixed-term account
 * (AccType 01) back to current, under business code CFRT14. pack sends the amount, the account and
 * currency, and the bank serial of the first detail in its untagged form. It uses the account from
 * the request header only to look up the area code. parse reads the reply header and sets the
 * state of that first detail. On code 0000 it also copies the dates, the interest figures and the
 * tagged serial from the reply's Corp element onto that detail. Both methods need at least one
 * detail in the request, and any later details are neither sent nor updated.
 */
package kd.ebg.aqap.banks.abc.dc.service.curandfixed.fixed2cur;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CurAndFixedImpl extends AbstractCAFImpl implements ICurAndFixed {
    /**
     * 银企直联批量交易最大大小（通讯时候）
     * 默认不限制
     */
    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * 报文上送
     *
     * @param bankRequest 定期账户请求类，携带具体的交易明细数据
     */
    @Override
    public String pack(BankCurAndFixedRequest bankRequest) {
        // Only the first detail is sent, so an empty detail list throws IndexOutOfBoundsException.
        CurAndFixedInfo curAndFixedInfo = bankRequest.getCafInfos().get(0);
        BankAcnt bankAcnt = bankRequest.getHeader().getAcnt();

        Element root = ABC_DC_Packer.createABCRoot4New(getBizCode(), curAndFixedInfo.getDetailSeqId());

        // Sections are appended in the order Amt, Acc, Cmp, Channel, Corp, and the packer receives
        // them in that order.
        JDomUtils.addChild(root, "Amt", curAndFixedInfo.getAmount());

        Element Acc = JDomUtils.addChild(root, "Acc");
        // 01 is the fixed-term account type, so the account number in Cmp below is treated as the
        // fixed-term source.
        JDomUtils.addChild(Acc, "AccType", "01");
        JDomUtils.addChild(Acc, "AccSts", "0");

        Element Cmp = JDomUtils.addChild(root, "Cmp");

        JDomUtils.addChild(Cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(bankAcnt)); // 请详细查阅业务要素申请文档
        // The detail's account number is passed through fixAccNoTo15Or19 before it is sent.
        JDomUtils.addChild(Cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(curAndFixedInfo.getAccNo())); // 15位或19位
        JDomUtils.addChild(Cmp, "DbCur", curAndFixedInfo.getCurrency());
        // The password flag is sent empty here, whereas the current-to-notice request sets its
        // CurPmtHd to 0.
        JDomUtils.addChild(Cmp, "PmtHd", "");// 密码标志
        Element Channel = JDomUtils.addChild(root, "Channel");
        JDomUtils.addChild(Channel, "AssFlag", "0");

        Element Corp = JDomUtils.addChild(root, "Corp");
        // The comparison uses the ISO form of the currency: a currency that converts to CNY gives
        // 0, and any other currency gives 1.
        if ("CNY".equalsIgnoreCase(CurrencyUtils.convert2Iso(curAndFixedInfo.getCurrency()))) {
            JDomUtils.addChild(Corp, "CshDraFlag", "0");
        } else {
            JDomUtils.addChild(Corp, "CshDraFlag", "1"); // 添加钞汇标识
        }
        // The deposit to draw from is named by the detail's untagged bank serial, while parse
        // below stores the serial from the reply through setReqNbrWithTag.
        JDomUtils.addChild(Corp, "PrdSeq", curAndFixedInfo.getReqNbrWithoutTag());
        JDomUtils.addChild(Corp, "NtcNo", "");
        JDomUtils.addChild(Corp, "VoucherProv", "");
        JDomUtils.addChild(Corp, "VoucherType", "");
        JDomUtils.addChild(Corp, "VoucherBat", "");
        JDomUtils.addChild(Corp, "VoucherNo", "");
        // Abstract and AlterFlag have fixed values, so every request carries the same summary code
        // and flag.
        JDomUtils.addChild(Corp, "Abstract", "1061");
        JDomUtils.addChild(Corp, "AlterFlag", "0");
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    /**
     * 报文解析
     *
     * @param bankRequest  该参数是将使用上送的数据
     * @param responseData 银行返回的报文数据
     */
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankRequest, String responseData) {
        EBBankCurAndFixedResponse response = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> resultReceiptList = bankRequest.getCafInfos();// 将参数带过来的交易明细取出
        CurAndFixedInfo curAndFixedInfo = resultReceiptList.get(0);
        Element root = ABC_DC_Parser.parseString2Root(responseData);//将接口返回的字符串转换成报文元素类型
        BankResponse resp = ABC_DC_Parser.parseHeader(root);

        // An empty or null response code ends here with state UNKNOWN, before the Corp element is
        // read.
        if (StrUtil.isEmpty(resp.getResponseCode())) {
            // 解析后的响应码为空串（或NULL）,说明接口层面返回的异常讯息
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("银行响应报文不存在RespCode节点或该节点为空。", "CurAndFixedImpl_1", "ebg-aqap-banks-abc-dc", new Object[0]), resp.getResponseCode(), resp.getResponseMessage());
            response.setDetails(resultReceiptList);
            return response;
        } else if ("0000".equalsIgnoreCase(resp.getResponseCode())) {
            // Only code 0000, in any letter case, marks the detail SUBMITED, with blank bank code
            // and message.
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED, ResManager.loadKDString("农行已受理", "CurAndFixedImpl_2", "ebg-aqap-banks-abc-dc", new Object[0]), "", "");
            // 业务成功（可能是交易成功 也可能是保存成功）
            Element Corp = root.getChild("Corp");
            String endDate = Corp.getChildTextTrim("EndDate");
            String startDate = Corp.getChildTextTrim("StartDate");
            Corp.getChildTextTrim("BasicRate");
            String PrtInt = Corp.getChildTextTrim("PrtInt"); // 税后利息
            String AllInt = Corp.getChildTextTrim("AllInt"); // 税前利息
            String PrdSeq = Corp.getChildTextTrim("PrdSeq");

            curAndFixedInfo.setEndDate(endDate);
            curAndFixedInfo.setOpenDate(startDate);
            // PrtInt, the after-tax interest, fills the tax interest field. AllInt, the pre-tax
            // interest, is written to three fields: fixed interest, actual fixed interest and
            // closing interest.
            curAndFixedInfo.setFixTaxInt(PrtInt);
            curAndFixedInfo.setFixInt(AllInt);
            curAndFixedInfo.setFixActInt(AllInt);
            curAndFixedInfo.setCloseInt(AllInt);

            // The serial returned by the bank replaces the one on the detail through the tagged
            // setter.
            curAndFixedInfo.setReqNbrWithTag(PrdSeq); // 带银行标签的流水号

        } else if (!("9999".equalsIgnoreCase(resp.getResponseCode()) || "CICS".equalsIgnoreCase(resp.getResponseCode()))) {
            // 既不是成功也不是未定
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("银行返回未知状态。", "CurAndFixedImpl_4", "ebg-aqap-banks-abc-dc", new Object[0]), resp.getResponseCode(), resp.getResponseMessage());
        } else {
            // 9999 或 CICS
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("交易未确定", "CurAndFixedImpl_3", "ebg-aqap-banks-abc-dc", new Object[0]), resp.getResponseCode(), resp.getResponseMessage());
        }
        // The response carries the request's own detail list, with its first detail updated in
        // place whichever branch ran.
        response.setDetails(resultReceiptList);
        return response;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // pack puts this code into the root header, so it decides which bank transaction is
        // requested.
        return "CFRT14";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
