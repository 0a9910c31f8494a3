/*
 * Stores and pages financing product details per bank version, keeping them in step with matching
 * rows in the bd business repository. insertOrUpdate writes both repositories inside one new
 * transaction, which is rolled back as a whole on failure. getFinancingProductDetailPage reads a
 * page of details and attaches each product's bank fields with a single grouped lookup.
 */
package kd.ebg.aqap.common.framework.services;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingBankField;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingProductDetail;
import kd.ebg.aqap.common.model.repository.BdBusinessRespository;
import kd.ebg.aqap.common.model.repository.FinancingDetailRespository;
import kd.ebg.aqap.common.model.repository.FinancingSyncRecordRespository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.data.PageRequest;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.springframework.stereotype.Service;

@Service
public class FinancingDetailService {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(FinancingDetailService.class);
    /**
     * These repositories are resolved from the Spring context when the service is built, so those
     * beans must exist by then.
     */
    private FinancingDetailRespository financingDetailRespository = SpringContextUtil.getBean(FinancingDetailRespository.class);
    private FinancingSyncRecordRespository financingSyncRecordRespository = SpringContextUtil.getBean(FinancingSyncRecordRespository.class);
    private BdBusinessRespository bdBusinessRespository = SpringContextUtil.getBean(BdBusinessRespository.class);

    public boolean exitsFinancingRecord(String bankVersionID, LocalDate localDate) {
        return this.financingSyncRecordRespository.exitsByBankVersionIDAndSyncDate(bankVersionID, localDate);
    }

    public void insertOrUpdate(List<FinancingProductDetail> list, boolean bankWithCode) {
        // A null or empty list returns before any transaction is opened.
        if (CollectionUtil.isEmpty(list)) {
            return;
        }
        // Opens a new transaction handle for these writes, and every exit path below closes it in
        // the finally block.
        TXHandle h = TX.requiresNew();
        // The bank version id comes from the first element, so every element is expected to share
        // it. With bankWithCode set, only that first element is written at all.
        String bankVersionID = list.get(0).getBankVersionID();
        boolean failed = false;
        try {
            if (bankWithCode) {
                this.financingDetailRespository.updateWhenSourceNotEmpty(list.get(0));
                this.bdBusinessRespository.insertOrUpdate(list.get(0));
            } else {
                // Delete comes before insert so the version's set is fully replaced, and rows for
                // products missing from the new list are gone. The same is done for the business
                // rows.
                this.financingDetailRespository.deleteByBankVersionID(bankVersionID);
                this.financingDetailRespository.insertAll(list);

                this.bdBusinessRespository.deleteFinancingBusinessByBankVersionID(bankVersionID);
                this.bdBusinessRespository.insertAll(list);
            }
        } catch (Exception e) {
            failed = true;
            // Marking rollback before rethrowing makes close() undo both the detail writes and the
            // business writes done so far.
            h.markRollback();
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("理财详情写入数据库出现异常。", "FinancingDetailService_0", "ebg-aqap-common"), e);
        } finally {
            // Errors while closing are ignored only after a failure, so they cannot hide the exception thrown above.
            try {
                h.close();
            } catch (Throwable throwable) {
                if (!failed) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("理财详情写入数据库出现异常。", "FinancingDetailService_0", "ebg-aqap-common"), throwable);
                }
            }
        }
    }

    public Page<FinancingProductDetail> getFinancingProductDetailPage(String bankVersionID, String bankLoginID, String productCode, int pageNum, int pageSize) {

        // pageNum is 1-based for callers: pageNum 1 with pageSize 20 becomes page index 0, and
        // pageNum 3 becomes index 2.
        PageRequest pageRequest = PageRequest.of(pageNum - 1, pageSize);
        Page<FinancingProductDetail> financingProductDetailPage = this.financingDetailRespository.findByBankVersionID(bankVersionID, productCode, pageRequest);

        if (CollectionUtil.isNotEmpty(financingProductDetailPage.getContent())) {
            // Capacity uses the page size, which is an upper bound on the number of items on the
            // page.
            List<String> productCodes = new ArrayList<>(financingProductDetailPage.getSize());
            for (FinancingProductDetail financingProductDetail : financingProductDetailPage.getContent()) {
                productCodes.add(financingProductDetail.getProductCode());
            }

            // One query fetches fields for all codes on the page instead of one query per product.
            // A product with no entry in the map gets null bank fields.
            Map<String, List<FinancingBankField>> group = this.bdBusinessRespository.findFinancingByProductCodeInAndBankVersionID(productCodes, bankVersionID);

            for (FinancingProductDetail financingProductDetail : financingProductDetailPage.getContent()) {
                // Every item on the page is stamped with the caller's bankLoginID.
                financingProductDetail.setBankLoginID(bankLoginID);
                financingProductDetail.setBankFields(group.get(financingProductDetail.getProductCode()));
            }
        }
        return financingProductDetailPage;
    }

}
