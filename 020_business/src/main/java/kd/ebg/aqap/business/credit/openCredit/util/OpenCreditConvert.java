/*
 * Turns an open-credit request into OpenCreditDetail records, splits them into bank batches with
 * sequence IDs, and turns stored details back into response bodies. convertPay reads the bank
 * account, version and login from the current EBContext, validates the request and builds one
 * detail per request line. packagePay then groups those details by implClassName, which convertPay
 * does not set itself, and cuts each group into batches. addBankSeqID stamps each batch with IDs
 * and the PACKAGED state, and writes the batch ID back into EBContext. convertToResponse and
 * convertToQueryResponse both build their bodies through convert2Body.
 */
package kd.ebg.aqap.business.credit.openCredit.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.credit.openCredit.atomic.IOpenCredit;
import kd.ebg.aqap.business.payment.utils.CheckUtil;
import kd.ebg.aqap.common.entity.biz.credit.openCredit.OpenCreditRequest;
import kd.ebg.aqap.common.entity.biz.credit.openCredit.OpenCreditRequestBody;
import kd.ebg.aqap.common.entity.biz.credit.openCredit.OpenCreditRequestDetail;
import kd.ebg.aqap.common.entity.biz.credit.openCredit.OpenCreditResponse;
import kd.ebg.aqap.common.entity.biz.credit.openCredit.OpenCreditResponseBody;
import kd.ebg.aqap.common.entity.biz.credit.openCredit.OpenCreditResponseDetail;
import kd.ebg.aqap.common.entity.biz.credit.queryOpenCredit.QueryOpenCreditRequest;
import kd.ebg.aqap.common.entity.biz.credit.queryOpenCredit.QueryOpenCreditResponse;
import kd.ebg.aqap.common.entity.biz.status.EbStatus;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.OpenCreditService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.codeless.CodeLessRoute;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Holds only static helpers and keeps no fields, so all state lives in the detail objects passed
 * in and in EBContext.
 */
public class OpenCreditConvert {
    /**
     * Validates the request and then builds the details in request order. A failed check or parse
     * throws and returns nothing, so the caller never gets a partial list.
     */
    public static List<OpenCreditDetail> convertPay(OpenCreditRequest request) {

        OpenCreditRequestBody body = request.getBody();
        String bizType = request.getHeader().getBizType();
        String subBizType = request.getHeader().getSubBizType();
        int totalCount = body.getTotalCount();
        String batchSeqID = body.getBatchSeqId();
        List<OpenCreditRequestDetail> requestDetails = body.getDetails();

        EBContext context = EBContext.getContext();
        BankAcnt acnt = EBContext.getContext().getBankAcnt();

        long requestTimeStamp = request.getHeader().getRequestTime();
        // The request time arrives as epoch milliseconds and becomes a local time in the server's
        // default zone, so the same request stores different wall-clock times on servers in
        // different zones.
        LocalDateTime requestTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(requestTimeStamp), ZoneId.systemDefault());


        // The message shows the list size first and the declared total second. For example, a
        // declared total of 3 with 2 details fails with (2) and (3).
        Preconditions.checkArgument(totalCount == requestDetails.size(), String.format(ResManager.loadKDString("提交的付款单总数(%1$s)和该批次指示的总笔数(%2$s)不符",
                "OpenCreditConvert_15", "ebg-aqap-business",
                new Object[0]), requestDetails.size(), totalCount));

        List<OpenCreditDetail> openCreditDetails = new ArrayList<>(requestDetails.size());
        // Counts across the whole request, so the third detail gets "3" here. reloadData can later
        // renumber the details within each batch.
        int bankSerialNo = 1;
        for (OpenCreditRequestDetail detail : requestDetails) {

            // Each check pairs a label with the value and its maximum length. The limits range
            // from 30 for the detail business number up to 250 for the free-text fields.
            CheckUtil.checkLength("FAPPLICANTCREDITNUM", detail.getApplicantCreditNum(), 50);
            CheckUtil.checkLength("FDUEADDRESS", detail.getDueAddress(), 200);
            CheckUtil.checkLength("FAPPLICANTADDRESSEN", detail.getApplicantAddressEN(), 250);
            CheckUtil.checkLength("FCOUNTERADDRESS", detail.getCounterAddress(), 200);
            CheckUtil.checkLength("FADVIADDRESS", detail.getAdviAddress(), 140);
            CheckUtil.checkLength("FFORWARDADDRESS", detail.getForwardAddress(), 200);
            CheckUtil.checkLength("FAVWTBANKNMADD", detail.getAvWtBankNmAdd(), 200);
            CheckUtil.checkLength("FACCEPTORADDRESS", detail.getAcceptorAddress(), 200);
            CheckUtil.checkLength("FEXPLAIN", detail.getExplain(), 250);
            CheckUtil.checkLength("FDRAWEEADDRESS", detail.getDraweeAddress(), 200);
            CheckUtil.checkLength("FDELIVERYPORT", detail.getDeliveryPort(), 250);
            CheckUtil.checkLength("FSTARTAIR", detail.getStartAir(), 250);
            CheckUtil.checkLength("FTERMINIAIR", detail.getTerminiAir(), 250);
            CheckUtil.checkLength("FTERMINI", detail.getTermini(), 250);
            CheckUtil.checkLength("FGASDESCRIPTION", detail.getGasDescription(), 250);
            CheckUtil.checkLength("FREMARK", detail.getRemark(), 250);
            CheckUtil.checkLength("FDETAILBIZNO", detail.getDetailBizNo(), 30);
            // Looks the business number up in stored records through OpenCreditService. If any one
            // detail already exists, the whole request stops here.
            Preconditions.checkState(!OpenCreditService.getInstance().detailBizExist(detail.getDetailBizNo())
                    , ResManager.loadKDString("detailbizno 已经存在。", "OpenCreditConvert_16", "ebg-aqap-business", new Object[0]));
            OpenCreditDetail info = new OpenCreditDetail();
            // The list holds a reference, so adding the detail before the setters below still
            // returns it fully filled.
            openCreditDetails.add(info);
            // The setters after this copy run later, so their converted values are the ones kept
            // for currencies, amounts and header-derived fields.
            FieldUtils.fieldsCopy(detail, info);
            info.setRequestTime(requestTime);
            // bankCurrency is reused as scratch for each optional currency below; each result goes
            // straight into its own setter.
            String bankCurrency = CurrencyUtils.convert2Bank(detail.getCurrency());
            info.setCurrency(bankCurrency);
            info.setBizType(bizType);
            info.setSubBizType(subBizType);
            info.setBankVersionID(context.getBankVersionID());
            info.setBankLoginID(context.getBankLoginID());
            info.setBatchSeqId(batchSeqID);
            info.setAccno(acnt.getAccNo());
            info.setBankSerialNo(String.valueOf(bankSerialNo++));
            // A null or empty optional currency is stored as an empty string instead of being
            // converted.
            if (StringUtils.isNotEmpty(detail.getCharCurrency())) {
                bankCurrency = CurrencyUtils.convert2Bank(detail.getCharCurrency());
                info.setCharCurrency(bankCurrency);
            } else {
                info.setCharCurrency("");
            }
            if (StringUtils.isNotEmpty(detail.getMrgnCurrency())) {
                bankCurrency = CurrencyUtils.convert2Bank(detail.getMrgnCurrency());
                info.setMrgnCurrency(bankCurrency);
            } else {
                info.setMrgnCurrency("");
            }
            // Amounts arrive as strings. Empty becomes zero, "1200.50" becomes 1200.50, and a
            // non-numeric string makes BigDecimal throw NumberFormatException.
            if (StringUtils.isNotEmpty(detail.getMixDraftInvAmt())) {
                info.setMixDraftInvAmt(new BigDecimal(detail.getMixDraftInvAmt()));
            } else {
                info.setMixDraftInvAmt(new BigDecimal("0"));
            }
            if (StringUtils.isNotEmpty(detail.getAmount())) {
                info.setAmount(new BigDecimal(detail.getAmount()));
            } else {
                info.setAmount(new BigDecimal("0"));
            }
            if (StringUtils.isNotEmpty(detail.getContractAmount())) {
                info.setContractAmount(new BigDecimal(detail.getContractAmount()));
            } else {
                info.setContractAmount(new BigDecimal("0"));
            }
            if (StringUtils.isNotEmpty(detail.getDraftAmt())) {
                info.setDraftAmt(new BigDecimal(detail.getDraftAmt()));
            } else {
                info.setDraftAmt(new BigDecimal("0"));
            }

            if (StringUtils.isNotEmpty(detail.getBusCurrency())) {
                bankCurrency = CurrencyUtils.convert2Bank(detail.getBusCurrency());
                info.setBusCurrency(bankCurrency);
            } else {
                info.setBusCurrency("");
            }
            if (StringUtils.isNotEmpty(detail.getPayAccCurrency())) {
                bankCurrency = CurrencyUtils.convert2Bank(detail.getPayAccCurrency());
                info.setPayAccCurrency(bankCurrency);
            } else {
                info.setPayAccCurrency("");
            }
            if (StringUtils.isNotEmpty(detail.getPayAccCurrency2())) {
                bankCurrency = CurrencyUtils.convert2Bank(detail.getPayAccCurrency2());
                info.setPayAccCurrency2(bankCurrency);
            } else {
                info.setPayAccCurrency2("");
            }

        }
        return openCreditDetails;
    }

    /**
     * Renumbers bankSerialNo from 1 inside each list, in place, and returns the same set. A batch
     * of three gets "1", "2" and "3", whatever numbers convertPay gave those details.
     */
    public static Set<List<OpenCreditDetail>> reloadData(Set<List<OpenCreditDetail>> set) {
        for(List<OpenCreditDetail> infos : set) {
            for (int i = 0; i < infos.size(); i++) {
                OpenCreditDetail info = infos.get(i);
                info.setBankSerialNo(i+1 + "");

            }
        }
        return set;
    }
    /**
     * The list must not be empty, because get(0) fails on an empty list. The first detail's bank
     * version is used for every group.
     */
    public static Set<List<OpenCreditDetail>> packagePay(List<OpenCreditDetail> openCreditDetails, CodeLessRoute codeLessRoute){

        String bankVersionID = openCreditDetails.get(0).getBankVersionID();
        Set<List<OpenCreditDetail>> result = new HashSet<>();
        Map<String, List<OpenCreditDetail>> maps = Maps.newHashMap();
        // Groups details by implementation class name while keeping their order inside each group.
        // HashMap accepts a null name as its own group.
        for (OpenCreditDetail info : openCreditDetails) {
            String implClassName = info.getImplClassName();
            if (maps.containsKey(implClassName)) {
                List<OpenCreditDetail> infos = maps.get(implClassName);
                infos.add(info);
            } else {
                List<OpenCreditDetail> infos = Lists.newArrayList(info);
                maps.put(implClassName, infos);
            }
        }
        for (Map.Entry<String, List<OpenCreditDetail>> entry : maps.entrySet()) {
            String implClass = entry.getKey();
            List<OpenCreditDetail> infos = entry.getValue();
            // With a codeless route, the route sets the batch size. Otherwise the IOpenCredit
            // implementation loaded for the version and class sets it. Any value below 1 is raised
            // to 1.
            int batchSize = 1;
            if(codeLessRoute != null){
                // 无代码方式
                batchSize = codeLessRoute.getBatchSize();
            } else {
                // 版本方式
                IOpenCredit pay = (IOpenCredit) BankBundleManager.getInstance().getImplByClassName(bankVersionID, IOpenCredit.class, implClass);
                batchSize = pay.getBatchSize();
            }
            if (batchSize < 1) batchSize = 1;
            if (infos.size() <= batchSize) {
                addBankSeqID(bankVersionID, infos);
                result.add(infos);
            } else {
                //若当前数据超过了具体的单批笔数，则批量进行拆分组装。
                for (int startIndex = 0; startIndex < infos.size(); startIndex += batchSize) {
                    int endIndex = startIndex + batchSize;
                    if (endIndex > infos.size()) endIndex = infos.size();
                    // subList is a view backed by the group list, so the IDs set through it land
                    // on the same detail objects. Batches are collected in a HashSet, which gives
                    // no order to them.
                    List<OpenCreditDetail> temp = infos.subList(startIndex, endIndex);
                    result.add(temp);
                    addBankSeqID(bankVersionID, temp);
                }
            }
        }
        return result;
    }

    /**
     * Gives the whole list one batch ID and its size, marks each detail PACKAGED, and gives each
     * detail its own detail ID.
     */
    private static void addBankSeqID(String bankVersionID, List<OpenCreditDetail> infos) {
        String bankBatchSeqID = "";
        IBankBatchSeqIDCreator bankBatchSeqIDCreator = (IBankBatchSeqIDCreator) BankBundleManager.getInstance().getBatchSeqIdImplOrNull(bankVersionID);
        // The ID was just set to empty, so every call makes a fresh batch ID. It comes from the
        // version's creator if one exists, and otherwise from a 16-character sequence.
        if(StringUtils.isEmpty(bankBatchSeqID)){
            if(Objects.nonNull(bankBatchSeqIDCreator)){
                bankBatchSeqID = bankBatchSeqIDCreator.getBankBatchSeqID();
            } else {
                bankBatchSeqID = Sequence.gen16Sequence();
            }
            // The context holds a single value, so after packagePay builds several batches it
            // keeps the ID of the last batch processed.
            EBContext.getContext().setBizSeqID(bankBatchSeqID);
        }

        // 换银企联批次号
        for (OpenCreditDetail info : infos) {

            info.setBankBatchSeqId(bankBatchSeqID);
            // Holds the size of this batch, not of the whole request.
            info.setBankBatchCount(infos.size());
            info.setStatus(PaymentState.PACKAGED.getId());
            info.setStatusName(PaymentState.PACKAGED.getEnName());
            info.setStatusMsg(PaymentState.PACKAGED.getCnName());

            // 换银企联明细流水号
            String bankDetailSeqID;
            // The detail ID creator is looked up again for each detail. Without a creator,
            // Sequence.genSequence supplies the ID.
            IBankDetailSeqIDCreator bankDetailSeqIDCreator = (IBankDetailSeqIDCreator) BankBundleManager.getInstance().getDetailSeqIdImplOrNull(bankVersionID);
            if(Objects.nonNull(bankDetailSeqIDCreator)){
                bankDetailSeqID = bankDetailSeqIDCreator.getBankDetailSeqID();
            }else {
                bankDetailSeqID = Sequence.genSequence();
            }
            info.setBankDetailSeqId(bankDetailSeqID);
        }
    }

    /**
     * Reuses the request header unchanged and copies both batch identifiers from the request body.
     */
    public static OpenCreditResponse convertToResponse(List<OpenCreditDetail> paymentInfos, OpenCreditRequest payRequest) {
        OpenCreditResponse response = new OpenCreditResponse();
        response.setHeader(payRequest.getHeader());
        OpenCreditResponseBody body = convert2Body(paymentInfos);
        body.setBatchSeqID(payRequest.getBody().getBatchSeqId());
        body.setBatchBizNo(payRequest.getBody().getBatchBizNo());
        response.setBody(body);
        return response;
    }

    /**
     * Same as convertToResponse, except that only the batch sequence ID is copied back and no
     * batch business number is set.
     */
    public static QueryOpenCreditResponse convertToQueryResponse(List<OpenCreditDetail> paymentInfos, QueryOpenCreditRequest payRequest) {

        QueryOpenCreditResponse response = new QueryOpenCreditResponse();
        response.setHeader(payRequest.getHeader());
        OpenCreditResponseBody body = convert2Body(paymentInfos);
        body.setBatchSeqID(payRequest.getBody().getBatchSeqId());
        response.setBody(body);
        return response;
    }


    /**
     * Builds one response detail per stored detail, in the same order. Fields are copied first and
     * then overridden below.
     */
    public static OpenCreditResponseBody convert2Body(List<OpenCreditDetail> openCreditDetails) {
        OpenCreditResponseBody body = new OpenCreditResponseBody();
        List<OpenCreditResponseDetail> details = new ArrayList<>(openCreditDetails.size());
        for (OpenCreditDetail info : openCreditDetails) {
            OpenCreditResponseDetail detail = new OpenCreditResponseDetail();
            FieldUtils.fieldsCopy(info, detail);
            details.add(detail);
            detail.setBankMsg(info.getBankMsg());
            // String concatenation turns a null id into the text "null".
            detail.setEbSeqID(info.getId() + "");
            // This replaces the raw bank message set two lines above, so the response carries
            // bankMsgDetails().
            detail.setBankMsg(info.bankMsgDetails());
            // Looks up the stored status id as a PaymentState, maps it to an EB status and sends
            // that status's name.
            detail.setEbStatus(EbStatus.convertBankState2EBG(PaymentState.getEnumById(info.getStatus())).getName());
            // When an error message exists, it is shown after the middleware status message;
            // otherwise only the status message is shown.
            if (StringUtils.isNotEmpty(info.getErrorMsg())) {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企中间件：%1$s,银企异常：%2$s",
                        "OpenCreditConvert_17", "ebg-aqap-business",
                        new Object[0]), info.getStatusMsg(), info.getErrorMsg()));
            } else {
                detail.setEbStatusMsg(String.format(ResManager.loadKDString("银企中间件：%s", "OpenCreditConvert_18", "ebg-aqap-business",
                        new Object[0]), info.getStatusMsg()));
            }
        }
        body.setDetails(details);
        return body;
    }


}
