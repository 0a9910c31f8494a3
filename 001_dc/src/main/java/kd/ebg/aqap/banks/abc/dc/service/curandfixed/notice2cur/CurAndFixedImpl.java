/*
 * Builds the bank's CFRT11 request that withdraws a notice deposit directly, and reads the result
 * back onto the request's first entry. pack sends that entry's account, currency, amount and
 * notice number, which is the NtcNo stored on the entry by CreateNottiImpl.parse, so the notice
 * has to exist first. parse turns the response code into a state. On "0000" it marks the entry
 * SUCCESS and copies interest, rate, dates and a sequence number from the reply's Corp block onto
 * it. The whole entry list is returned as the details, but only its first element is used.
 */
package kd.ebg.aqap.banks.abc.dc.service.curandfixed.notice2cur;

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
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 直接支取通知存款
 */
public class CurAndFixedImpl extends AbstractCAFImpl implements ICurAndFixed {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        // The request must hold at least one entry; only the first one is packed, and only that
        // one is updated later by parse.
        CurAndFixedInfo curAndFixedInfo = bankCurAndFixedRequest.getCafInfos().get(0);
        BankAcnt bankAcnt = bankCurAndFixedRequest.getHeader().getAcnt();
        Element root = ABC_DC_Packer.createABCRoot4New("CFRT11",curAndFixedInfo.getDetailSeqId());
        Element Cmp = JDomUtils.addChild(root, "Cmp");
        // The area code comes from the header's bank account; the account number is normalised to
        // 15 or 19 characters by AcntNumberHelper.
        JDomUtils.addChild(Cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(bankAcnt));
        JDomUtils.addChild(Cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(curAndFixedInfo.getAccNo()));
        JDomUtils.addChild(Cmp, "DbCur", curAndFixedInfo.getCurrency());
        JDomUtils.addChild(Cmp, "PmtHd", "0"); //0客户  1核心

        Element Acc = JDomUtils.addChild(root, "Acc");
        JDomUtils.addChild(Acc, "AccType", "02"); // 存款清单文件访问[01:存款清单文件 02:账户跟踪文件]

        JDomUtils.addChild(root, "Amt", curAndFixedInfo.getAmount());

        Element Corp = JDomUtils.addChild(root, "Corp");
        JDomUtils.addChild(Corp, "Abstract", "1061"); // 摘要码
        // The notice number comes from the entry's notify id. It is passed through as is, so an
        // entry whose notice was never created sends whatever getNotifyId holds.
        JDomUtils.addChild(Corp, "NtcNo", curAndFixedInfo.getNotifyId());
        // The contracting party's area code and the three voucher fields are sent as empty
        // elements.
        JDomUtils.addChild(Corp, "AgtCrProv",  ""); // 签约方地区号
        JDomUtils.addChild(Corp, "NVoucherType", "");
        JDomUtils.addChild(Corp, "NVoucherNo", "");
        JDomUtils.addChild(Corp, "NVoucherBat", "");
        JDomUtils.addChild(Corp, "PrdSeq",  curAndFixedInfo.getReqNbrWithoutTag());
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String responseStr) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        Element root = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);

        // An empty response code returns early with state UNKNOWN, before any code comparison or
        // reading of the Corp block.
        if (StrUtil.isEmpty(rsp.getResponseCode())) {
            // 返回码为空为未知状态
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("银行响应报文不存在RespCode节点或该节点为空。", "CurAndFixedImpl_1","ebg-aqap-banks-abc-dc",new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
            ebBankCurAndFixedResponse.setDetails(cafInfos);
            return ebBankCurAndFixedResponse;
        }

        // A case-insensitive match on "0000" gives SUCCESS, a final state, with a blank code and
        // message. "9999" and "CICS" are kept apart as unconfirmed but still map to UNKNOWN, as
        // any other code does.
        if ("0000".equalsIgnoreCase(rsp.getResponseCode())) {
            // 成功
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUCCESS, ResManager.loadKDString("农行已受理","CurAndFixedImpl_2","ebg-aqap-banks-abc-dc",new Object[0])
                    , "", "");
            // All values are read as trimmed text; JDOM's getChildTextTrim returns null for an
            // absent child, and that null is then stored on the entry unchanged.
            Element Corp = root.getChild("Corp");
            String AllInt = Corp.getChildTextTrim("AllInt");
            String PrtInt = Corp.getChildTextTrim("PrtInt");
            String PrtDat = Corp.getChildTextTrim("PrtDat");
            String BasicRate = Corp.getChildTextTrim("BasicRate");
            Corp.getChildTextTrim("EndDate");
            String StartDate = Corp.getChildTextTrim("StartDate");
            String PrdSeq = Corp.getChildTextTrim("PrdSeq");

            // AllInt goes to fixInt, PrtInt to fixTaxInt and BasicRate to rate, with no numeric
            // parsing.
            curAndFixedInfo.setFixInt(AllInt);
            curAndFixedInfo.setFixTaxInt(PrtInt);
            curAndFixedInfo.setRate(BasicRate);
            // The entry's end date is taken from PrtDat, and its open date from StartDate.
            curAndFixedInfo.setEndDate(PrtDat);
            curAndFixedInfo.setOpenDate(StartDate);
            // The PrdSeq echoed by the bank is stored through setReqNbrWithTag, while pack sent
            // the untagged request number.
            curAndFixedInfo.setReqNbrWithTag(PrdSeq);

        } else if ("9999".equalsIgnoreCase(rsp.getResponseCode()) || "CICS".equalsIgnoreCase(rsp.getResponseCode())) {
            // 交易未确定
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("交易未确定", "CurAndFixedImpl_3","ebg-aqap-banks-abc-dc",new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // 其他返回码为未知状态
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("银行返回未知状态。", "CurAndFixedImpl_4","ebg-aqap-banks-abc-dc",new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        }
        // In every non-early path the same list, with its first entry changed in place, becomes
        // the response details.
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CFRT11";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("直接支取通知存款。", "CurAndFixedImpl_5","ebg-aqap-banks-abc-dc",new Object[0]);
    }
}
