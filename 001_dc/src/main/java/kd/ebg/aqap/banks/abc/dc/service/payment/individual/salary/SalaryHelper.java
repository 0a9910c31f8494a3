package kd.ebg.aqap.banks.abc.dc.service.payment.individual.salary;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.IConnection;

/**
 * The salary queries' own exchanges with the bank, and what the stored payment tells of the file
 * and the payee it was sent with.
 */
public class SalaryHelper {

    /**
     * Counts every occurrence of sep, e.g. "a|b||c" with '|' gives 3. An empty text gives 0 and a
     * null text throws.
     */
    public static int getSepCount(String text, char sep) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == sep) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sends one message to the bank over the login's connection and returns the answer.
     */
    public static String sendAndRecvMessage(String message) {
        // The empty subclass exposes AbstractImpl's connection, send and receive steps for a
        // message that no business implementation sends.
        AbstractImpl exchange = new AbstractImpl() {
        };
        IConnection connection = exchange.getConnection(exchange.getConnectionFactory());
        exchange.openConnection(connection);
        // The answer is read on the same connection the message went out on. The finally closes
        // that connection whether sending or reading succeeds or fails.
        try (OutputStream out = exchange.getOutputStream(connection)) {
            exchange.send(out, message);
            try (InputStream in = exchange.getInputStream(connection)) {
                return exchange.recv(in);
            }
        } catch (java.io.IOException e) {
            // An I/O failure surfaces as a service exception, not as a checked exception.
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            connection.closeConnection();
        }
    }

    /**
     * The batch file (named by the batch sequence) that carried the payment.
     */
    public static String getSalaryFileName(String bankDetailSeqId) {
        // The batch sequence id doubles as the salary file's name.
        return findPayment(bankDetailSeqId).getBankBatchSeqId();
    }

    public static String getOppAcntnumber(String bankDetailSeqId) {
        return findPayment(bankDetailSeqId).getIncomeAccNo();
    }

    public static String getOppAmt(String bankDetailSeqId) {
        // toPlainString keeps the amount out of exponent form, e.g. 1E+3 is written "1000".
        return findPayment(bankDetailSeqId).getAmount().toPlainString();
    }

    /**
     * Never returns null: a detail sequence id with no stored payment raises a service exception
     * that names the id.
     */
    private static PaymentInfo findPayment(String bankDetailSeqId) {
        PaymentInfo info = SpringContextUtil.getBean(PaymentInfoRepository.class).findByBankDetailSeqID(bankDetailSeqId);
        if (info == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到流水号%s对应的付款。", "SalaryHelper_0", "ebg-aqap-banks-abc-dc", new Object[0]), bankDetailSeqId));
        }
        return info;
    }
}
