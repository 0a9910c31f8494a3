/*
 * Works out which bank-side payment implementation handles a payment and records that choice on
 * the PaymentInfo itself. The checks run in a fixed order: income first, then salary, capital
 * allocation, ordinary pay, link pay, agent pay and overseas pay. Any other type raises a service
 * exception. Within each type, the choice depends on same-bank versus cross-bank, merged versus
 * single, individual versus company, bank settings and currency. The helpers also set the
 * individual flag and reversed4 markers, and add route trace entries for the inherited
 * setPayRouteTrace to report.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.payment.agent.AgentPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.inner.InnerPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.other.PaymentImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.transfer.TransferPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.group.GroupPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.income.IncomePayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.oversea.GFRB10PayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.oversea.GFRB13PayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.shpaybatch.ShBatchPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.route.MatchTypeEnum;
import kd.ebg.aqap.business.payment.route.PayRouteEnum;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;

public class PretreatmentImpl extends PretreatmentTrace implements IPretreat
{
    /**
     * The routing must run first so that the trace written afterwards reflects the routes added
     * during it.
     */
    public void appendData(PaymentInfo paymentInfo)
    {
        getBusiImplInfo(paymentInfo);
        setPayRouteTrace(paymentInfo);
    }

    /**
     * The returned BusiImplInfo is always a fresh, unfilled object. The actual routing result is
     * written into paymentInfo through setImplClassName. Branch order matters, because a payment
     * matching an earlier test never reaches later ones.
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo)
    {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        if (isIncome(paymentInfo))
        {
            setImplClassName(paymentInfo, IncomePayImpl.class.getName());
        }
        else if (isPay_for_salary(paymentInfo))
        {
            setSubBizType4Salary(paymentInfo);
        }
        else if (isPay_for_capital_allocation(paymentInfo))
        {
            setSubBizType4CapitalAllocation(paymentInfo);
        }
        else if (isPay(paymentInfo))
        {
            // Within ordinary pay, a group account-pool transfer takes precedence. After that come
            // the usage-based salary and transfer conversions.
            if (isGroupAcntPoolTransfer(paymentInfo))
            {
                setImplClassName(paymentInfo, GroupPayImpl.class.getName());
            }
            else if (isSalaryUseCN(paymentInfo))
            {
                setSubBizType4Salary(paymentInfo);
            }
            else if (isTransferUseCN(paymentInfo))
            {
                setSubBizType4CapitalAllocation(paymentInfo);
            }
            else
            {
                // Only same-bank individual payees take the individual path. A cross-bank
                // individual is routed the same way as a company payment.
                if (isIndividual(paymentInfo))
                {
                    if (isSameBank(paymentInfo))
                    {
                        set2NomalIndividualPay(paymentInfo);
                    }
                    else
                    {
                        set2NomalCompayPay(paymentInfo);
                    }
                }
                else
                {
                    set2NomalCompayPay(paymentInfo);
                }
            }
        }
        else if (isPay_for_linkPay(paymentInfo))
        {
            // An empty class name is set before the individual or company path picks the real
            // implementation.
            setImplClassName(paymentInfo, "");
            if (isIndividual(paymentInfo))
            {
                set2NomalIndividualPay(paymentInfo);
            }
            else
            {
                set2NomalCompayPay(paymentInfo);
            }
            // The marker records that this link payment was sent down the company or individual
            // channel.
            paymentInfo.setReversed4("linkpayToCompany");
        }
        else if (isPay_for_agentPay(paymentInfo))
        {
            setImplClassName(paymentInfo, AgentPayImpl.class.getName());
        }
        else if (isPay_for_overseaPay(paymentInfo))
        {
            setOverseaPayImpl(paymentInfo);
        }
        else
        {
            // The message embeds the sub-business type, so an unsupported type can be identified
            // from the exception text.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%1$s, 请检查该业务类型是否正确。", "PretreatmentImpl_3", "ebg-aqap-banks-abc-dc", new Object[0]), paymentInfo.getSubBizType()));
        }
        return busiImplInfo;
    }

    /**
     * Picks the overseas implementation by payment currency: CNY goes to GFRB13PayImpl and every
     * other currency goes to GFRB10PayImpl.
     */
    private void setOverseaPayImpl(PaymentInfo paymentInfo)
    {
        String payCurrency = paymentInfo.getPayCurrency();
        if (assertISOCurrency(payCurrency, "CNY"))
        {
            setImplClassName(paymentInfo, GFRB13PayImpl.class.getName());
        }
        else
        {
            setImplClassName(paymentInfo, GFRB10PayImpl.class.getName());
        }
    }

    /**
     * Merged salary within the same bank uses the Shanghai batch (SH04) when the bank setting
     * abc_dc_isShangHaiPaybatch chooses it, else SalaryPayImpl only when the usage converts to
     * salary, otherwise the same-bank batch PaymentImpl. Merged cross-bank uses the outer batch
     * PaymentImpl.
     */
    private void setSubBizType4Salary(PaymentInfo paymentInfo) throws EBServiceException
    {
        if (isSameBank(paymentInfo))
        {
            if (isMerge(paymentInfo))
            {
                if (BankBusinessConfig.isShangHaiPaybatch())
                    setImplClassName(paymentInfo, ShBatchPayImpl.class.getName());
                else if (UseConvertor.isSalary(paymentInfo))
                    setImplClassName(paymentInfo, SalaryPayImpl.class.getName());
                else
                    setImplClassName(paymentInfo, PaymentImpl.class.getName());
            }
            else
            {
                set2NomalIndividualPay(paymentInfo);
            }
        }
        else
        {
            if (isMerge(paymentInfo))
            {
                setImplClassName(paymentInfo, kd.ebg.aqap.banks.abc.dc.service.payment.batch.outer.PaymentImpl.class.getName());
            }
            else
            {
                set2NomalCompayPay(paymentInfo);
            }
        }
        // The individual flag is set to TRUE after every branch, including the cross-bank merged
        // and company paths.
        paymentInfo.setIndividual(Boolean.TRUE);
    }

    /**
     * With several records and the batch setting enabled, the payment goes to the batch
     * implementations instead of IndividualPayImpl.
     */
    private void set2NomalIndividualPay(PaymentInfo paymentInfo) throws EBServiceException
    {
        if (isTrans2Batch(paymentInfo))
        {
            set2BatchPay(paymentInfo);
        }
        else
        {
            setImplClassName(paymentInfo, IndividualPayImpl.class.getName());
        }
    }

    /**
     * Batch target by bank relation: same bank uses InnerPayImpl, cross-bank uses TransferPayImpl.
     */
    private void set2BatchPay(PaymentInfo paymentInfo) throws EBServiceException
    {
        if (isSameBank(paymentInfo))
        {
            setImplClassName(paymentInfo, InnerPayImpl.class.getName());
        }
        else
        {
            setImplClassName(paymentInfo, TransferPayImpl.class.getName());
        }
    }

    /**
     * Mirrors set2NomalIndividualPay. Individual and company payments that qualify for batching
     * end in the same batch implementation.
     */
    private void set2NomalCompayPay(PaymentInfo paymentInfo) throws EBServiceException
    {
        if (isTrans2Batch(paymentInfo))
        {
            set2BatchPay(paymentInfo);
        }
        else
        {
            setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
        }
    }

    /**
     * When the AllocationToCompany setting applies, allocations are sent as single company or
     * individual payments and marked in reversed4. Only the individual case sets the individual
     * flag there. Otherwise the flag is forced to FALSE: same-bank payments use AllocationPayImpl
     * and cross-bank payments fall back to CompanyPayImpl.
     */
    private void setSubBizType4CapitalAllocation(PaymentInfo paymentInfo) throws EBServiceException
    {
        if (isAllocationToCompanyPay())
        {
            if (isIndividual(paymentInfo))
            {
                paymentInfo.setIndividual(Boolean.TRUE);
                setImplClassName(paymentInfo, IndividualPayImpl.class.getName());
            }
            else
            {
                setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
            }
            paymentInfo.setReversed4("AllocationToCompany");
        }
        else
        {
            paymentInfo.setIndividual(Boolean.FALSE);
            if (isSameBank(paymentInfo))
            {
                setImplClassName(paymentInfo, AllocationPayImpl.class.getName());
            }
            else
            {
                setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
            }
        }
    }

    /**
     * This pretreatment makes no bank call of its own, so doBiz returns null.
     */
    @Override
    public EBBankPayResponse doBiz(BankPayRequest request)
    {
        return null;
    }

    /**
     * Accepts every payment, so this routing applies to all payments given to it.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo)
    {
        return true;
    }

    /**
     * BankBusinessConfig decides from the payer and payee account numbers. A match is recorded as
     * a route trace entry under ABC_DC_GroupAcntPool.
     */
    private boolean isGroupAcntPoolTransfer(PaymentInfo paymentInfo)
    {
        boolean result = BankBusinessConfig.isGroupAcntPoolTransfer(paymentInfo.getAccNo(), paymentInfo.getIncomeAccNo());
        if (result)
        {
            addRoute(true, "ABC_DC_GroupAcntPool", " ", MatchTypeEnum.MATCH_RULE.getDesc());
        }
        return result;
    }

    /**
     * Both conditions are needed. With a total count of 3 and the abc_dc_istrans2batchpay setting
     * at batch, the result is true and a route entry records that the count exceeded 1. With a
     * count of 1, the setting is never consulted and the result is false.
     */
    private boolean isTrans2Batch(PaymentInfo paymentInfo)
    {
        if (paymentInfo.getTotalCount().intValue() > 1 && assertBusinessConfig("abc_dc_istrans2batchpay", "batch"))
        {
            addRoute(false, PayRouteEnum.SINGLE.getDesc(), ">", "1");
            return true;
        }
        return false;
    }

    /**
     * True when the abc_dc_isAllocationToCompany setting is asserted as AllocationToCompany.
     */
    private boolean isAllocationToCompanyPay()
    {
        return assertBusinessConfig("abc_dc_isAllocationToCompany", "AllocationToCompany");
    }

    public String getDeveloper()
    {
        return "kdev";
    }

    public String getBizCode()
    {
        return null;
    }

    /**
     * Localized description identifying this as the routing step for this bank.
     */
    public String getBizDesc()
    {
        return ResManager.loadKDString("农行付款路由", "PretreatmentImpl_2", "ebg-aqap-banks-abc-dc", new Object[0]);
    }

}
