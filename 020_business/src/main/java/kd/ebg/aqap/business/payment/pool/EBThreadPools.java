/*
 * Hands out named thread pools for bank-channel work, one per combination of customer ID, request
 * account ID, bank login ID and business type. Each pool is kept in one of several static maps, so
 * a later call with the same key gets the same pool back. Every getter builds its key with
 * getParentKey, creates the pool on first use and then reads it back from its map. All the getters
 * are synchronized static methods and share the class lock, so a pool is created once per key.
 * Nothing in this class removes or shuts down a pool, so a map grows by one entry for each new
 * key. The pay, credit and detail getters first ask threadMaxTest, which, for the EBG_SIM bank
 * version with a positive configured maximum, spreads requests round-robin over a small set of sim
 * pools instead.
 */
package kd.ebg.aqap.business.payment.pool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.task.BizTaskTool;
import kd.ebg.egf.common.log.EBGLogger;

public class EBThreadPools {

    /**
     * Round-robin counter that threadMaxTest uses to pick a sim pool slot; being atomic, it needs
     * no lock even though threadMaxTest is public and unsynchronized.
     */
    private static AtomicInteger count = new AtomicInteger(0);

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(EBThreadPools.class);

    /**
     * Prefix of every pool key built by getParentKey.
     */
    private static final String EB = "eb";
    /**
     * 初始化单笔付款线程池
     */
    private static final Map<String, ThreadPool> payThreadPools = new ConcurrentHashMap<>(50);
    /**
     * 单笔付款查询线程池
     */
    private static final Map<String, ThreadPool> queryPayThreadPools = new ConcurrentHashMap<>(50);
    /**
     * 初始化明细查询线程池
     */
    private static final Map<String, ThreadPool> detailThreadPools = new ConcurrentHashMap<>(50);
    /**
     * 活期+定期线程池
     */
    private static final Map<String, ThreadPool> curAndFixeThreadPools = new ConcurrentHashMap<>(50);
    /**
     * 活期+定期明细线程池
     */
    private static final Map<String, ThreadPool> queryCurAndFixeThreadPools = new ConcurrentHashMap<>(50);
    /**
     * 跨境线程池
     */
    private static final Map<String, ThreadPool> overseaThreadPools = new ConcurrentHashMap<>(50);
    /**
     * 融资线程池
     */
    private static final Map<String, ThreadPool> financingThreadPools = new ConcurrentHashMap<>(20);
    /**
     * 融资明细线程池
     */
    private static final Map<String, ThreadPool> queryFinancingThreadPools = new ConcurrentHashMap<>(20);
    /**
     * 昨日明细线程池
     */
    private static final Map<String, ThreadPool> secondDetailThreadPools = new ConcurrentHashMap<>(50);
    /**
     *资金归集线程池
     */
    private static final Map<String, ThreadPool> balanceReconciliationThreadPools = new ConcurrentHashMap<>(50);

    /**
     * Pools for getQueryBalanceReconciliationThreadPool, keyed with type
     * query_balance_reconciliation.
     */
    private static final Map<String, ThreadPool> queryBalanceReconciliationThreadPools = new ConcurrentHashMap<>(50);
    /**
     *子流水查询线程池
     */
    private static final Map<String, ThreadPool> balanceStatementThreadPools = new ConcurrentHashMap<>(50);
    /**
     * 模拟线程池
     */
    private static final Map<String, ThreadPool> simThreadPools = new ConcurrentHashMap<>(50);
    /**
     * 简式影像上传附件线程池
     */
    private static final Map<String, ThreadPool> attachmentUploadThreadPools = new ConcurrentHashMap<>(50);

    /**
     * Builds eb_<customId>_<accountId>_<bankLoginId>_<type>, with accountId taken from the current
     * RequestContext, so the same customer and login under another account gets a separate pool.
     * Example: customId C1, account 100, login L9 and type pay give eb_C1_100_L9_pay.
     * StringBuilder appends a null argument as the text null.
     */
    private static String getParentKey(String customId, String bankLoginId, String type) {
        String accountId = RequestContext.get().getAccountId();
        StringBuilder sb = new StringBuilder();
        sb.append(EB);
        sb.append('_');
        sb.append(customId);
        sb.append('_');
        sb.append(accountId);
        sb.append('_');
        sb.append(bankLoginId);
        sb.append('_');
        sb.append(type);
        return sb.toString();
    }

    /**
     * Returns a shared sim pool when the configured thread maximum is positive and the EBContext
     * bank version equals EBG_SIM, ignoring case. Otherwise it returns null, which tells the pay,
     * credit and detail getters to use their own pools.
     */
    public static ThreadPool threadMaxTest(){
       int maxThreadNUm = BusinessPropertyConfig.getThreadMaxNum();

       if (maxThreadNUm > 0){

           String bankVersionID = EBContext.getContext().getBankVersionID();
           String customID = EBContext.getContext().getCustomID();

               // The login part of the key is the bank version, a dash and a slot number, so one
               // customer's sim pools differ only by slot.
               String bankLoginId = bankVersionID + "-";
               if ("EBG_SIM".equalsIgnoreCase(bankVersionID)) {
                   // 每个模拟线程池3个线程，至少分配一个池
                   int mod = Math.max(maxThreadNUm / 3, 1);
                   // Example: a maximum of 10 gives mod 3, and counter values 1, 2, 3, 4 yield
                   // slots 1, 2, 0, 1, that is EBG_SIM-1, EBG_SIM-2, EBG_SIM-0. A maximum of 1 or
                   // 2 gives mod 1, so every call gets slot 0. After Integer.MAX_VALUE calls the
                   // counter wraps negative, and Java's remainder then gives slots of 0 or below,
                   // such as -1, which form new keys.
                   bankLoginId = bankLoginId + (count.addAndGet(1) % mod);
                   return getSimThreadPool(customID, bankLoginId);
               }

         }
        return null;
    }

    /**
     * Creates the sim pool for a key lazily with newCachedThreadPool and the arguments 0 and 3. If
     * creation throws a RuntimeException, only the message is logged and nothing is stored, so
     * this call returns null and the next call tries again.
     */
    public synchronized static ThreadPool getSimThreadPool(String customID, String bankLoginId) {
        String key = getParentKey(customID, bankLoginId, "sim");
        if (!simThreadPools.containsKey(key)) {
            try{
                logger.info(String.format("创建模拟银行线程池：%s", key));
                ThreadPool pool = ThreadPools.newCachedThreadPool(key, 0, 3, "aqap");
                simThreadPools.put(key, pool);
            }catch (RuntimeException e){
                logger.error(e.getMessage());
            }
        }
        return simThreadPools.get(key);
    }

    /**
     * Returns the sim pool when threadMaxTest gives one, otherwise a fixed pool keyed with type
     * pay. Calling threadMaxTest, which may enter getSimThreadPool, from inside this synchronized
     * method does not block, because the class lock is reentrant.
     */
    public synchronized static ThreadPool getPayThreadPool(String customID, String bankLoginId) {
        ThreadPool testPool = threadMaxTest();
        if (testPool != null){
            return testPool;
        }
        String key = getParentKey(customID, bankLoginId, "pay");
        // containsKey and put run under the class lock, so two callers with the same key cannot
        // both create a pool. A failed creation is logged and leaves the key absent, so get
        // returns null.
        if (!payThreadPools.containsKey(key)) {
            try{
                logger.info(String.format("创建付款线程池：%s", key));
                ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
                payThreadPools.put(key, pool);
            }catch (RuntimeException e){
                logger.error(e.getMessage());
            }
        }
        return payThreadPools.get(key);
    }

    /**
     * Follows the same flow as getPayThreadPool but is keyed with type openCredit. The pool is
     * stored in payThreadPools next to the pay pools, and the different type keeps the keys apart.
     */
    public synchronized static ThreadPool getCreditThreadPool(String customID, String bankLoginId) {

        ThreadPool testPool = threadMaxTest();
        if (testPool != null){
            return testPool;
        }

        String key = getParentKey(customID, bankLoginId, "openCredit");
        if (!payThreadPools.containsKey(key)) {
            try{
                logger.info(String.format("创建付款线程池：%s", key));
                ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
                payThreadPools.put(key, pool);
            }catch (RuntimeException e){
                logger.error(e.getMessage());
            }
        }
        return payThreadPools.get(key);
    }

    /**
     * Like getCreditThreadPool, with type openCreditQuery, and also stored in payThreadPools.
     */
    public synchronized static ThreadPool getQueryCreditThreadPool(String customID, String bankLoginId) {

        ThreadPool testPool = threadMaxTest();
        if (testPool != null){
            return testPool;
        }

        String key = getParentKey(customID, bankLoginId, "openCreditQuery");
        if (!payThreadPools.containsKey(key)) {
            try{
                logger.info(String.format("创建付款线程池：%s", key));
                ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
                payThreadPools.put(key, pool);
            }catch (RuntimeException e){
                logger.error(e.getMessage());
            }
        }
        return payThreadPools.get(key);
    }

    /**
     * Does not consult threadMaxTest, so query work gets its own queryPay pool even for EBG_SIM.
     * Unlike the pay getters, a RuntimeException from pool creation is not caught and reaches the
     * caller.
     */
    public synchronized static ThreadPool getQueryPayThreadPool(String customID, String bankLoginId) {
        String key = getParentKey(customID, bankLoginId, "queryPay");
        if (!queryPayThreadPools.containsKey(key)) {
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            queryPayThreadPools.put(key, pool);
        }
        return queryPayThreadPools.get(key);
    }

    /**
     * Sim routing applies here as well, but an exception from pool creation propagates.
     */
    public synchronized static ThreadPool getDetailThreadPool(String customID, String bankLoginId) {

        ThreadPool testPool = threadMaxTest();
        if (testPool != null){
            return testPool;
        }

        String key = getParentKey(customID, bankLoginId, "detail");
        if (!detailThreadPools.containsKey(key)) {
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            detailThreadPools.put(key, pool);
        }
        return detailThreadPools.get(key);
    }

    /**
     * This getter and the ones after it skip sim routing. Each follows the same create-once
     * pattern with newFixedThreadPool(key, 3, "aqap"), its own type string and its own map, and
     * lets creation errors propagate.
     */
    public synchronized static ThreadPool getCurAndFixedThreadPool(String customID, String bankLoginID) {

        String key = getParentKey(customID, bankLoginID, "curAndFixed");
        if(!curAndFixeThreadPools.containsKey(key)){
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            curAndFixeThreadPools.put(key, pool);
        }
        return curAndFixeThreadPools.get(key);
    }

    public synchronized static ThreadPool getQueryCurAndFixedThreadPool(String customID, String bankLoginID) {

        String key = getParentKey(customID, bankLoginID, "query_curAndFixed");
        if(!queryCurAndFixeThreadPools.containsKey(key)){
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            queryCurAndFixeThreadPools.put(key, pool);
        }
        return queryCurAndFixeThreadPools.get(key);
    }

    /**
     * The bank version argument fills the login slot of the key, so there is one oversea pool per
     * customer, account and bank version.
     */
    public synchronized static ThreadPool getOverseaThreadPool(String customID, String bankVersion) {

        String key = getParentKey(customID, bankVersion, "oversea");
        if(!overseaThreadPools.containsKey(key)){
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            overseaThreadPools.put(key, pool);
        }
        return overseaThreadPools.get(key);
    }

    /**
     * 融资线程池
     */
    public synchronized static ThreadPool getFinancingThreadPool(String customID, String bankLoginID) {
        String key = getParentKey(customID, bankLoginID, "financing");
        if(!financingThreadPools.containsKey(key)){
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            financingThreadPools.put(key, pool);
        }
        return financingThreadPools.get(key);
    }
    /**
     * 融资明细线程池
     */
    public synchronized static ThreadPool getQueryFinancingThreadPool(String customID, String bankLoginID) {

        String key = getParentKey(customID, bankLoginID, "query_financing");
        if(!queryFinancingThreadPools.containsKey(key)){
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            queryFinancingThreadPools.put(key, pool);
        }
        return queryFinancingThreadPools.get(key);
    }
    /**
     * 昨日明细线程池
     */
    public synchronized static ThreadPool getSecondDetailThreadPool(String customID, String bankLoginID) {
        String key = getParentKey(customID, bankLoginID, "query_secondDetail");
        if(!secondDetailThreadPools.containsKey(key)){
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            secondDetailThreadPools.put(key, pool);
        }
        return secondDetailThreadPools.get(key);
    }
    /**
     *资金归集查询进度线程池
     */
    public synchronized static ThreadPool getQueryBalanceReconciliationThreadPool(String customID, String bankLoginID){
        String key = getParentKey(customID, bankLoginID, "query_balance_reconciliation");
        if(!queryBalanceReconciliationThreadPools.containsKey(key)){
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            queryBalanceReconciliationThreadPools.put(key, pool);
        }
        return queryBalanceReconciliationThreadPools.get(key);
    }
    /**
     *资金归集线程池
     */
    public synchronized static ThreadPool getBalanceReconciliationThreadPool(String customID, String bankLoginID){
        String key = getParentKey(customID, bankLoginID, "balance_reconciliation");
        if(!balanceReconciliationThreadPools.containsKey(key)){
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            balanceReconciliationThreadPools.put(key, pool);
        }
        return balanceReconciliationThreadPools.get(key);
    }
    /**
     *子流水查询线程池
     */
    public synchronized static ThreadPool getBalanceStatementThreadPool(String customID, String bankLoginID) {
        String key = getParentKey(customID, bankLoginID, "balance_statement");
        if(!balanceStatementThreadPools.containsKey(key)){
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            balanceStatementThreadPools.put(key, pool);
        }
        return balanceStatementThreadPools.get(key);
    }

    /**
     *简式影像上传附件线程池
     */
    public synchronized static ThreadPool getAttachmentUploadThreadPool(String customID, String bankLoginID) {
        String key = getParentKey(customID, bankLoginID, "attachment_upload");
        if(!attachmentUploadThreadPools.containsKey(key)){
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            attachmentUploadThreadPools.put(key, pool);
        }
        return attachmentUploadThreadPools.get(key);
    }
    /**
     * Delegates to BizTaskTool and returns the string it produces.
     */
    public static String createBizTask(EBContext context) {
        return BizTaskTool.getInstance().createBizTask(context);
    }

    /**
     * Makes the same BizTaskTool call as createBizTask, so both return the same kind of task.
     */
    public static String createScheduleBizTask(EBContext context) {
        return BizTaskTool.getInstance().createBizTask(context);
    }
}
