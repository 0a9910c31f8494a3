/*
 * Builds and reads the CQRA15 exchange with the bank for one fixed-term deposit record. pack turns
 * the first CurAndFixedInfo of the request and the header account into an XML message with ACC,
 * Cmp, Corp and Channel sections. The reply itself carries only a result code, a batch file name
 * and counts. parse therefore reads the records from that file, searches them for the deposit's
 * request number, and writes the start and maturity dates it finds onto the request's own
 * CurAndFixedInfo, which is returned as the response details.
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
 * Title: 定期查询（一户式）
 *
 */
public class CQRA15Impl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {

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
     * 定期查询（一户式）
     * 定期查询指定的银行账户下的定期账户列表。
     */
    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        // Only the first entry is packed: an empty list throws here, and entries after the first
        // are left out of the message.
        CurAndFixedInfo curAndFixedInfo = bankCurAndFixedRequest.getCafInfos().get(0);//向银行发起请求都是建议采用一笔请求挡处理。暂时认为每次请求只有一笔查询
        BankAcnt acnt = bankCurAndFixedRequest.getHeader().getAcnt();
        // The entry's detail sequence id goes to the root builder with the transaction code, tying
        // the message to this one record.
        Element root = ABC_DC_Packer.createABCRoot4New("CQRA15", curAndFixedInfo.getDetailSeqId());
        Element acc = JDomUtils.addChild(root, "ACC");
        JDomUtils.addChild(acc, "AccType", "9");
        JDomUtils.addChild(acc, "AccSts", "0");
        Element Cmp = JDomUtils.addChild(root, "Cmp");
        // The province comes from the header account, while the account number and currency come
        // from the CurAndFixedInfo.
        JDomUtils.addChild(Cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        JDomUtils.addChild(Cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(curAndFixedInfo.getAccNo()));
        JDomUtils.addChild(Cmp, "DbCur", curAndFixedInfo.getCurrency());
        Element Corp = JDomUtils.addChild(root, "Corp");
        // The currency is converted to its ISO code before comparing. Any code that convert2Iso
        // maps to CNY yields CshDraFlag 0, and every other currency yields 1.
        if ("CNY".equalsIgnoreCase(CurrencyUtils.convert2Iso(curAndFixedInfo.getCurrency()))) {
            //人民币
            JDomUtils.addChild(Corp, "CshDraFlag", "0");
        } else {
            JDomUtils.addChild(Corp, "CshDraFlag", "1");
        }
        Element channel = JDomUtils.addChild(root, "Channel");
        JDomUtils.addChild(channel, "AssFlag", "0");
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    /**
     * 从响应文件中获取起息日和到息日，来更新定期存款的信息。
     */
    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String responseString) {
        EBBankCurAndFixedResponse response = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> curAndFixedInfos = bankCurAndFixedRequest.getCafInfos();
        // parse keeps the same one-record rule as pack: it updates only the first entry but
        // returns the whole list.
        CurAndFixedInfo curAndFixedInfo = curAndFixedInfos.get(0);
        Element root = ABC_DC_Parser.parseString2Root(responseString);
        BankResponse bankResponse = ABC_DC_Parser.parseHeader(root);
        // Any result code other than 0000, compared case-insensitively, aborts with the bank's
        // code and message instead of returning a response.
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
        // Both counts are parsed before the file name is checked. A non-numeric RecordNum or
        // FieldNum therefore fails with NumberFormatException even when the file name is also
        // empty.
        int itemCount = Integer.parseInt(recordCount);
        int ind = Integer.parseInt(itemCountPerLine);
        if (StringUtils.isEmpty(fileNmWithExt)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("农行CQRA15查询失败返回的文件名为空", "CQRA15Impl_1", "ebg-aqap-banks-abc-dc", new Object[0]));
        }
        String openDt, expireDt;
        // A RecordNum of 0 skips the file and marks the entry UNKNOWN. Any other value, including
        // a negative one, goes on to read the file.
        if (itemCount != 0) {
            // The fields of all records are handled as one flat array with FieldNum fields per
            // record, which is why FieldNum is passed to the search below.
            String[] itemFlat = ResponseFileUtils.getDetailRspRecords(fileNmWithExt, "");
            int index = PriCafUtil.indexOf(itemFlat, ind, 2, curAndFixedInfo.getReqNbrWithoutTag());
            // When no record matches, the list goes back unchanged, with no dates and no new
            // state.
            if (index == -1) {
                response.setDetails(curAndFixedInfos);
                return response;
            }
            String RefNo = itemFlat[index];
            // Fields are read at fixed offsets from the match. With index 24, the start date is
            // element 33 and the maturity date is element 34. A shorter array throws
            // ArrayIndexOutOfBoundsException.
            openDt = itemFlat[index + 9];//起息日
            expireDt = itemFlat[index + 10];//到息日

            // Only the dates are written here; the entry's state is left as it came in.
            curAndFixedInfo.setOpenDate(openDt);
            curAndFixedInfo.setEndDate(expireDt);

        } else {
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("银行文件缺失该笔理财的信息。", "", "ebg-aqap-banks-abc-dc", new Object[0]),
                    "", "");
        }
        response.setDetails(curAndFixedInfos);
        return response;
    }

}
