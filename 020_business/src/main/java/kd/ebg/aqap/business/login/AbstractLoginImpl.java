/*
 * Obtains a bank login token once per customer and bank login and shares it through CosmicCache.
 * On a cache miss, doBiz lets the one caller that wins a DLock log in. Login runs the subclass's
 * pack, sends the request over an exchange connection from getConnectionFactory, and hands the
 * reply to parse. The token is then cached for getTimeout seconds. Callers that lose the lock poll
 * the cache for about three minutes. clearToken drops the entry so that the next doBiz logs in
 * again.
 */
package kd.ebg.aqap.business.login;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public abstract class AbstractLoginImpl extends AbstractBankXmlImpl {

    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractLoginImpl.class);


    /**
     * Builds the login request text that login sends to the bank.
     */
    public abstract String pack();

    /**
     * Extracts the token from the bank's raw response. The returned value is what gets cached and
     * given to every waiting caller.
     */
    public abstract String parse(String response);

    public abstract String getConnectionURI();

    /**
     * Lifetime of the cached token, in seconds.
     */
    public abstract int getTimeout();

    public String doBiz() {
        String key = getTokenKey();
        String cache_token = CosmicCache.get(key);
        // An empty cached value counts as a miss, so it also leads into the lock path.
        if (StringUtils.isEmpty(cache_token)) {
            DLock lock = DLock.create(key, ResManager.loadKDString("前置机（签到）分布式锁。","AbstractLoginImpl_0", "ebg-aqap-business"));
            try {
                if (!lock.tryLock()) { // 只允许一个在登录的线程，其它线程等待
                    //默认等待3分钟
                    long time = 180 * 1000;
                    // Polls every 700 ms from a 180000 ms budget: 258 reads at time 180000, 179300
                    // and so on down to 100. After that, time becomes -600 and the loop ends. Only
                    // a non-null value stops the wait early.
                    while (time >= 0) {
                        cache_token = CosmicCache.get(key);
                        if (cache_token != null) {
                            break;
                        }
                        time = time - 700;
                        Thread.sleep(700);
                    }
                    // A break always leaves time at zero or more, so a negative time means the
                    // budget ran out with no token.
                    if (time < 0) {
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取银行token为空，请重新发起请求。", "AbstractLoginImpl_1", "ebg-aqap-business"));
                    }
                } else { // 这个线程去登录
                    // Re-read after taking the lock, because another caller may have stored a
                    // token since the first read. Without this check, a second login would run.
                    cache_token = CosmicCache.get(key);
                    if (cache_token == null) {
                        cache_token = login();
                        // putIfAbsent keeps any value already stored, but this caller still
                        // returns its own freshly obtained token.
                        CosmicCache.putIfAbsentWithExpire(key, cache_token, getTimeout(), TimeUnit.SECONDS);
                    }
                }
            } catch (Exception e) {
                logger.error(String.format("获取银行token出现异常，%s", e.getMessage()));
                // Every failure is rethrown as a service exception carrying the original message.
                // This includes the timeout above and an interrupted sleep.
                throw EBExceiptionUtil.serviceException(e.getMessage(), e);
            } finally {
                lock.unlock();
            }
        }
        return cache_token;
    }

    // token 缓存键：按客户和银行登录分别存放
    private String getTokenKey() {
        String customID = EBContext.getContext().getCustomID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        // For customID c1 and bankLoginID b2 the key is eb_c1_b2_token. The same key also names
        // the distributed lock.
        return "eb_" + customID + "_" + bankLoginID + "_token";
    }


    private String login() {
        try {
            // Process flags advance through PACK, CONNECTION, CONNECTED and PARSE in step order.
            // On failure, the context therefore shows which stage was reached.
            EBContext.getContext().setProcessFlag(LOGIN_PROCESS_PACK);
            String rqstStr = pack();

            EBContext.getContext().setProcessFlag(LOGIN_PROCESS_CONNECTION);
            // 1、建立连接
            ConnectionFactory factory = getConnectionFactory();
            IConnection conn = getConnection(factory);
            logger.info("银行执行登录" + "[url:" + conn.getUrl() + "]");
            openConnection(conn);

            EBContext.getContext().setProcessFlag(LOGIN_PROCESS_CONNECTED);
            // 2、发送给银行
            try (OutputStream outputStream = conn.getOutputStream()) {
                send(outputStream, rqstStr);

                // 3、接收银行返回
                try (InputStream inputStream = conn.getInputStream()) {
                    String rspStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(LOGIN_PROCESS_PARSE);
                    String token = parse(rspStr);
                    return token;
                }
            }
        } catch (Exception e) {
            // Records the exception on the context before wrapping it.
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        String uri = getConnectionURI();
        // A null or empty URI leaves the factory's own URI in place.
        if (StringUtils.isNotEmpty(uri)) {
            factory.setUri(uri);
        }
        configFactory(factory);
        return factory;
    }

    @Override
    public IConnection getConnection(ConnectionFactory factory) {
        return factory.createExchangeConnection();
    }

    public void clearToken() {
        // Removes only the entry for the current context's customer and bank login, so other
        // logins keep their tokens.
        CosmicCache.delete(getTokenKey());
    }

}
