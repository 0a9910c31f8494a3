/*
 * Handles each compensation entry in list order. For each one it runs a history-detail query from
 * the bank over the entry's account and date span. It then reloads the sync records of that span
 * and raises the compensation count of those still marked not completed, saving them in one batch.
 * A failed bank query is only logged, so the counting step still runs and the failed attempt is
 * counted too. Always returns null.
 */
package kd.ebg.aqap.business.detail.task;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.detail.DetailMethod;
import kd.ebg.aqap.business.detail.bank.DetailCompletionRequest;
import kd.ebg.aqap.business.detail.utils.DetailCompensation;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequestBody;
import kd.ebg.aqap.common.model.DetailSyncRecord;
import kd.ebg.aqap.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Fetches again, from the bank, the details of the accounts and days one front-end machine is
 * missing, and counts the attempt on every day that is still not complete afterwards.
 */
public class DetailCompensationTask extends kd.ebg.egf.common.framework.task.AbstractTask {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailCompensationTask.class);

    /**
     * Page size put into the body of every compensation request.
     */
    private static final int PAGE_SIZE = 1000;

    private final DetailCompletionRequest request;
    private final EBContext context;

    public DetailCompensationTask(DetailCompletionRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        // Installs the context captured at construction on the thread that runs the task.
        EBContext.setContext(context);
        String customID = context.getCustomID();
        DetailSyncRecordRepository repository = SpringContextUtil.getBean(DetailSyncRecordRepository.class);
        for (DetailCompensation compensation : request.getDetailCompensations()) {
            BankAcnt acnt = compensation.getBankAcnt();
            try {
                logger.info("补偿交易明细，账号{}，日期{}至{}", acnt.getAccNo(), compensation.getStartDate(), compensation.getEndDate());
                DetailMethod method = new DetailMethod();
                method.queryFromBank(acnt, compensation.getStartDate(), compensation.getEndDate(), buildRequest(acnt, customID), customID);
            } catch (Exception e) {
                logger.error("补偿交易明细出现异常，账号" + acnt.getAccNo(), e);
            } finally {
                // Restored in finally, so the next entry and the record lookup run under the
                // task's context whatever the query did to the thread's context.
                EBContext.setContext(context);
            }
            // Looked up by the account's own currency, over the same span (both ends included)
            // that was just queried.
            List<DetailSyncRecord> records = repository.findByCustomIDAndAccNoAndCurrencyAndSyncDateBetween(customID, acnt.getAccNo(),
                    acnt.getCurrency(), compensation.getStartDate(), compensation.getEndDate());
            List<DetailSyncRecord> notCompleted = new ArrayList<>(16);
            if (records != null) {
                for (DetailSyncRecord record : records) {
                    // Only days flagged not completed are counted. Days without a record are not
                    // created here, and completed days are left unchanged.
                    if (CosmicConstants.DETAIL_RECORD_NOT_COMPLETED.equals(record.getIsCompleted())) {
                        record.setCompensationCount(record.getCompensationCount() + 1);
                        notCompleted.add(record);
                    }
                }
            }
            if (!notCompleted.isEmpty()) {
                // Saves only when at least one record changed, skipping an empty batch.
                repository.saveAll(notCompleted);
            }
        }
        return null;
    }

    /**
     * Builds a history-detail request for the account. The header gets biz type detail and sub
     * type hisDetail, the tenant, the account number, the currency, and the context's biz name as
     * client. The body gets the fixed page size and the DETAIL_IS_KEY_REPEAT_N flag.
     */
    private DetailRequest buildRequest(BankAcnt acnt, String customID) {
        EBHeader header = new EBHeader();
        header.setBizType("detail");
        header.setSubBizType("hisDetail");
        header.setCustomId(customID);
        header.setAccNo(acnt.getAccNo());
        header.setCurrency(acnt.getCurrency());
        header.setClientName(context.getBizName());
        DetailRequestBody body = new DetailRequestBody();
        body.setPageSize(PAGE_SIZE);
        body.setIsKeyRepeat(CosmicConstants.DETAIL_IS_KEY_REPEAT_N);
        DetailRequest detailRequest = new DetailRequest();
        detailRequest.setHeader(header);
        detailRequest.setBody(body);
        return detailRequest;
    }
}
