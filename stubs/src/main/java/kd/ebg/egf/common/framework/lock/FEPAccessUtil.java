// Stand-in for the gateway framework's front-end access lock: per bank login, at most "leaseNum"
// (a bank login parameter, default 1) calls use the front-end machine at a time; the others wait.
package kd.ebg.egf.common.framework.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public final class FEPAccessUtil {
    private static final long WAIT_MINUTES = 10;
    private static final Map<String, Semaphore> LOCKS = new ConcurrentHashMap<>(16);

    private FEPAccessUtil() {
    }

    /**
     * Waits for a free use of the bank login's front-end machine and returns its handle.
     */
    public static FEPAccess access(String bankVersionID, String bankLoginID) {
        Semaphore permits = LOCKS.computeIfAbsent(bankVersionID + "#" + bankLoginID, key -> new Semaphore(leaseNum(bankLoginID), true));
        try {
            if (!permits.tryAcquire(WAIT_MINUTES, TimeUnit.MINUTES)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("等待前置机访问锁超时，银行登录：%s。", "FEPAccessUtil_0", "ebg-egf-common", new Object[0]), bankLoginID));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("等待前置机访问锁被中断，银行登录：%s。", "FEPAccessUtil_1", "ebg-egf-common", new Object[0]), bankLoginID), e);
        }
        return new FEPAccess(permits);
    }

    /**
     * Gives the use back; a null handle (the access was never granted) is ignored.
     */
    public static void release(FEPAccess access) {
        if (access != null) {
            access.release();
        }
    }

    private static int leaseNum(String bankLoginID) {
        EBContext context = EBContext.getContext();
        if (context != null && bankLoginID != null && bankLoginID.equals(context.getBankLoginID())) {
            String value = RequestContextUtils.getBankParameterValue("leaseNum");
            if (value != null && value.trim().matches("\\d+") && Integer.parseInt(value.trim()) > 0) {
                return Integer.parseInt(value.trim());
            }
        }
        return 1;
    }
}
