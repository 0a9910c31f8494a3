/*
 * Adds optional paging to the payment query. When SupportPage is true, doBiz resets paging to page
 * 1 with the last-page flag set, then repeats the base query until isLastPage is true. It returns
 * only the final page's response. When SupportPage is false, it runs one base query.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBPayUnknownException;
import kd.ebg.egf.common.log.EBGLogger;

public abstract class AbstractQueryPayImplWithPage extends AbstractQueryPayImpl {
    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractQueryPayImplWithPage.class);

    public Boolean SupportPage() {
        return false;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        if (SupportPage()) {
            setCurrentPage(1);
            setLastPage(true);
            EBBankPayResponse ebBankPayResponse = null;
            // The loop repeats only if some step of the query, such as the subclass's parse,
            // clears the last-page flag. If the flag stays true, the loop runs once.
            do {
                try {
                    ebBankPayResponse = super.doBiz(bankPayRequest);
                } catch (EBPayUnknownException e) {
                    throw e;
                } catch (Exception e) {
                    logger.error("付款查询出现异常{}",e.getMessage());
                    throw EBExceiptionUtil.serviceException(e);
                }
            } while (!isLastPage());
            return ebBankPayResponse;
        } else {
            return super.doBiz(bankPayRequest);
        }
    }
}
