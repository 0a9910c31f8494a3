/*
 * Builds and reads the bank's CQRA28 query for the first current-and-fixed entry in a request.
 * pack writes the debit account, the currency, a seven-day notice window starting at the
 * transaction date and the product sequence into the bank's XML layout, and leaves the other
 * fields empty. parse checks the reply header and reads the field and record counts. It then
 * downloads the named batch file, finds the record whose notify id matches the entry, and turns
 * that record's status field into SUCCESS or UNKNOWN. Both methods read only index 0 of
 * getCafInfos(), so that list must not be empty.
 */
package kd.ebg.aqap.banks.abc.dc.service.curandfixed.query;

import java.time.format.DateTimeFormatter;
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

public class CQRA28Impl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }


    @Override
    public String pack(BankCurAndFixedRequest request) {
        // Only the first entry is packed; any further entries in the list are not sent.
        CurAndFixedInfo curAndFixedInfo = request.getCafInfos().get(0);

        BankAcnt acnt = request.getHeader().getAcnt();
        // The entry's detail sequence id goes into the root built by
        // ABC_DC_Packer.createABCRoot4New, together with the transaction code.
        Element root = ABC_DC_Packer.createABCRoot4New("CQRA28", curAndFixedInfo.getDetailSeqId());

        //<Cmp>
        Element cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(curAndFixedInfo.getAccNo()));
        JDomUtils.addChild(cmp, "DbCur", curAndFixedInfo.getCurrency());
        JDomUtils.addChild(cmp, "CrCur", "");
        JDomUtils.addChild(cmp, "CrProv", "");
        JDomUtils.addChild(cmp, "CrAccNo", "");
        // BASIC_ISO_DATE prints yyyyMMdd. The end date is seven days after the start, and
        // LocalDate.plusDays rolls it over into the next month or year when needed.
        JDomUtils.addChild(cmp, "NotesStartDate", curAndFixedInfo.getTranDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(cmp, "NotesEndDate", curAndFixedInfo.getTranDate().plusDays(7).format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(cmp, "BankNo", curAndFixedInfo.getAcntBankNo());

        //<Amt></Amt>
        JDomUtils.addChild(root, "Amt", "");

        //<Corp>
        Element corp = JDomUtils.addChild(root, "Corp");
        JDomUtils.addChild(corp, "NtcDat", "");
        JDomUtils.addChild(corp, "OpCod", "");
        JDomUtils.addChild(corp, "VoucherType", "");
        JDomUtils.addChild(corp, "VoucherBat", "");
        JDomUtils.addChild(corp, "VoucherNo", "");
        JDomUtils.addChild(corp, "NtcNo", "");
        JDomUtils.addChild(corp, "PrdSeq", curAndFixedInfo.getReqNbrWithoutTag());

        // The currency is first normalised by CurrencyUtils.convert2Iso. A code that converts to
        // CNY, in any letter case, sends 0; every other currency sends 1.
        if ("CNY".equalsIgnoreCase(CurrencyUtils.convert2Iso(curAndFixedInfo.getCurrency()))) {
            JDomUtils.addChild(corp, "IndCshRmt", "0");
        } else {
            JDomUtils.addChild(corp, "IndCshRmt", "1");
        }


        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest request, String responseStr) {
        EBBankCurAndFixedResponse response = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> infos = request.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = infos.get(0);
        Element root = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        // Any reply code other than 0000 (compared ignoring case) stops parsing and reports the
        // bank's code and message.
        if (!"0000".equalsIgnoreCase(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败 ,银行返回 :%1$s %2$s",
                    "CQRA15Impl_0", "ebg-aqap-banks-abc-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        Element cmp = root.getChild("Cmp");
        String batchFileName = ParserUtils.checkUnNullableElement(cmp, "BatchFileName");
        Element cme = root.getChild("Cme");
        String FieldNum = ParserUtils.checkUnNullableElement(cme, "FieldNum");
        String recordNumStr = ParserUtils.checkUnNullableElement(cme, "RecordNum");
        // Both counts are parsed before the file name is checked, so a non-numeric count throws
        // NumberFormatException even when the file name is empty.
        int fieldNum = Integer.parseInt(FieldNum);
        int recordNum = Integer.parseInt(recordNumStr);
        if (StringUtils.isEmpty(batchFileName)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("农行CQRA28查询失败返回的文件名为空",
                    "CQRA28Impl_1", "ebg-aqap-banks-abc-dc", new Object[0]));
        }
        int mark;
        // A zero record count skips the download entirely and marks the entry UNKNOWN with an
        // explanatory message.
        if (recordNum != 0) {
            String[] splits = ResponseFileUtils.getDetailRspRecords(batchFileName, "");
            // The file is one flat array holding fieldNum fields per record. Field 6 of each
            // record is compared with the notify id, and mark is the start of the matching record.
            // For example, with fieldNum 20 a match at index 46 gives mark 40, the third record.
            mark = PriCafUtil.indexOf(splits, fieldNum, 6, curAndFixedInfo.getNotifyId());
            if (mark == -1) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("农行CQRA28查询文件中不包含子账户序号【%1$s】、通知顺序号【%2$s】相关信息",
                        "CQRA28Impl_2", "ebg-aqap-banks-abc-dc", new Object[0]), curAndFixedInfo.getReqNbrWithoutTag(), curAndFixedInfo.getNotifyId()));
            }
            //匹配记录的第12个字段为"0"时视为成功
            if ("0".equalsIgnoreCase(splits[mark + 12].trim())) {
                //getEndDate
                String endDate = splits[mark + 5];
                // The end date is field 5 of the matched record. It is stored untrimmed, and only
                // on success.
                curAndFixedInfo.setEndDate(endDate);
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUCCESS, "", "", "");

            } else {
                // A non-zero status leaves the entry UNKNOWN and passes the raw status field as
                // the state's second argument.
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, "", splits[mark + 12], "");
            }
        } else {
            //总数为0，则状态未知
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN,
                    ResManager.loadKDString("银行文件缺失该笔理财的信息。", "", "ebg-aqap-banks-abc-dc", new Object[0]),
                    "", "");
        }

        // The whole request list is returned as details, although only its first entry had its
        // state set here.
        response.setDetails(infos);
        return response;

    }

}
