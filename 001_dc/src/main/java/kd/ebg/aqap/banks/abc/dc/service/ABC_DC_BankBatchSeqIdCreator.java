package kd.ebg.aqap.banks.abc.dc.service;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Sequence numbers of the bank's requests. A detail number starts with its day (yyyyMMdd_), which
 * the salary result query (CQRT01) asks by.
 */
public class ABC_DC_BankBatchSeqIdCreator implements IBankBatchSeqIDCreator, IBankDetailSeqIDCreator, IBankServiceDesc {

    @Override
    public String getBankBatchSeqID() {
        // Batch numbers carry no day, unlike detail numbers.
        return Sequence.gen16Sequence();
    }

    @Override
    public String getBankDetailSeqID() {
        // The form is yyyyMMdd_ and then the eight-character sequence, 17 characters in all, dated
        // by the server's local clock.
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "_" + Sequence.gen8Sequence();
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return "";
    }
}
