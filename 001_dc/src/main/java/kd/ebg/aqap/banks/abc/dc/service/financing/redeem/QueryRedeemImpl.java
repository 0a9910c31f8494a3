/*
 * Builds the bank's CQLC09 query for a redemption that was submitted earlier, and turns the reply
 * into per-item states. pack reads only the first FinancingInfo. It sends that item's account,
 * currency and the trace number kept in reserved2, which RedeemFinancingImpl.parse filled from the
 * submit reply, plus a date range from the submit day to today. parse rejects any header code
 * other than "0000". It then reads the batch file name and the record count, pulls the flat detail
 * fields through ResponseFileUtils, and updates each item whose reserved1 equals a record's
 * contract number.
 */
package kd.ebg.aqap.banks.abc.dc.service.financing.redeem;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.ext.ResponseFileUtils;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.business.financing.atomic.AbstractFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IQueryRedeemFinancing;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 农行理财赎回查询（对公）
 */

public class QueryRedeemImpl extends AbstractFinancingImpl implements IQueryRedeemFinancing {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRedeemImpl.class);

    @Override
    public String pack(BankFinancingRequest bankFinancingRequest){

        List<FinancingInfo> infos = bankFinancingRequest.getInfos();

        BankAcnt acnt = bankFinancingRequest.getAcnt();

        // Only the first item shapes the request, so an empty list fails here with
        // IndexOutOfBoundsException before any message is built.
        FinancingInfo info = infos.get(0);

        // The code is written out here and matches what getBizCode returns, so the two must be
        // changed together.
        Element root = ABC_DC_Packer.createABCRoot4New("CQLC09", Sequence.genSequence());

        //可见账户信息
        Element Cmp = JDomUtils.addChild (root, "Cmp");    // 可见账户信息
        JDomUtils.addChild (Cmp, "DbAccNo", info.getAccNo());    // 借方账号	40	业务必输项
        JDomUtils.addChild (Cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt (acnt));    // 借方账号省代号	8	业务必输项
        JDomUtils.addChild (Cmp, "DbCur", info.getCurrency());    // 借方币种	3	业务必输项

        //查询信息
        Element pds = JDomUtils.addChild (root, "Pds");   //查询信息
        // The trace number is read from reserved2 because the submit step stores the bank's
        // TraceNo there; this is what links the query to that submission.
        JDomUtils.addChild (pds, "TracNo", info.getReserved2());    // 交易流水号	20	业务必输项

        //查询条件
        Element Corp = JDomUtils.addChild (root, "Corp");    //查询条件
        // From the day the redemption was submitted up to today, so a redemption from an earlier
        // day is still found.
        JDomUtils.addChild (Corp, "StartDate", LocalDateUtil.formatDate ( info.getSubmitSuccessTime ().toLocalDate ()) );    // 开始日期	8	业务选输项
        JDomUtils.addChild (Corp, "EndDate", LocalDateUtil.formatDate ( LocalDate.now ()));    // 结束日期	8	业务选输项
        JDomUtils.addChild (Corp, "ExchangeType", "00");    // 交易状态	2	业务选输项
                                                                                                                   //00-全部
        //查询条件
        Element Qry = JDomUtils.addChild (root, "Qry");    //查询条件
        JDomUtils.addChild (Qry, "Rge", "1");    // 排序方式	1	业务必输项

        // The packed root is turned into the message string that the caller sends to the bank.
        String result = ABC_DC_Packer.covert2ABCMessage (root);
        // Only a fixed label is logged, not the message content.
        logger.info ("同步赎回请求返回报文");
        return result;
    }

    @Override
    public EBBankFinancingResponse parse(BankFinancingRequest bankFinancingRequest, String rspStr){

        EBBankFinancingResponse result = new EBBankFinancingResponse ();

        List<FinancingInfo> infos = bankFinancingRequest.getInfos ();

        Element root = ABC_DC_Parser.parseString2Root (rspStr);

        //解析银行通讯错误信息
        BankResponse rsp = ABC_DC_Parser.parseHeader (root);

        // The code is compared case-insensitively. On any other code the exception carries the
        // bank's code and message, and no item's state is changed.
        if (!"0000".equalsIgnoreCase (rsp.getResponseCode ())) {

            String errorMsg = String.format (ResManager.loadKDString ("农行理财赎回请求失败 ,银行返回 :%1$s %2$s",
                    "QueryRedeemImpl_4", "ebg-aqap-banks-abc-dc", new Object[0]), rsp.getResponseCode (), rsp.getResponseMessage ());

            throw EBExceiptionUtil.serviceException (errorMsg);
        }

        //文件标示
        root.getChildTextTrim ("FileFlag");

        //文件名称信息
        Element Cmp = root.getChild ("Cmp");
        // A missing file name is treated as an error, since the detail records can only be fetched
        // by this name.
        String BatchFileName = ParserUtils.checkUnNullableElement (Cmp, "BatchFileName");
        if (StringUtils.isEmpty (BatchFileName)) {

            throw EBExceiptionUtil.serviceException (ResManager.loadKDString ("同步理财赎回返回的文件名为空。",
                    "QueryRedeemImpl_5", "ebg-aqap-banks-abc-dc", new Object[0]));

        }
        //下载文件信息
        Element Cme = root.getChild ("Cme");
        String RecordNumStr = ParserUtils.checkUnNullableElement (Cme, "RecordNum");

        // The count arrives as text, so a non-numeric value makes parseInt throw
        // NumberFormatException.
        int RecordNum = Integer.parseInt (RecordNumStr);

        // A count of zero is raised as an error rather than returning the items unchanged.
        if (0 == RecordNum) {
            String errorMsg = ResManager.loadKDString ("农行理财赎回同步失败 ,银行返回持有理财信息为空:", "QueryRedeemImpl_7", "ebg-aqap-banks-abc-dc", new Object[0]);
            throw EBExceiptionUtil.serviceException (errorMsg);
        } else {
            String FieldNumStr = ParserUtils.checkUnNullableElement (Cme, "FieldNum");

	        //获取理财返回信息
	        String[] splits = ResponseFileUtils.getDetailRspRecords (BatchFileName, "");

            // FieldNum is the number of fields in one record, used as the stride through the flat
            // split array.
            int FieldNum = Integer.parseInt(FieldNumStr);

	        // Record i takes up FieldNum consecutive entries starting at FieldNum*i. Its status
	        // sits at offset 20 and its contract number at offset 10. For example, with FieldNum
	        // 30 and i = 2, the code reads splits[80] and splits[70].
	        for (int i = 0; i < RecordNum; i++) {
	        	//交易状态TraceStatus
	            String TraceStatus = splits[FieldNum*i+20];
	        	//合同编号
	            String ContractNo = splits[FieldNum*i+10];
	            // Every item whose reserved1 matches is updated, and items with no matching record
	            // keep their earlier state. If two records share a contract number, the later
	            // record's status wins.
	            for(FinancingInfo message : infos){
	                if(message.getReserved1().equals(ContractNo)){
                        // "20" maps to SUCCESS, "21" or "23" to FAIL, and any other status to
                        // UNKNOWN. The raw status and the header message are stored with the state
                        // in each case.
                        if ("20".equals(TraceStatus)){
                            //成功
                            FinancingUtil.setState(message, FinancingState.SUCCESS,
                                    ResManager.loadKDString("交易成功", "QueryRedeemImpl_2",
                                    "ebg-aqap-banks-abc-dc", new Object[0]), TraceStatus, rsp.getResponseMessage());
                        }else if ("21".equals(TraceStatus) || "23".equals(TraceStatus)) {
                            //失败
                            FinancingUtil.setState(message, FinancingState.FAIL,
                                    ResManager.loadKDString("交易失败", "ABC_DC_QueryParser_2",
                                            "ebg-aqap-banks-abc-dc", new Object[0]), TraceStatus, rsp.getResponseMessage());
                        } else {
                            //状态未确认
                            FinancingUtil.setState(message, FinancingState.UNKNOWN,
                                    ResManager.loadKDString("交易未确认", "ABC_DC_QueryParser_3",
                                            "ebg-aqap-banks-abc-dc", new Object[0]), TraceStatus, rsp.getResponseMessage());
                        }
	                }
	            }
	        }
        }
        // The request's own list is returned, with its items changed in place.
        result.setInfos (infos);

        return result;
    }

    @Override
    public String getDeveloper() {
        return "hhm";
    }

    @Override
    public String getBizCode() {
        return "CQLC09";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString ("赎回查询", "QueryRedeemImpl_6", "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    /**
     * Returning true means this implementation is chosen for every request.
     */
    @Override
    public boolean match(BankFinancingRequest bankFinancingRequest) {
        return true;
    }
}
