/*
 * Packs a CFRT13 request that moves money from a current account into a bank term deposit, and
 * reads the bank's reply. Only the first CurAndFixedInfo of the request is used by both pack and
 * parse. pack maps the deposit term through PriCafUtil and throws a service exception when that
 * mapping yields "nil", rewrites the renewal flag, and picks a cash flag from the currency. parse
 * moves the entry to SUBMITED only for reply code "0000", copying the start date, end date and
 * product sequence from the reply, and leaves every other outcome as UNKNOWN.
 */
package kd.ebg.aqap.banks.abc.dc.service.curandfixed.cur2fixed;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.banks.abc.dc.service.curandfixed.utils.PriCafUtil;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 活期转定期
 */
public class CurAndFixedImpl extends AbstractCAFImpl implements ICurAndFixed {

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        // get(0) on an empty list throws IndexOutOfBoundsException; any entries after the first
        // are not packed.
        CurAndFixedInfo curAndFixedInfo = bankCurAndFixedRequest.getCafInfos().get(0);
        BankAcnt acnt = bankCurAndFixedRequest.getHeader().getAcnt();
        Element root = ABC_DC_Packer.createABCRoot4New("CFRT13", curAndFixedInfo.getDetailSeqId());// 新接口
        JDomUtils.addChild(root, "Amt", curAndFixedInfo.getAmount());
        Element acc = JDomUtils.addChild(root, "Acc");
        JDomUtils.addChild(acc, "AccType", "01");// 银行定期
        Element cmp = JDomUtils.addChild(root, "Cmp");

        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(curAndFixedInfo.getAccNo()));// 活期账号
        JDomUtils.addChild(cmp, "DbCur", curAndFixedInfo.getCurrency());

        Element corp = JDomUtils.addChild(root, "Corp");
        // The term check runs before any Corp child is added, so an unsupported term aborts
        // packing with a service exception and no message is built.
        if ("nil".equalsIgnoreCase(PriCafUtil.convert2BankSaveTerm(curAndFixedInfo.getDepositTermValue()))) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("<Check>不支持的存期，该银行支持存期为3月、6月、1年、2年、3年及5年</Check>", "CurAndFixedImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]));
        }
        JDomUtils.addChild(corp, "SaveTerm", PriCafUtil.convert2BankSaveTerm(curAndFixedInfo.getDepositTermValue()));// 整笔存期
        String nextDepositType = curAndFixedInfo.getNextDepositType();
        // Only a renewal flag of "1" is rewritten, to "4"; every other value passes through
        // unchanged, so "0" stays "0".
        if ("1".equals(nextDepositType)) {
            nextDepositType = "4";
        }
        JDomUtils.addChild(corp, "TSaveInd", nextDepositType);// 续存标志
        // TSaveTerm is blank only when the flag is "0"; otherwise it repeats the SaveTerm value.
        // Because "1" was already rewritten to "4", it also gets the term.
        JDomUtils.addChild(corp, "TSaveTerm", "0".equalsIgnoreCase(nextDepositType) ? "" : PriCafUtil.convert2BankSaveTerm(curAndFixedInfo.getDepositTermValue()));// 转存期限

        // The currency is first converted to ISO form: a currency that converts to "CNY" gets
        // CshDraFlag "0", and one that converts to "USD" gets "1".
        if ("CNY".equalsIgnoreCase(CurrencyUtils.convert2Iso(curAndFixedInfo.getCurrency()))) {// 币种为人民币
            JDomUtils.addChild(corp, "CshDraFlag", "0");
        } else {
            JDomUtils.addChild(corp, "CshDraFlag", "1");
        }
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String responseXml) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        Element root = ABC_DC_Parser.parseString2Root(responseXml);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);

        // Unlike the cancel flow, an empty response code leaves the entry UNKNOWN rather than
        // failed.
        if (StrUtil.isEmpty(rsp.getResponseCode())) {
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager
                            .loadKDString("银行响应报文不存在RespCode节点或该节点为空。", "CurAndFixedImpl_1", "ebg-aqap-banks-abc-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
            ebBankCurAndFixedResponse.setDetails(cafInfos);
            return ebBankCurAndFixedResponse;
        }

        if ("0000".equalsIgnoreCase(rsp.getResponseCode())) {
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED,
                    ResManager.loadKDString("农行已受理", "CurAndFixedImpl_2", "ebg-aqap-banks-abc-dc", new Object[0]), "", "");
            // getChildTextTrim yields null for a missing child, so a reply without EndDate,
            // StartDate or PrdSeq stores null for that field.
            Element corp = root.getChild("Corp");
            String endDate = corp.getChildTextTrim("EndDate");
            String startDate = corp.getChildTextTrim("StartDate");
            String PrdSeq = corp.getChildTextTrim("PrdSeq");
            curAndFixedInfo.setOpenDate(startDate);// 开户日期
            curAndFixedInfo.setEndDate(endDate);// 止息日期
            // The product sequence saved here is what the cancel request later sends back as
            // PrdSeq, taken from getReqNbrWithoutTag.
            curAndFixedInfo.setReqNbrWithTag(PrdSeq);// 产品序号
        } else if ("9999".equalsIgnoreCase(rsp.getResponseCode()) || "CICS".equalsIgnoreCase(rsp.getResponseCode())) {
            // "9999" and "CICS" carry an "undetermined" message, and all other codes carry an
            // "unknown status" message; both stay UNKNOWN with the bank's code and message.
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("交易未确定", "CurAndFixedImpl_3", "ebg-aqap-banks-abc-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager
                    .loadKDString("银行返回未知状态。", "CurAndFixedImpl_4", "ebg-aqap-banks-abc-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        }

        // Returns the whole request list as the details, with only the first entry updated.
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Matches the code that pack places in the message root.
        return "CFRT13";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
