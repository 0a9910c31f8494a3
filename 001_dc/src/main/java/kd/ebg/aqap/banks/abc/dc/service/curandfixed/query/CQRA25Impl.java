/*
 * Builds and reads the CQRA25 exchange, a query for one current-type sub-account under a bank
 * account. pack writes an XML message for the first CurAndFixedInfo of the request, including the
 * account name and a PrdSeq taken from its request number. parse checks the reply's result code
 * and reads the batch file the reply names. It then finds the record matching that same request
 * number and maps the record's status field to SUCCESS or UNKNOWN on the CurAndFixedInfo. The
 * request number is thus what links the packed message to the record looked up afterward.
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
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Title: 活期子账户查询
 *
 */
public class CQRA25Impl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {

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
     * 活期子账户查询
     * 分行活期子账户，零余额账户，全收全支账户分收分支账户实时查询
     */
    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        // An empty list throws here, and any entries after the first never reach the bank.
        CurAndFixedInfo curAndFixedInfo = bankCurAndFixedRequest.getCafInfos().get(0);//向银行发起请求都是建议采用一笔请求挡处理。暂时认为每次请求只有一笔查询
        BankAcnt acnt = bankCurAndFixedRequest.getHeader().getAcnt();
        Element root = ABC_DC_Packer.createABCRoot4New("CQRA25", curAndFixedInfo.getDetailSeqId());
        Element acc = JDomUtils.addChild(root, "ACC");
        // This query sends AccType 02, where CQRA15 sends 9, and it adds no currency-based flag.
        JDomUtils.addChild(acc, "AccType", "02");// 活期子账户
        JDomUtils.addChild(acc, "AccSts", "0");// 有效
        Element cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(curAndFixedInfo.getAccNo()));
        JDomUtils.addChild(cmp, "DbCur", curAndFixedInfo.getCurrency());
        Element channel = JDomUtils.addChild(root, "Channel");
        JDomUtils.addChild(channel, "AssFlag", "0");
        // Corp is appended after Channel; the element order in the message follows the order of
        // these addChild calls.
        Element corp = JDomUtils.addChild(root, "Corp");
        JDomUtils.addChild(corp, "DbAccName", curAndFixedInfo.getAccName());
        // This request-number value is what parse later searches the response file for.
        JDomUtils.addChild(corp, "PrdSeq", curAndFixedInfo.getReqNbrWithoutTag());
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String responseString) {
        EBBankCurAndFixedResponse response = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> curAndFixedInfos = bankCurAndFixedRequest.getCafInfos();
        // Only the first entry gets a state, but the whole list is returned as details.
        CurAndFixedInfo curAndFixedInfo = curAndFixedInfos.get(0);
        Element root = ABC_DC_Parser.parseString2Root(responseString);
        BankResponse bankResponse = ABC_DC_Parser.parseHeader(root);
        // The failure text reuses resource key CQRA15Impl_0, so it shares one translation entry
        // with the CQRA15 query.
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
        // A non-numeric RecordNum or FieldNum throws NumberFormatException before the file-name
        // check is reached.
        int itemCount = Integer.parseInt(recordCount);
        int ind = Integer.parseInt(itemCountPerLine);
        if (StringUtils.isEmpty(fileNmWithExt)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("农行CQRA25查询失败返回的文件名为空", "CQRA25Impl_1", "ebg-aqap-banks-abc-dc", new Object[0]));
        }
        // A RecordNum of 0 marks the entry UNKNOWN without opening the file.
        if (itemCount != 0) {
            String[] itemFlat = ResponseFileUtils.getDetailRspRecords(fileNmWithExt, "");
            // FieldNum is passed as the width of each record in the flat field array. The constant
            // here is 9, against 2 in CQRA15 and 13 in CQRA26, so each transaction sets its own
            // search argument.
            int index = PriCafUtil.indexOf(itemFlat, ind, 9, curAndFixedInfo.getReqNbrWithoutTag());
            // A sub-account missing from the file is an error here, not a quiet return. The
            // exception names the request number.
            if (index == -1) {
                throw EBExceiptionUtil
                        .serviceException(String.format(ResManager.loadKDString("农行CQRA25查询文件中不包含子账户序号【%s】相关信息", "CQRA25Impl_2", "ebg-aqap-banks-abc-dc", new Object[0]),
                                curAndFixedInfo.getReqNbrWithoutTag()));
            }
            // The status is read five fields past the match and trimmed, so a padded " 0000 "
            // still counts as success. For example, with index 18 the status is element 23.
            if ("0000".equalsIgnoreCase(itemFlat[index + 5].trim())) {
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUCCESS, "", "", "");
            } else {
                // Any other status gives UNKNOWN, and the untrimmed status field is passed as an
                // argument to setState.
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, "", itemFlat[index + 5], "");
            }
        } else {
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("银行文件缺失该笔理财的信息。", "", "ebg-aqap-banks-abc-dc", new Object[0]),
                    "", "");
        }
        response.setDetails(curAndFixedInfos);
        return response;
    }

}
