/*
 * Applies manual status changes to payment records on behalf of a client request, then reports
 * each change's result on the request's own detail objects. The whole request is checked first:
 * its structure, each detail's requested status and reason, and the existence of every batch. Each
 * detail is then matched to exactly one payment record, which may be changed only from unknown,
 * success or fail; the record's prior state is kept, the new state is saved, and the record is
 * re-read to decide the result. A detail with no direct record falls back to a linked-payment
 * lookup, where only an unknown child record may change, inside a new transaction that also
 * updates the parent link record.
 */
package kd.ebg.aqap.business.payment;

import com.google.common.base.Preconditions;

import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.business.payment.utils.LinkPayUtils;
import kd.ebg.aqap.common.entity.biz.paystatus.PayStatusDetail;
import kd.ebg.aqap.common.entity.biz.paystatus.PayStatusRequest;
import kd.ebg.aqap.common.entity.biz.paystatus.PayStatusResponse;
import kd.ebg.aqap.common.entity.biz.status.EbStatus;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.entity.biz.status.UpdateOpState;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.services.LinkPaymentInfoService;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.beans.BeanUtils;

/**
 * Service method for the UPDATE_PAY_STATUS business, reached through executeClientRequest; it
 * keeps no state of its own between calls.
 */
public class UpdatePayStatusMethod implements EBServiceMethod<PayStatusRequest, PayStatusResponse> {

    /**
     * Validation failures throw from Preconditions and reject the whole request before any record
     * changes; once updating starts, each detail's failure is written onto that detail instead of
     * being thrown.
     */
    @Override
    public PayStatusResponse executeClientRequest(PayStatusRequest request, EBContext context) {
        checkStructure(request);
        List<PayStatusDetail> details = request.getBody().getDetails();
        // The set removes repeated batch ids, so five details spread over two batches cause only
        // two existence checks.
        Set<String> bathSeqID = new HashSet<>();
        details.forEach(item -> {
            // Only modify status values 12 and 13 are accepted; any other value or an empty reason
            // aborts the entire request.
            Preconditions.checkArgument(item.getModifyStatus() == 12 || item.getModifyStatus() == 13, ResManager.loadKDString("修改状态枚举有误。", "UpdatePayStatusMethod_0", "ebg-aqap-business"));
            Preconditions.checkArgument(!StrUtil.isEmpty(item.getUpdateReason()), ResManager.loadKDString("修改理由不能为空。", "UpdatePayStatusMethod_1", "ebg-aqap-business"));
            bathSeqID.add(item.getBatchSeqID());
        });
        // Every distinct batch must be non-blank and already stored before any detail is updated.
        bathSeqID.forEach(this::checkBatchSeqIDUnique);
        //根据客户端上送的请求，修改支付状态。
        PaymentInfoService service = PaymentInfoService.getInstance();
        // This is the same list as details; its objects are changed in place and returned as the
        // response body.
        List<PayStatusDetail> detailList = request.getBody().getDetails();
        for (PayStatusDetail detail : detailList) {
            List<PaymentInfo> infos = service.selectByBatchSeqIDAndDetailSeqID(detail.getBatchSeqID(), detail.getDetailSeqID());
            // Exactly one match is required; zero matches go to the linked-payment path, and more
            // than one fails this detail without changes.
            if (infos.size() == 1) {
                PaymentInfo info = infos.get(0);

                PaymentState paymentState = PaymentState.getEnumById(info.getStatus());
                // Derived from the state before the change; it is reported only when the change is
                // refused, and is recomputed from the re-read record otherwise.
                EbStatus status = EbStatus.convertBankState2EBG(paymentState);
                //原付款状态为：未知，成功，失败时，可更新状态
                int currentStatus = info.getStatus();
                //原状态不是 未知  成功 失败 的时候不允许更改
                if (!(currentStatus == PaymentState.UNKNOWN.getId() || currentStatus == PaymentState.SUCCESS.getId() || currentStatus == PaymentState.FAIL.getId())) {
                    detail.setEbStatus(status.getName());
                    detail.setUpdateStatus("BANK_FAIL");
                    detail.setEbStatusMsg(ResManager.loadKDString("修改状态失败，当前付款状态不在可修改状态范围内。",
                            "UpdatePayStatusMethod_2", "ebg-aqap-business"));
                    continue;
                }
                // Describes the record as it was before the change; it is appended to the success
                // message below.
                String setEbStatusMsg = "";
                String tip = info.getStatusMsg();
                // For booked payments with a booking time, the date is formatted as yyyy-MM-dd and
                // placed in front of the status text.
                if (info.isBookPayFlag() && info.getBookingTime()!=null) {
                    String payDate = info.getBookingTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    tip = String.format(ResManager.loadKDString("本笔付款为预约付款，预约日期为%1$s；%2$s",
                            "PaymentConvert_3", "ebg-aqap-business"),
                            payDate, tip);
                }
                // A failed record with a bank message gets the tip plus that reason; otherwise an
                // error message not already starting with the status text is appended; otherwise
                // the tip stands alone.
                if (PaymentState.FAIL.getId() == info.getStatus() && !StringUtils.isEmpty(info.getBankMsg())) {
                    setEbStatusMsg = String.format(ResManager.loadKDString("银企云：%s。",
                            "PaymentConvert_24", "ebg-aqap-business"), tip) + String.format(ResManager.loadKDString("原因：%s",
                            "PaymentConvert_25", "ebg-aqap-business"), info.getBankMsg());
                } else if (!StringUtils.isEmpty(info.getErrorMsg()) && !info.getErrorMsg().startsWith(info.getStatusMsg())) {
                    setEbStatusMsg = String.format(ResManager.loadKDString("银企云：%1$s,%2$s",
                            "PaymentConvert_26", "ebg-aqap-business"), tip, info.getErrorMsg());
                } else {
                    setEbStatusMsg = String.format(ResManager.loadKDString("银企云：%s。",
                            "PaymentConvert_24", "ebg-aqap-business"), tip);
                }
                //记录操作前的状态
                info.setBackStatus(info.getStatus());
                info.setBackStatusMsg(info.getStatusMsg());
                //保存更新前的paymentInfo
                PaymentInfo infoClone = new PaymentInfo();
                BeanUtils.copyProperties(info, infoClone);

                // The requested status has already been limited to 12 or 13 by the checks above.
                PaymentState state = PaymentState.getEnumById(detail.getModifyStatus());
                //更新支付状态和支付状态的文本说明
                info.setStatus(state.getId());
                info.setStatusName(state.getEnName());
                info.setStatusMsg(state.getCnName());
                //更新支付操作类型-手工更新
                info.setUpdateOperation(UpdateOpState.MANUAL.getId());
                info.setReason(detail.getUpdateReason());
                info.setOperator(detail.getOperator());

                try {
                    //更新支付信息与记录
                    service.updateInManual(infos);
                    String statusMsg = ResManager.loadKDString("修改状态完成", "UpdatePayStatusMethod_3", "ebg-aqap-business");
                    // The success text joins the record's bank message details with the pre-change
                    // description built above.
                    statusMsg += "(" + info.bankMsgDetails() + ";" + setEbStatusMsg + ")";
                    detail.setEbStatusMsg(statusMsg);
                } catch (Exception e) {
                    detail.setUpdateStatus("BANK_FAIL");
                    detail.setEbStatusMsg(String.format(ResManager.loadKDString("修改状态失败：%s。", "UpdatePayStatusMethod_12", "ebg-aqap-business"), e.getMessage()));
                }
                //更新后再查询，设置结果状态。
                infos = service.selectByBatchSeqIDAndDetailSeqID(detail.getBatchSeqID(), detail.getDetailSeqID());
                paymentState = PaymentState.getEnumById(infos.get(0).getStatus());
                status = EbStatus.convertBankState2EBG(paymentState);
                detail.setEbStatus(status.getName());
                if (paymentState.getId() == detail.getModifyStatus()) {
                    detail.setUpdateStatus("BANK_SUCCESS");
                } else {
                    detail.setUpdateStatus("BANK_FAIL");
                }
            } else if (infos.size() == 0) {
                //查询到0条，去联动支付表里面查询
                this.updateLinkPayment(detail);
            } else {
                //查询到多条支付记录，放弃更新操作。
                detail.setEbStatusMsg(ResManager.loadKDString("查询出多条记录放弃更新操作。", "UpdatePayStatusMethod_5", "ebg-aqap-business"));
                detail.setUpdateStatus("BANK_FAIL");
            }
        }
        // No new body is built; the response carries the request body with each detail's results
        // filled in.
        PayStatusResponse response = new PayStatusResponse();
        response.setBody(request.getBody());
        return response;
    }

    /**
     * Handles a detail with no direct payment record by finding its single link payment record and
     * that record's child payment records, matched by linkpay detail id.
     */
    private void updateLinkPayment(PayStatusDetail detail) {
        LinkPaymentInfoService linkPayService = LinkPaymentInfoService.getInstance();
        List<LinkPaymentInfo> linkPaymentInfos = linkPayService.selectByBatchSeqIdAndDetailSeqId(detail.getBatchSeqID(), detail.getDetailSeqID());
        if (linkPaymentInfos.size() == 1) {
            LinkPaymentInfo linkPaymentInfo = linkPaymentInfos.get(0);
            PaymentInfoService paymentInfoService = PaymentInfoService.getInstance();
            List<PaymentInfo> paymentInfos = paymentInfoService.selectByBatchSeqIDAndLinkpayDetailSeqId(linkPaymentInfo.getBatchSeqId(), linkPaymentInfo.getDetailSeqId());
            PaymentState state = PaymentState.getEnumById(detail.getModifyStatus());
            //判断是否存在未知状态，如果有未知状态可以更改paymenInfo里面未知这一笔，否则更新失败
            boolean isExist_UNKNOWN = paymentInfos.stream().anyMatch(paymentInfo -> paymentInfo.getStatus() == PaymentState.UNKNOWN.getId());
            if (isExist_UNKNOWN) {
                for (PaymentInfo info : paymentInfos) {
                    if (info.getStatus() == PaymentState.UNKNOWN.getId()) {

                        //母对子情况划拨付款 不允许更改为交易成功
                        if ("linkPay_transDown".equalsIgnoreCase(info.getLinkpayType()) &&
                                state == PaymentState.SUCCESS) {
                            detail.setUpdateStatus(EbStatus.BANK_FAIL.getName());
                            PaymentState paymentState = PaymentState.getEnumById(info.getStatus());
                            EbStatus status = EbStatus.convertBankState2EBG(paymentState);
                            detail.setEbStatus(status.getName());
                            detail.setEbStatusMsg(ResManager.loadKDString("联动支付母对子划拨付款状态，不允许更改为交易成功。",
                                    "UpdatePayStatusMethod_7", "ebg-aqap-business"));
                            return;
                        }


                        info.setStatus(state.getId());
                        info.setStatusName(state.getEnName());
                        info.setStatusMsg(state.getCnName());
                        info.setUpdateOperation(UpdateOpState.MANUAL.getId());
                        info.setReason(detail.getUpdateReason());
                        info.setOperator(detail.getOperator());

                        // The child update and the parent update share a new transaction; on any
                        // exception it is marked for rollback, so neither is kept, and it is
                        // closed in finally either way.
                        TXHandle h = TX.requiresNew();
                        try {
                            paymentInfoService.updateInManual(paymentInfos);
                            //更新父支付状态
                            if ("linkPay_pay".equalsIgnoreCase(info.getLinkpayType())) {
                                EbStatus status = EbStatus.convertBankState2EBG(state);
                                linkPaymentInfo.setEbStatus(status.getName());
                                linkPaymentInfo.setEbStatusMsg(status == EbStatus.BANK_SUCCESS ? LinkPayUtils.LINKPAY_STATUS_SUCCESS_MANUAL : LinkPayUtils.LINKPAY_STATUS_FAIL_MANUAL);
                            } else {
                                linkPaymentInfo.setEbStatus(EbStatus.BANK_FAIL.getName());
                                linkPaymentInfo.setEbStatusMsg(LinkPayUtils.LINKPAY_STATUS_FAIL_MANUAL);
                            }

                            linkPayService.updateLinkPaymentInfo(linkPaymentInfos);
                            detail.setEbStatusMsg(ResManager.loadKDString("修改状态完成", "UpdatePayStatusMethod_3", "ebg-aqap-business"));
                        } catch (Exception e) {
                            h.markRollback();
                            detail.setUpdateStatus(EbStatus.BANK_FAIL.getName());
                            detail.setEbStatusMsg(String.format(ResManager.loadKDString("修改状态失败：%s。", "UpdatePayStatusMethod_12", "ebg-aqap-business"), e.getMessage()));
                        } finally {
                            if (h != null) {
                                h.close();
                            }
                        }


                        //再去paymentInfo 查一下这笔付款，设置结果
                        List<PaymentInfo> payInfos = paymentInfoService.selectByBatchSeqIDAndDetailSeqID(info.getBatchSeqID(), info.getDetailSeqID());
                        PaymentState paymentState = PaymentState.getEnumById(payInfos.get(0).getStatus());
                        if (paymentState.getId() == detail.getModifyStatus()) {
                            detail.setUpdateStatus(EbStatus.BANK_SUCCESS.getName());
                        } else {
                            detail.setUpdateStatus(EbStatus.BANK_FAIL.getName());
                        }
                        EbStatus status = EbStatus.convertBankState2EBG(paymentState);
                        detail.setEbStatus(status.getName());
                        return;
                    }
                }
            }
            // Reached when no child is unknown; the detail reports the parent's current status.
            detail.setUpdateStatus(EbStatus.BANK_FAIL.getName());
            detail.setEbStatus(linkPaymentInfo.getEbStatus());
            detail.setEbStatusMsg(ResManager.loadKDString("修改状态失败，当前付款状态不允许修改。", "UpdatePayStatusMethod_6", "ebg-aqap-business"));
        } else if (linkPaymentInfos.size() == 0) {
            detail.setEbStatusMsg(ResManager.loadKDString("查询无此付款记录。", "UpdatePayStatusMethod_8", "ebg-aqap-business"));
            detail.setUpdateStatus("BANK_FAIL");

        } else {
            detail.setEbStatusMsg(ResManager.loadKDString("查询出多条记录放弃更新操作。", "UpdatePayStatusMethod_9", "ebg-aqap-business"));
            detail.setUpdateStatus("BANK_FAIL");
        }
    }

    /**
     * Request and header must be non-null. The body checks run only when a body is present: its
     * details must be non-null and their count must equal totalCount, so totalCount 3 with 2
     * details is rejected.
     */
    private void checkStructure(PayStatusRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), MultiLang.getRequestEmptyTip());
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), MultiLang.getRequestHeaderEmptyTip());
            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody()), MultiLang.getRequestBodyEmptyTip());
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()), ResManager.loadKDString("修改付款明细不能为空。", "UpdatePayStatusMethod_10", "ebg-aqap-business"));
                if (request.getBody().getDetails() != null) {
                    Preconditions.checkArgument(
                            request.getBody().getTotalCount() == request.getBody().getDetails().size(),
                            ResManager.loadKDString("更新笔数与实际不符。", "UpdatePayStatusMethod_11", "ebg-aqap-business"));
                }
            }
        }
    }

    private void checkBatchSeqIDUnique(String batchSeqID) {
        // A blank id fails with IllegalArgumentException, and a batch not found in storage fails
        // with IllegalStateException.
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), MultiLang.getBatchNotEmptyTip());
        Preconditions.checkState(PaymentInfoService.getInstance().batchSeqIDExist(batchSeqID), MultiLang.getBatchEmptyTip());
    }

    /**
     * Returns false, so this business declares that no account number check is needed.
     */
    public boolean needCheckAccNo() {
        return false;
    }

    /**
     * Identifies this method by the UPDATE_PAY_STATUS enum constant's name.
     */
    public String bizName() {
        return BizName.UPDATE_PAY_STATUS.name();
    }

}
