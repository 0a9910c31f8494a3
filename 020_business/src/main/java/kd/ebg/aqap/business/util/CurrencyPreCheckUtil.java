/*
 * Stops balance and transaction-detail queries before they are sent when the service's
 * implementing class is configured as single-currency or CNY-only. The runtime class name is
 * looked up in BalanceCurrencyModelUtil or DetailCurrencyModelUtil; a single-currency class needs
 * the account currency to equal the requested currency converted to ISO, and a CNY-only class
 * needs the converted currency to be "CNY". A mismatch is logged and thrown as a pre-check
 * exception, and classes in neither list pass without checks.
 */
package kd.ebg.aqap.business.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class CurrencyPreCheckUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CurrencyPreCheckUtil.class);

    public CurrencyPreCheckUtil() {
    }

    /**
     * 校验余额查询返回的银行账户的币种是否是多币种账户
     */
    public static void checkBalanceCurrency(IBankService iBankService, BankAcnt acnt, String bankCurrency) {
        // getClass returns the runtime class, so the configuration must name the concrete
        // implementation.
        String calssName = iBankService.getClass().getName();

        // The single-currency list wins: a class listed in both gets only this check.
        if(BalanceCurrencyModelUtil.isOneCurrencyModel(calssName)){
            // Only the requested currency is converted; the account currency is compared as
            // stored, so with an account in "CNY" and a request converting to "USD" the query is
            // aborted.
            String bankIsoCurrency = CurrencyUtils.convert2Iso(bankCurrency);
            String acntCurrency = acnt.getCurrency();
            if(!acntCurrency.equals(bankIsoCurrency)){
                logger.info("该余额接口实现类{}不支持多币种账号，检查到账号{}的币种{}与业务上送币种{}不一致，中断查询",calssName,acnt.getAccNo(),acntCurrency,bankIsoCurrency);
                throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("该余额接口不支持多币种账户", "CurrencyPreCheckUtil_0", "ebg-aqap-business"));
            }
        }else if(BalanceCurrencyModelUtil.isCNYCurrencyModel(calssName)){
            String bankIsoCurrency = CurrencyUtils.convert2Iso(bankCurrency);
            // With the literal first, a null conversion result counts as a mismatch.
            if(!"CNY".equals(bankIsoCurrency)){
                logger.info("该余额接口实现类{}仅支持人民币账户，检查到业务上送币种{}与CNY不一致，中断查询",calssName,bankIsoCurrency);
                throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("该余额接口仅支持人民币账户", "CurrencyPreCheckUtil_1", "ebg-aqap-business"));
            }
        }
    }

    /**
     * Unlike the balance check, the account currency arrives already as an ISO code string.
     */
    public static void checkDetailCurrency(IBankService iBankService, String acntIsoCurrency, String bankCurrency){
        String calssName = iBankService.getClass().getName();

        // Takes precedence over the CNY-only list when a class appears in both.
        if(DetailCurrencyModelUtil.isOneCurrencyModel(calssName)){
            String bankIsoCurrency = CurrencyUtils.convert2Iso(bankCurrency);
            // The request "USD" against an account currency of "CNY" fails here and aborts the
            // detail query.
            if(!acntIsoCurrency.equals(bankIsoCurrency)){
                logger.info("该交易明细接口实现类{}不支持多币种账号，检查到账号的币种{}与业务上送币种{}不一致，中断查询",calssName,acntIsoCurrency,bankIsoCurrency);
                throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("该交易明细接口不支持多币种账户", "CurrencyPreCheckUtil_2", "ebg-aqap-business"));
            }
        }else if(DetailCurrencyModelUtil.isCNYCurrencyModel(calssName)){
            String bankIsoCurrency = CurrencyUtils.convert2Iso(bankCurrency);
            if(!"CNY".equals(bankIsoCurrency)){
                logger.info("该交易明细接口实现类{}仅支持人民币账户，检查到业务上送币种{}与CNY不一致，中断查询",calssName,bankIsoCurrency);
                throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("该交易明细接口仅支持人民币账户", "CurrencyPreCheckUtil_3", "ebg-aqap-business"));
            }
        }
    }
}
