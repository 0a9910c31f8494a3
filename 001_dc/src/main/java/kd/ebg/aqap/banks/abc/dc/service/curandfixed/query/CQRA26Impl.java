/*
 * Builds and reads the CQRA26 exchange, a detail query for one fixed-term sub-account. pack sends
 * the first CurAndFixedInfo's account number, currency, account name and request number (as
 * PrdSeq), plus a flag derived from the currency. parse rejects any reply that is not 0000, loads
 * the batch file the reply names and finds the record for that request number. When the record's
 * status field is 0000, parse copies the rate, start date and maturity date onto the
 * CurAndFixedInfo and marks it SUCCESS. Any other status, or a RecordNum of 0, marks it UNKNOWN,
 * and a record missing from the file throws.
 */
package kd.ebg.aqap.banks.abc.dc.service.curandfixed.query;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.ext.ResponseFileUtils;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.banks.abc.dc.service.curandfixed.utils.PriCafUtil;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractQueryCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 定期户子账户详情查询
 *
 */
public class CQRA26Impl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {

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
        return null;
    }

    /**
     * 定期户子账户详情查询
     */
    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        // An empty list throws here, and later entries are not sent.
        CurAndFixedInfo curAndFixedInfo = bankCurAndFixedRequest.getCafInfos().get(0);//向银行发起请求都是建议采用一笔请求挡处理。暂时认为每次请求只有一笔查询
        BankAcnt acnt = bankCurAndFixedRequest.getHeader().getAcnt();
        Element root = ABC_DC_Packer.createABCRoot4New("CQRA26", curAndFixedInfo.getDetailSeqId());
        Element acc = JDomUtils.addChild(root, "ACC");
        // AccType 01 is what separates this message from the CQRA25 one, whose ACC section
        // otherwise matches.
        JDomUtils.addChild(acc, "AccType", "01");// 定期户子账户
        JDomUtils.addChild(acc, "AccSts", "0");// 有效
        Element cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(curAndFixedInfo.getAccNo()));
        JDomUtils.addChild(cmp, "DbCur", curAndFixedInfo.getCurrency());
        Element channel = JDomUtils.addChild(root, "Channel");
        JDomUtils.addChild(channel, "AssFlag", "0");
        Element corp = JDomUtils.addChild(root, "Corp");
        JDomUtils.addChild(corp, "DbAccName", curAndFixedInfo.getAccName());
        JDomUtils.addChild(corp, "PrdSeq", curAndFixedInfo.getReqNbrWithoutTag());
        // The currency is converted to ISO first. CNY gives IndCshRmt 0 and any other currency
        // gives 1, the same rule CQRA15 uses for CshDraFlag.
        if ("CNY".equalsIgnoreCase(CurrencyUtils.convert2Iso(curAndFixedInfo.getCurrency()))) {
            //人民币
            JDomUtils.addChild(corp, "IndCshRmt", "0");
        } else {
            JDomUtils.addChild(corp, "IndCshRmt", "1");
        }
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String responseString) {
        EBBankCurAndFixedResponse response = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> curAndFixedInfos = bankCurAndFixedRequest.getCafInfos();
        // As in pack, only the first entry is examined and updated, while the full list is
        // returned.
        CurAndFixedInfo curAndFixedInfo = curAndFixedInfos.get(0);
        Element root = ABC_DC_Parser.parseString2Root(responseString);
        BankResponse bankResponse = ABC_DC_Parser.parseHeader(root);
        // The failure text reuses resource key CQRA15Impl_0, shared with the other two queries.
        if (!"0000".equalsIgnoreCase(bankResponse.getResponseCode())) {
            throw EBExceiptionUtil
                    .serviceException(String.format(
                            ResManager.loadKDString("查询失败 ,银行返回 :%1$s %2$s", "CQRA15Impl_0", "ebg-aqap-banks-abc-dc", new Object[0]),
                            bankResponse.getResponseCode(),
                            bankResponse.getResponseMessage()));
        }
        String fileNmWithExt, recordCount, itemCountPerLine;
        Element cmp = root.getChild("Cmp"); // 解析用户文件名 根据Cme里面count内容
        fileNmWithExt = ParserUtils.checkUnNullableElement(cmp, "BatchFileName");
        Element cme = root.getChild("Cme"); // 解析用户文件名 根据Cme里面count内容
        recordCount = ParserUtils.checkUnNullableElement(cme, "RecordNum");
        itemCountPerLine = ParserUtils.checkUnNullableElement(cme, "FieldNum");
        // A non-numeric RecordNum or FieldNum throws NumberFormatException before the file name is
        // checked.
        int itemCount = Integer.parseInt(recordCount);
        int ind = Integer.parseInt(itemCountPerLine);
        if (StringUtils.isEmpty(fileNmWithExt)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("CQRA26返回的文件名为空", "CQRA26Impl_1", "ebg-aqap-banks-abc-dc", new Object[0]));
        }
        // A RecordNum of 0 skips the file and sets UNKNOWN with a missing-information message.
        if (itemCount != 0) {
            String[] itemFlat = ResponseFileUtils.getDetailRspRecords(fileNmWithExt, "");
            // FieldNum gives the record width in the flat array. The constant 13 is this
            // transaction's own search argument, which differs from the 2 and 9 used by the other
            // queries.
            int index = PriCafUtil.indexOf(itemFlat, ind, 13, curAndFixedInfo.getReqNbrWithoutTag());
            // An unmatched request number throws rather than leaving the entry untouched.
            if (index == -1) {
                throw EBExceiptionUtil
                        .serviceException(String.format(ResManager.loadKDString("农行CQRA26查询文件中不包含子账户序号【%s】相关信息", "CQRA26Impl_2", "ebg-aqap-banks-abc-dc", new Object[0]),
                                curAndFixedInfo.getReqNbrWithoutTag()));
            }
            // Every field is read at a fixed offset from the match. With index 26, the status is
            // element 34, the rate 30, the start date 31 and the maturity date 33, and element 32
            // is never read.
            if ("0000".equalsIgnoreCase(itemFlat[index + 8].trim())) {
                String rate = itemFlat[index + 4];
                String openDt = itemFlat[index + 5];//起息日
                String expireDt = itemFlat[index + 7];//到息日
                // An empty rate keeps whatever rate the entry already had, whereas empty date
                // fields still overwrite the dates.
                if (StringUtils.isNotEmpty(rate)) {
                    curAndFixedInfo.setRate(rate);
                }
                curAndFixedInfo.setOpenDate(openDt);
                curAndFixedInfo.setEndDate(expireDt);
                // SUCCESS is set only after the rate and both dates have been copied.
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUCCESS, "", "", "");
            } else {
                // A non-0000 status gives UNKNOWN and passes the untrimmed status field to
                // setState.
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, "", itemFlat[index + 8], "");
            }
        } else {
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("银行文件缺失该笔理财的信息。", "", "ebg-aqap-banks-abc-dc", new Object[0]),
                    "", "");
        }
        response.setDetails(curAndFixedInfos);
        return response;
    }

}
