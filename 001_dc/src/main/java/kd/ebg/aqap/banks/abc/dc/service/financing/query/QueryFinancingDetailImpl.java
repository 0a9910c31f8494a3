/*
 * Fetches financing product details from the bank page by page and turns every returned record
 * into a FinancingProductDetail. doBiz clears the paging state, then calls super.process
 * repeatedly until the inherited last-page flag is set. pack builds the XML request from the
 * product code and the continuation values. parse checks the reply header, decides whether another
 * page follows, and reads the records from the batch file that the reply names. pack and parse
 * share state only through the "contLast" and "contFlag" running parameters and the last-page
 * flag, so the values pack sends for a page are the ones parse stored from the page before.
 */
package kd.ebg.aqap.banks.abc.dc.service.financing.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.ext.ResponseFileUtils;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.business.financing.atomic.AbstractQueryFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IQueryFinancing;
import kd.ebg.aqap.business.financing.bank.BankQueryFinancingDetailRequest;
import kd.ebg.aqap.business.financing.bank.EBBankQueryFinancingDetailResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingBankField;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingProductDetail;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryFinancingDetailImpl extends AbstractQueryFinancingImpl implements IQueryFinancing {
    /**
     * Used by pack to log each serialized request message.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryFinancingDetailImpl.class);

    public String getDeveloper() {
        return "dev";
    }

    /**
     * pack writes the same "CQLC97" literal into the request root on its own rather than calling
     * this method, so changing one means changing the other.
     */
    public String getBizCode() {
        return "CQLC97";
    }

    /**
     * Returns a localized description, loaded under key QueryFinancingDetailImpl_85 from the
     * ebg-aqap-banks-abc-dc resource set.
     */
    public String getBizDesc() {
        return ResManager.loadKDString("\u67e5\u8be2\u7406\u8d22\u4ea7\u54c1\u4fe1\u606f", "QueryFinancingDetailImpl_85",
                "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    /**
     * Collects the details from every page into one response. Within this class, only parse sets
     * the last-page flag to true, so the loop ends only when parse sees the end of the data or the
     * no-records reply; an exception from a page stops the loop and discards the pages gathered so
     * far.
     */
    @Override
    public EBBankQueryFinancingDetailResponse doBiz(BankQueryFinancingDetailRequest rqst) {
        // The capacity is only a hint; the list grows as each page's details are added.
        List<FinancingProductDetail> result = new ArrayList<>(1);
        // Resetting the flag and clearing both continuation values makes the first pack send empty
        // ContLast and ContFlag, even if an earlier call left values in the request context.
        setLastPage(false);
        RequestContextUtils.setRunningParam("contLast", "");
        RequestContextUtils.setRunningParam("contFlag", "");
        while (!isLastPage()){
            EBBankQueryFinancingDetailResponse response = super.process(rqst);
            // Pages with no records add nothing, because parse returns an empty list for them.
            result.addAll(response.getDetails());
        }
        return new EBBankQueryFinancingDetailResponse(result);
    }

    /**
     * Builds one page request. The continuation values come from the running parameters that parse
     * stored for the previous page, and they are blank on the first page.
     */
    public String pack(BankQueryFinancingDetailRequest request) {
        // A new sequence number is generated for every page, so repeated pages of one query never
        // reuse a number.
        Element root = ABC_DC_Packer.createABCRoot4New("CQLC97",Sequence.genSequence());

        String contLast = RequestContextUtils.getRunningParam("contLast");
        String contFlag = RequestContextUtils.getRunningParam("contFlag");
        Element cme = JDomUtils.addChild(root, "Cme");
        // A null or empty stored value is sent as an empty element, so the ContLast tag is always
        // present.
        JDomUtils.addChild(cme, "ContLast", StringUtils.isNotEmpty(contLast)?contLast:"");
        Element Corp = JDomUtils.addChild(root, "Corp");
        // A null or empty product code becomes an empty PrdNo.
        JDomUtils.addChild(Corp, "PrdNo", StringUtils.isNotEmpty(request.getProductCode()) ?  request.getProductCode():"");
        // RitCod and ActInf are fixed for every request, and the Cmp account elements below are
        // always sent empty.
        JDomUtils.addChild(Corp, "RitCod", "00");
        JDomUtils.addChild(Corp, "ActInf", "9");
        Element Cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(Cmp, "DbAccNo", "");
        JDomUtils.addChild(Cmp, "DbProv", "");
        JDomUtils.addChild(Cmp, "DbCur", "");
        // ContFlag goes under Cmp while ContLast goes under Cme, which mirrors where parse reads
        // them in the reply.
        JDomUtils.addChild(Cmp, "ContFlag", StringUtils.isNotEmpty(contFlag)?contFlag:"");
        String result = ABC_DC_Packer.covert2ABCMessage(root);
        // The whole serialized request is logged at info level on every page.
        logger.info("\u8bf7\u6c42\u62a5\u6587\uff1a{}", result);
        return result;
    }

    /**
     * Turns one reply into details and updates the paging state for the next pack. The no-records
     * check and the error check both run before any paging value is read.
     */
    public EBBankQueryFinancingDetailResponse parse(BankQueryFinancingDetailRequest request, String rspStr) {
        List<FinancingProductDetail> detailList = new ArrayList<>(16);
        Element root = ABC_DC_Parser.parseString2Root(rspStr);

        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        String RespInfo =  root.getChildTextTrim("RespInfo");
        // A reply whose RespInfo matches the localized message under key
        // QueryFinancingDetailImpl_43 (compared ignoring case) ends paging with an empty list.
        // This runs before the response-code check, so that reply is never raised as a failure; a
        // missing RespInfo gives null and simply does not match.
        if (ResManager.loadKDString("\u65e0\u6ee1\u8db3\u6761\u4ef6\u7684\u8bb0\u5f55\u3002", "QueryFinancingDetailImpl_43",
                "ebg-aqap-banks-abc-dc", new Object[0]).equalsIgnoreCase(RespInfo)) {
            this.setLastPage(true);
            return new EBBankQueryFinancingDetailResponse(detailList);
        }
        // Any response code other than "0000" throws a service exception whose text contains the
        // bank's code and message, and that exception also ends doBiz's loop.
        if (!"0000".equalsIgnoreCase(rsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("\u519c\u884c\u7406\u8d22\u67e5\u8be2\u5931\u8d25 ,\u94f6\u884c\u8fd4\u56de :%1$s %2$s", "QueryFinancingDetailImpl_44",
                    "ebg-aqap-banks-abc-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        Element Cmp = root.getChild("Cmp");
        Element Cme = root.getChild("Cme");

        // Paging stops when ContLast is empty or ContFlag is "0". Otherwise both values are stored
        // for the next pack, so ContLast "A1" with ContFlag "1" makes the next request carry
        // exactly those two values.
        String contLast = Cme.getChildTextTrim("ContLast");
        String contFlag = ParserUtils.checkUnNullableElement(Cmp, "ContFlag");
        if (StringUtils.isEmpty(contLast) || "0".equals(contFlag)){
            this.setLastPage(true);
        }else {
            this.setLastPage(false);
            RequestContextUtils.setRunningParam("contLast",contLast);
            RequestContextUtils.setRunningParam("contFlag",contFlag);
        }

        // Paging state is already updated at this point, so a page with zero records still lets
        // the next page be requested when ContLast and ContFlag say more follow.
        String fieldNumStr = ParserUtils.checkUnNullableElement(Cme, "FieldNum");
        String recordNumStr = ParserUtils.checkUnNullableElement(Cme, "RecordNum");
        // A RecordNum that is not a number makes parseInt throw a NumberFormatException, and
        // nothing from this page is returned.
        int recordNum = Integer.parseInt(recordNumStr);
        if (0 == recordNum) {
            return new EBBankQueryFinancingDetailResponse(detailList);
        }
        // BatchFileName is read only when there are records, so a zero-record reply may leave it
        // out.
        String fileName = ParserUtils.checkUnNullableElement(Cmp, "BatchFileName");

        // 每条记录占 fieldNum 个字段,所需字段从记录内索引 4 开始
        String separator = "";
        // Every record in the file is laid out in one flat array, with each record taking fieldNum
        // consecutive slots.
        String[] splits = ResponseFileUtils.getDetailRspRecords(fileName, separator);

        // Field k of record i sits at splits[fieldNum * i + k]. For example, with fieldNum 70,
        // record 2's PrdNo is at 144 and its PrdOrg at 204. The array must therefore hold at least
        // fieldNum * (recordNum - 1) + 65 entries.
        int fieldNum = Integer.parseInt(fieldNumStr);
        for (int i = 0; i < recordNum; i++) {

            // Offsets 13, 15 to 18, 38 to 43, 60, 61 and 63 of each record are never read.
            String PrdNo = splits[fieldNum * i + 4];//产品编号
            String DbCur = splits[fieldNum * i + 5];	//购买币种
            String PrdNam = splits[fieldNum * i + 6];//产品名称
            String RskLvl = splits[fieldNum * i + 7];//风险级别
            String ProfitType = splits[fieldNum * i + 8];//收益类型
            String PrdDueDes = splits[fieldNum * i + 9];//产品期限
            String ExpectDes = splits[fieldNum * i + 10]; //预期年化收益率
            String StartDate = splits[fieldNum * i + 11];//起息日
            String EndDate = splits[fieldNum * i + 12]; //到期日
            String PrdSaleSta = splits[fieldNum * i + 14]; //业务状态
            String PrdBrand = splits[fieldNum * i + 19]; //产品品牌名称
            String SaleFrom = splits[fieldNum * i + 20]; //发售渠道
            String MStartDate = splits[fieldNum * i + 21]; //募集期开始日期
            String MEndDate = splits[fieldNum * i + 22]; 	//募集期结束日期
            String MStartTime = splits[fieldNum * i + 23]; //募集期开始时间
            String MStopTime = splits[fieldNum * i + 24]; //募集期结束时间
            String SStartDate = splits[fieldNum * i + 25]; //申购期开始日期
            String SEndDate = splits[fieldNum * i + 26]; 	//申购期结束日期
            String SStartTime = splits[fieldNum * i + 27]; 	//申购期开始时间
            String SEndTime = splits[fieldNum * i + 28]; 	//申购期结束时间
            String CashAmt = splits[fieldNum * i + 29]; 	//认购参考价格
            String PurchaseAmt = splits[fieldNum * i + 30]; 	//申购参考价格
            String StartAmt = splits[fieldNum * i + 31];	//对公起点金额
            String StepAmt = splits[fieldNum * i + 32]; 	//对公递增金额
            String TipAmt = splits[fieldNum * i + 33]; //对公单笔最高限额
            String PurchaseStepAmt = splits[fieldNum * i + 34]; //申购追加起点金额
            String BuyStartAmt = splits[fieldNum * i + 35]; 	//赎回起点金额
            String BuyStepAmt = splits[fieldNum * i + 36]; 	//赎回递增金额	
            String BuyTipAmt = splits[fieldNum * i + 37];	//赎回单笔最高限额
            String SubscribStatus = splits[fieldNum * i + 44]; 	//认购状态
            String PurchaseStatus = splits[fieldNum * i + 45]; 	//申购状态
            String RedeemStatus = splits[fieldNum * i + 46];	//赎回状态
            String MktDate = splits[fieldNum * i + 47]; 	//行情日期
            String MktType = splits[fieldNum * i + 48]; 	//行情类型
            String UnitValue = splits[fieldNum * i + 49]; //单位净值
            String TotValue = splits[fieldNum * i + 50]; //累计净值
            String UnitBons = splits[fieldNum * i + 51];	//累计单位分红
            String PftValue = splits[fieldNum * i + 52]; //每万份收益
            String DaysValue = splits[fieldNum * i + 53]; //七日年化收益率
            String RgeValue = splits[fieldNum * i + 54];	//区间收益率
            String TotRegValue = splits[fieldNum * i + 55]; 	//累计区间收益率
            String YearValue = splits[fieldNum * i + 56]; //本年收益率
            String TotYearValue = splits[fieldNum * i + 57]; 	//本年累计收益率	
            String CstnValue = splits[fieldNum * i + 58]; 	//成立以来收益率
            String TotCstnValue = splits[fieldNum * i + 59];	//成立以来累计收益率
            String MktBase = splits[fieldNum * i + 62]; 	//业绩基准
            String PrdOrg =  splits[fieldNum * i + 64];	//发行机构

            // The detail is added to the list before it is filled in; the setters below change
            // that same object, so the list sees the values.
            FinancingProductDetail detail = new FinancingProductDetail();
            detailList.add(detail);
            // Login and version IDs are copied from the request, so every detail in one reply gets
            // the same pair.
            detail.setBankLoginID(request.getBankLoginID());
            detail.setBankVersionID(request.getBankVersionID());
            detail.setProductCode(PrdNo);
            detail.setProductName(PrdNam);
            detail.setCurrency(DbCur);
            // Publish dates are always set to null, and the offer-period dates go into bank fields
            // instead.
            detail.setPublishStartDate(null);
            detail.setPublishEndDate(null);
            // Only product code, name, currency, subscription price, redemption limits and risk
            // level go into typed fields. Every other value read above goes into bankFields.
            detail.setBuyPrice(CashAmt); //认购价格
            detail.setRedeemMax(BuyTipAmt);
            detail.setRedeemMin(BuyStartAmt);
            detail.setRiskLev(RskLvl);

            // Each bank field stores a key equal to the local variable's name, the raw string from
            // the file, and a label loaded from the resource set under keys
            // QueryFinancingDetailImpl_45 to _84.
            List<FinancingBankField> bankFields = new ArrayList<>(16);
            detail.setBankFields(bankFields);
            bankFields.add(new FinancingBankField("PrdDueDes", PrdDueDes, ResManager.loadKDString("\u4ea7\u54c1\u671f\u9650", "QueryFinancingDetailImpl_45",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("ExpectDes", ExpectDes, ResManager.loadKDString("\u9884\u671f\u5e74\u5316\u6536\u76ca\u7387", "QueryFinancingDetailImpl_46",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("StartDate", StartDate, ResManager.loadKDString("\u8d77\u606f\u65e5", "QueryFinancingDetailImpl_47",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("EndDate", EndDate, ResManager.loadKDString("\u5230\u671f\u65e5", "QueryFinancingDetailImpl_48",
                    "ebg-aqap-banks-abc-dc", new Object[0])));

            bankFields.add(new FinancingBankField("SStartDate", SStartDate, ResManager.loadKDString("\u7533\u8d2d\u671f\u5f00\u59cb\u65e5\u671f", "QueryFinancingDetailImpl_49",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("SEndDate", SEndDate, ResManager.loadKDString("\u7533\u8d2d\u671f\u7ed3\u675f\u65e5\u671f", "QueryFinancingDetailImpl_50",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("SStartTime", SStartTime, ResManager.loadKDString("\u7533\u8d2d\u671f\u5f00\u59cb\u65f6\u95f4", "QueryFinancingDetailImpl_51",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("SEndTime", SEndTime, ResManager.loadKDString("\u7533\u8d2d\u671f\u7ed3\u675f\u65f6\u95f4", "QueryFinancingDetailImpl_52",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            // Only the redemption step amount is kept as a bank field; the redemption minimum and
            // maximum already went into setRedeemMin and setRedeemMax.
            bankFields.add(new FinancingBankField("BuyStepAmt", BuyStepAmt, ResManager.loadKDString("\u8d4e\u56de\u9012\u589e\u91d1\u989d", "QueryFinancingDetailImpl_53",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("SubscribStatus", SubscribStatus, ResManager.loadKDString("\u8ba4\u8d2d\u72b6\u6001", "QueryFinancingDetailImpl_54",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("PurchaseStatus", PurchaseStatus, ResManager.loadKDString("\u7533\u8d2d\u72b6\u6001", "QueryFinancingDetailImpl_55",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("RedeemStatus", RedeemStatus, ResManager.loadKDString("\u8d4e\u56de\u72b6\u6001", "QueryFinancingDetailImpl_56",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("PrdOrg", PrdOrg, ResManager.loadKDString("\u53d1\u884c\u673a\u6784", "QueryFinancingDetailImpl_57",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("ProfitType", ProfitType, ResManager.loadKDString("\u6536\u76ca\u7c7b\u578b", "QueryFinancingDetailImpl_58",
                    "ebg-aqap-banks-abc-dc", new Object[0])));

            bankFields.add(new FinancingBankField("PrdSaleSta",PrdSaleSta, ResManager.loadKDString("\u4e1a\u52a1\u72b6\u6001", "QueryFinancingDetailImpl_59",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("PrdBrand",PrdBrand, ResManager.loadKDString("\u4ea7\u54c1\u54c1\u724c\u540d\u79f0", "QueryFinancingDetailImpl_60",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("SaleFrom",SaleFrom, ResManager.loadKDString("\u53d1\u552e\u6e20\u9053", "QueryFinancingDetailImpl_61",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("MStartDate",MStartDate, ResManager.loadKDString("\u52df\u96c6\u671f\u5f00\u59cb\u65e5\u671f", "QueryFinancingDetailImpl_62",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("MEndDate",MEndDate, ResManager.loadKDString("\u52df\u96c6\u671f\u7ed3\u675f\u65e5\u671f", "QueryFinancingDetailImpl_63",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("MStartTime",MStartTime, ResManager.loadKDString("\u52df\u96c6\u671f\u5f00\u59cb\u65f6\u95f4", "QueryFinancingDetailImpl_64",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("MStopTime",MStopTime, ResManager.loadKDString("\u52df\u96c6\u671f\u7ed3\u675f\u65f6\u95f4", "QueryFinancingDetailImpl_65",
                    "ebg-aqap-banks-abc-dc", new Object[0])));

            // The subscription reference price stays a bank field, while the subscription
            // reference price CashAmt was used for setBuyPrice.
            bankFields.add(new FinancingBankField("PurchaseAmt",PurchaseAmt, ResManager.loadKDString("\u7533\u8d2d\u53c2\u8003\u4ef7\u683c", "QueryFinancingDetailImpl_66",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("StartAmt",StartAmt, ResManager.loadKDString("\u5bf9\u516c\u8d77\u70b9\u91d1\u989d", "QueryFinancingDetailImpl_67",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("StepAmt",StepAmt, ResManager.loadKDString("\u5bf9\u516c\u9012\u589e\u91d1\u989d", "QueryFinancingDetailImpl_68",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("TipAmt",TipAmt, ResManager.loadKDString("\u5bf9\u516c\u5355\u7b14\u6700\u9ad8\u9650\u989d", "QueryFinancingDetailImpl_69",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("PurchaseStepAmt",PurchaseStepAmt, ResManager.loadKDString("\u7533\u8d2d\u8ffd\u52a0\u8d77\u70b9\u91d1\u989d", "QueryFinancingDetailImpl_70",
                    "ebg-aqap-banks-abc-dc", new Object[0])));

            bankFields.add(new FinancingBankField("MktDate",MktDate, ResManager.loadKDString("\u884c\u60c5\u65e5\u671f", "QueryFinancingDetailImpl_71",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("MktType",MktType, ResManager.loadKDString("\u884c\u60c5\u7c7b\u578b", "QueryFinancingDetailImpl_72",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("UnitValue",UnitValue, ResManager.loadKDString("\u5355\u4f4d\u51c0\u503c", "QueryFinancingDetailImpl_73",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("TotValue",TotValue, ResManager.loadKDString("\u7d2f\u8ba1\u51c0\u503c", "QueryFinancingDetailImpl_74",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("UnitBons",UnitBons, ResManager.loadKDString("\u7d2f\u8ba1\u5355\u4f4d\u5206\u7ea2", "QueryFinancingDetailImpl_75",
                    "ebg-aqap-banks-abc-dc", new Object[0])));

            bankFields.add(new FinancingBankField("PftValue",PftValue, ResManager.loadKDString("\u6bcf\u4e07\u4efd\u6536\u76ca", "QueryFinancingDetailImpl_76",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("DaysValue",DaysValue, ResManager.loadKDString("\u4e03\u65e5\u5e74\u5316\u6536\u76ca\u7387", "QueryFinancingDetailImpl_77",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("RgeValue",RgeValue, ResManager.loadKDString("\u533a\u95f4\u6536\u76ca\u7387", "QueryFinancingDetailImpl_78",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("TotRegValue",TotRegValue, ResManager.loadKDString("\u7d2f\u8ba1\u533a\u95f4\u6536\u76ca\u7387", "QueryFinancingDetailImpl_79",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("YearValue",YearValue, ResManager.loadKDString("\u672c\u5e74\u6536\u76ca\u7387", "QueryFinancingDetailImpl_80",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("TotYearValue",TotYearValue, ResManager.loadKDString("\u672c\u5e74\u7d2f\u8ba1\u6536\u76ca\u7387", "QueryFinancingDetailImpl_81",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("CstnValue",CstnValue, ResManager.loadKDString("\u6210\u7acb\u4ee5\u6765\u6536\u76ca\u7387", "QueryFinancingDetailImpl_82",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("TotCstnValue",TotCstnValue, ResManager.loadKDString("\u6210\u7acb\u4ee5\u6765\u7d2f\u8ba1\u6536\u76ca\u7387", "QueryFinancingDetailImpl_83",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
            bankFields.add(new FinancingBankField("MktBase",MktBase, ResManager.loadKDString("\u4e1a\u7ee9\u57fa\u51c6", "QueryFinancingDetailImpl_84",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
        }
        // The returned details cover this page only; doBiz joins the pages together.
        return new EBBankQueryFinancingDetailResponse(detailList);
    }

    /**
     * Always returns true, so this implementation accepts every financing-detail request it is
     * offered.
     */
    @Override
    public boolean match(BankQueryFinancingDetailRequest bankQueryFinancingDetailRequest) {
        return true;
    }

}
