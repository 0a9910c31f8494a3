/*
 * Builds the bank's CFRT09 request that creates a notice, and reads the reply back onto the
 * request's first entry. pack takes the account, currency, amount and request number from that
 * first CurAndFixedInfo and adds a create operation code and an end date counted from today. parse
 * turns the response code into a state on that same entry, and on "0000" also stores the returned
 * notice number. The whole entry list is returned as the response details, but only its first
 * element is packed or updated. The notice number stored here is the one CurAndFixedImpl later
 * sends as NtcNo.
 */
package kd.ebg.aqap.banks.abc.dc.service.curandfixed.notice2cur;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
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
 * 通知建立
 */
public class CreateNottiImpl extends AbstractCAFImpl implements ICurAndFixed {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        // Only the first entry is used, so the request must carry at least one entry; any further
        // entries are not sent.
        CurAndFixedInfo curAndFixedInfo = bankCurAndFixedRequest.getCafInfos().get(0);
        BankAcnt bankAcnt = bankCurAndFixedRequest.getHeader().getAcnt();
        Element root = ABC_DC_Packer.createABCRoot4New("CFRT09",curAndFixedInfo.getDetailSeqId());
        Element Cmp = JDomUtils.addChild(root, "Cmp");
        // The area code comes from the header's bank account, not from the entry; the account
        // number is normalised by AcntNumberHelper before it is sent.
        JDomUtils.addChild(Cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(bankAcnt));
        JDomUtils.addChild(Cmp, "DbAccNo",  AcntNumberHelper.fixAccNoTo15Or19(curAndFixedInfo.getAccNo()));
        JDomUtils.addChild(Cmp, "DbCur",  curAndFixedInfo.getCurrency());
        JDomUtils.addChild(Cmp, "BankNo",  curAndFixedInfo.getFixedAcntBankNo());

        JDomUtils.addChild(root, "Amt",  curAndFixedInfo.getAmount());

        Element Corp = JDomUtils.addChild(root, "Corp");
        // The notice date, voucher fields and NtcNo are sent as empty elements because the bank
        // assigns the notice number, which parse reads from the reply.
        JDomUtils.addChild(Corp, "NtcDat",  "");
        JDomUtils.addChild(Corp, "OpCod", "1");  // 1创建   2修改  3查询  9删除

        JDomUtils.addChild(Corp, "VoucherType", "");
        JDomUtils.addChild(Corp, "VoucherBat",  "");
        JDomUtils.addChild(Corp, "VoucherNo",  "");
        // The end date is formatted as yyyyMMdd from the server's current date. Inftyp "01" gives
        // the next day, and any other value, null included, gives seven days later.
        if("01".equals(curAndFixedInfo.getInftyp())){
            JDomUtils.addChild(Corp, "EndDate",  LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        }else{
            JDomUtils.addChild(Corp, "EndDate",  LocalDate.now().plusDays(7).format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        }

        // ActSeq and PrdSeq both carry the same request number without its tag.
        JDomUtils.addChild(Corp, "ActSeq",  curAndFixedInfo.getReqNbrWithoutTag());

        JDomUtils.addChild(Corp, "NtcNo",  "");
        JDomUtils.addChild(Corp, "ActInf", "0" );  // 0正常通知 1缺席性通知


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

        // An empty response code ends the method early with state UNKNOWN, so the code comparisons
        // below never see an empty value.
        if (StrUtil.isEmpty(rsp.getResponseCode())) {
            // 返回码为空为未知状态
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("银行响应报文不存在RespCode节点或该节点为空。", "CreateNottiImpl_0","ebg-aqap-banks-abc-dc",new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
            ebBankCurAndFixedResponse.setDetails(cafInfos);
            return ebBankCurAndFixedResponse;
        }

        // The code comparisons ignore case. "0000" sets SUBMITED, not SUCCESS, with a blank code
        // and message, because this call only creates the notice.
        if ("0000".equalsIgnoreCase(rsp.getResponseCode())) {
            // 已受理
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED, ResManager.loadKDString("农行已受理","CreateNottiImpl_1","ebg-aqap-banks-abc-dc",new Object[0])
                    , "", "");
            // The notice number is read trimmed from the reply's Corp block and kept on the entry
            // for the later withdrawal request.
            Element corp = root.getChild("Corp");
            String NoticeId = corp.getChildTextTrim("NtcNo");
            curAndFixedInfo.setNotifyId(NoticeId);
        } else if ("9999".equalsIgnoreCase(rsp.getResponseCode()) || "CICS".equalsIgnoreCase(rsp.getResponseCode())) {
            // 交易未确定
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("交易未确定", "CreateNottiImpl_2","ebg-aqap-banks-abc-dc",new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // 其他返回码为未知状态
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("银行返回未知状态。", "CreateNottiImpl_3","ebg-aqap-banks-abc-dc",new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
        }
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CFRT09";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("通知建立", "CreateNottiImpl_4","ebg-aqap-banks-abc-dc",new Object[0]);
    }
}
