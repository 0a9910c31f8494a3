/*
 * Base class for bank-adapter unit tests that drives adapter classes by reflection without a
 * running platform. Before each test, init opens static Mockito mocks for the three Sequence
 * utilities, ResManager, MatchRule and CurrencyUtils, and installs an EBContext carrying the
 * subclass's bank version and login. close releases them after each test, so every helper here
 * must run between the two. beginTest instantiates a named class, calls its declared methods with
 * generated arguments, packs a built request, parses a classpath response file and checks the
 * parsed response by type. beginTestRoute replays the rows of a JSON routing file through an
 * appendData method and compares the chosen implementation class with the row and with the classes
 * a metadata class declares.
 */
package kd.ebg.aqap.business.junit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.unittest.AbstractJunitNoDependenciesTest;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.framework.properties.GlobalPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ClassPathFileUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.egf.common.framework.conf.ParameterImpl;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.apache.commons.lang.ObjectUtils;
import org.jdom2.Element;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.mockito.ArgumentCaptor;
import org.mockito.ArgumentMatchers;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * Subclasses supply the bank version and login through the two abstract methods and call
 * beginTest, beginTestRoute or testEmpty from their own test methods; JUnit runs init before and
 * close after each of those tests.
 */
public abstract class AbstractEBGJunitTest extends AbstractJunitNoDependenciesTest {

    private Logger logger = LoggerFactory.getLogger(AbstractEBGJunitTest.class);
    /**
     * Each static mock is registered on the current thread when init opens it and stays active
     * until close; each must be closed, because Mockito refuses a second static mock of the same
     * class on the same thread.
     */
    private MockedStatic<kd.ebg.aqap.common.core.utils.Sequence> sequenceMockedStatic;
    private MockedStatic<ResManager> resManagerMockedStatic;
    private MockedStatic<kd.ebg.egf.common.framework.frame.Sequence> sequenceStatic;
    private MockedStatic<kd.ebg.egf.common.utils.Sequence> sequenceStatic1;
    private MockedStatic<MatchRule> matchRuleMockedStatic;
    MockedStatic<CurrencyUtils> currencyUtilsMockedStatic;

    /**
     * Bank version ID placed into the EBContext and into the headers of the built balance and
     * detail requests.
     */
    public abstract String getBankVersion();

    /**
     * Bank login ID, used alongside the version in the context and in the same request headers.
     */
    public abstract String getBankLogin();

    /**
     * Order matters: the Sequence mocks are opened before the EBContext is built, so bizSeqID and
     * requestSeqID come from the stubs (121342131213421363 and 3313421311) rather than from real
     * generators, which keeps every run's output repeatable.
     */
    @Before
    public void init() {
        sequenceMockedStatic = Mockito.mockStatic(Sequence.class);
        sequenceMockedStatic.when(Sequence::gen18Sequence).thenReturn("121342131213421363");
        sequenceMockedStatic.when(Sequence::gen8Sequence).thenReturn("33134213");
        sequenceMockedStatic.when(Sequence::genSequence).thenReturn("3313421311");
        sequenceMockedStatic.when(Sequence::gen14Sequence).thenReturn("3313421311333");
        sequenceMockedStatic.when(Sequence::gen16Sequence).thenReturn("3313421311333222");

        sequenceStatic = Mockito.mockStatic(kd.ebg.egf.common.framework.frame.Sequence.class);
        sequenceStatic.when(kd.ebg.egf.common.framework.frame.Sequence::gen18Sequence).thenReturn("121342131213421363");
        sequenceStatic.when(kd.ebg.egf.common.framework.frame.Sequence::gen8Sequence).thenReturn("33134213");
        sequenceStatic.when(kd.ebg.egf.common.framework.frame.Sequence::genSequence).thenReturn("3313421311");
        sequenceStatic.when(kd.ebg.egf.common.framework.frame.Sequence::gen14Sequence).thenReturn("3313421311333");
        sequenceStatic.when(kd.ebg.egf.common.framework.frame.Sequence::gen16Sequence).thenReturn("3313421311333222");
        // Stubbing genSequence a second time replaces the earlier stub, so on this class and on
        // the utils Sequence below genSequence returns the 16-character value, while the aqap
        // Sequence above keeps the 10-character one.
        sequenceStatic.when(kd.ebg.egf.common.framework.frame.Sequence::genSequence).thenReturn("3313421311333222");

        sequenceStatic1 = Mockito.mockStatic(kd.ebg.egf.common.utils.Sequence.class);
        sequenceStatic1.when(kd.ebg.egf.common.utils.Sequence::gen18Sequence).thenReturn("121342131213421363");
        sequenceStatic1.when(kd.ebg.egf.common.utils.Sequence::gen8Sequence).thenReturn("33134213");
        sequenceStatic1.when(kd.ebg.egf.common.utils.Sequence::genSequence).thenReturn("3313421311");
        sequenceStatic1.when(kd.ebg.egf.common.utils.Sequence::gen14Sequence).thenReturn("3313421311333");
        sequenceStatic1.when(kd.ebg.egf.common.utils.Sequence::gen16Sequence).thenReturn("3313421311333222");
        sequenceStatic1.when(kd.ebg.egf.common.utils.Sequence::genSequence).thenReturn("3313421311333222");

        resManagerMockedStatic = Mockito.mockStatic(ResManager.class);
        ArgumentCaptor<String> sac1 = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<String> sac2 = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<String> sac3 = ArgumentCaptor.forClass(String.class);
        // Any loadKDString call with three strings and no format arguments answers with its first
        // argument, so messages stay in their source text; the captors serve only as any-string
        // matchers here.
        resManagerMockedStatic.when(() -> ResManager.loadKDString(sac1.capture(), sac2.capture(), sac3.capture(), new Object[]{})).thenAnswer(invocationOnMock -> invocationOnMock.getArgument(0, String.class));
        matchRuleMockedStatic = Mockito.mockStatic(MatchRule.class);
        MatchRule matchRule = Mockito.mock(MatchRule.class);
        // getInstance hands out one mock MatchRule: receipt numbers are fixed at 123 for any three
        // strings, while getDetailJsonWithStructuredData runs its real code on the mock.
        Mockito.when(MatchRule.getInstance()).thenReturn(matchRule);
        Mockito.when(matchRule.getReceiptNo(ArgumentMatchers.anyString(), ArgumentMatchers.anyString(), ArgumentMatchers.anyString())).thenReturn("123");
        Mockito.when(matchRule.getDetailJsonWithStructuredData((Element) ArgumentMatchers.any())).thenCallRealMethod();
        currencyUtilsMockedStatic = Mockito.mockStatic(CurrencyUtils.class);
        // Every currency is treated as ISO and any string converts to CNY, so adapters see CNY
        // whatever code a request or response carries.
        currencyUtilsMockedStatic.when(() -> CurrencyUtils.isISOCurrency(ArgumentMatchers.any())).thenReturn(true);
        currencyUtilsMockedStatic.when(() -> CurrencyUtils.convert2Iso(ArgumentMatchers.anyString())).thenReturn("CNY");
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID("tenant_devfi_dev")
                .logRequestSeqID("123")
                .bizName("bizName")
                .subBizName("subBizName")
                .logBizSeqID("234")
                .bizSeqID(Sequence.gen18Sequence())
                .requestSeqID(Sequence.genSequence())
                .bankVersionID(getBankVersion())
                .bankLoginID(getBankLogin())
                .build();
        // Bank parameters the adapters can read through the context: HTTP for exchange, signing
        // and front proxy, port 8888 under two key spellings, and UTF-8; the context charset set
        // below is also what the parse step of beginTest uses to read response files.
        ParameterImpl parameter = new ParameterImpl();
        parameter.setBankParameter("exchangeProtocol", "HTTP");
        parameter.setBankParameter("signProtocol", "HTTP");
        parameter.setBankParameter("front_proxy_port", "8888");
        parameter.setBankParameter("frontProxyProtocol", "HTTP");
        parameter.setBankParameter("frontProxy_Port", "8888");
        parameter.setBankParameter("charset", "UTF-8");
        context.setParameter(parameter);
        context.setCharsetName("UTF-8");
        // Makes this context the current one, which is what EBContext.getContext returns later in
        // beginTest.
        EBContext.setContext(context);
    }

    /**
     * A field is still null when init failed before opening that mock, hence the checks; closing
     * all six lets the next test's init open the same static mocks again.
     */
    @After
    public void close() {
        if (sequenceMockedStatic != null) {
            sequenceMockedStatic.close();
        }
        if (resManagerMockedStatic != null) {
            resManagerMockedStatic.close();
        }
        if (sequenceStatic != null) {
            sequenceStatic.close();
        }
        if (matchRuleMockedStatic != null) {
            matchRuleMockedStatic.close();
        }
        if (currencyUtilsMockedStatic != null) {
            currencyUtilsMockedStatic.close();
        }
        if (sequenceStatic1 != null) {
            sequenceStatic1.close();
        }
    }

    /**
     * Runs the reflective pass with an empty response file name and no text replacement.
     */
    public void beginTest(String className) {
        beginTest(className, "", "", "");
    }

    /**
     * Methods are grouped by parameter count and name, then run in three phases: all zero-argument
     * methods, then the other methods with generated arguments, then pack and parse. Groups are
     * keyed by method name, so of overloads sharing a name only the last one stored is called, and
     * within a phase the order follows HashMap iteration, not declaration order.
     */
    public void beginTest(String className, String rspFileName, String srcContent, String rspReplace) {
        Map<String, Method> emptyParamMethod = new HashMap<>(5);
        Map<String, Method> packParseMethod = new HashMap<>(2);
        Map<String, Method> otherMethod = new HashMap<>(5);
        try {
            // The class needs an accessible no-argument constructor; otherwise newInstance throws
            // and the test fails with a RuntimeException.
            Class<?> aClass = Class.forName(className);
            Object o = aClass.newInstance();
            // Only methods declared on the class itself are collected, private ones included,
            // since makeAccessible is applied before each call; inherited methods are not run.
            Method[] declaredMethods = aClass.getDeclaredMethods();
            for (Method method : declaredMethods) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                // A zero-argument pack or parse lands in this group and is simply called, never
                // checked as a pack or parse.
                if (parameterTypes.length == 0) {
                    emptyParamMethod.put(method.getName(), method);
                    continue;
                }
                // The name match ignores case, so Pack or PARSE land here too; the last phase
                // tests the key the same way.
                if (method.getName().equalsIgnoreCase("pack") || method.getName().equalsIgnoreCase("parse")) {
                    packParseMethod.put(method.getName(), method);
                } else {
                    otherMethod.put(method.getName(), method);
                }
            }
            // An exception from a zero-argument method is not caught here; it surfaces as
            // InvocationTargetException and fails the whole test.
            if (!emptyParamMethod.isEmpty()) {
                for (Map.Entry entry : emptyParamMethod.entrySet()) {
                    Method method = (Method) entry.getValue();
                    ReflectionUtils.makeAccessible(method);
                    method.invoke(o);
                }
            }
            if (!otherMethod.isEmpty()) {
                for (Map.Entry entry : otherMethod.entrySet()) {
                    Method method = (Method) entry.getValue();
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    Object[] params = new Object[parameterTypes.length];
                    boolean skip = false;
                    // methods with parameters that cannot be built automatically are not invoked
                    for (int i = 0; i < parameterTypes.length; i++) {
                        Class<?> parameterType = parameterTypes[i];
                        // The loop neither breaks nor resets skip, so one unbuildable parameter
                        // skips the method even though later parameters are still generated by
                        // initBean.
                        if (Modifier.isAbstract(parameterType.getModifiers()) || Modifier.isInterface(parameterType.getModifiers())) {
                            skip = true;
                        } else if (parameterType.getName().equalsIgnoreCase("java.lang.Object")) {
                            skip = true;
                        } else if (parameterType.getName().equalsIgnoreCase("kd.ebg.aqap.common.model.PaymentInfo") || "org.jdom2.Element".equalsIgnoreCase(parameterType.getName())) {
                            skip = true;
                        } else {
                            // initBean's checked exceptions are outside the inner try, so a
                            // parameter type without a usable no-argument constructor aborts the
                            // whole test rather than skipping the method.
                            params[i] = initBean(parameterType);
                        }
                    }
                    if (!skip) {
                        ReflectionUtils.makeAccessible(method);
                        // Failures of these methods are only logged with their cause, so they
                        // never fail the test by themselves.
                        try {
                            method.invoke(o, params);
                        } catch (Throwable t) {
                            logger.error("", t.getCause());
                        }
                    }
                }
            }
            if (!packParseMethod.isEmpty()) {
                for (Map.Entry entry : packParseMethod.entrySet()) {
                    Method method = (Method) entry.getValue();
                    ReflectionUtils.makeAccessible(method);
                    if ("pack".equalsIgnoreCase((String) entry.getKey())) {
                        // pack must take the request as its first parameter and return a String;
                        // the request comes from getRequest by parameter type, and only a non-null
                        // result is asserted.
                        Class<?> parameterType = method.getParameterTypes()[0];
                        String invoke = (String) method.invoke(o, getRequest(parameterType));
                        Assert.assertNotNull(invoke);
                        continue;
                    }
                    if ("parse".equalsIgnoreCase((String) entry.getKey())) {
                        Class<?> parameterType = method.getParameterTypes()[0];
                        // init sets the charset to UTF-8, so the charset-aware read is taken
                        // unless a test has replaced the context.
                        String charsetName = EBContext.getContext().getCharsetName();
                        String content;
                        if (StringUtils.isEmpty(charsetName)) {
                            content = ClassPathFileUtil.readFile(rspFileName);
                        } else {
                            content = ClassPathFileUtil.readFile(rspFileName, charsetName);
                        }
                        // replaceAll treats srcContent as a regular expression and rspReplace as a
                        // replacement pattern, so dots, brackets or dollar signs in them act
                        // specially; for example srcContent 20\d\d with rspReplace 2030 rewrites
                        // every 20 followed by two digits. Nothing is replaced when rspReplace is
                        // empty.
                        if (StringUtils.isNotEmpty(rspReplace) && StringUtils.isNotEmpty(content)) {
                            content = content.replaceAll(srcContent, rspReplace);
                        }
                        // parse must take the request and the response text and return an
                        // EBBankResponse; the result goes to verifyResponse for type-specific
                        // checks.
                        EBBankResponse ebBankResponse = (EBBankResponse) method.invoke(o, getRequest(parameterType), content);
                        verifyResponse(ebBankResponse);
                    }
                }
            }
        } catch (IOException e) {
            logger.error("", e.getCause());
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            logger.error("", e.getCause());
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            logger.error("", e.getCause());
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            logger.error("", e.getCause());
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            logger.error("", e.getCause());
            throw new RuntimeException(e);
        }
    }

    public void beginTest(String className, String rspFileName) {
        beginTest(className, rspFileName, "", "");
    }

    /**
     * Each JSON object in routeFileName describes one payment, and its impl field names the class
     * that appendData on className must pick. metaClassName needs a no-argument constructor and a
     * declared getBizImplClasses returning the registered implementation classes, whose names form
     * the allowed set.
     */
    public void beginTestRoute(String className, String metaClassName, String routeFileName) {
        try {
            String routeContent = ClassPathFileUtil.readFile(routeFileName);
            JSONArray objects = JSON.parseArray(routeContent);

            Class<?> metaClass = Class.forName(metaClassName);
            Method getBizImplClassesMethod = metaClass.getDeclaredMethod("getBizImplClasses");
            Object instance = metaClass.newInstance();
            List<Class<? extends IBankService>> bizImplClasses = (List<Class<? extends IBankService>>) getBizImplClassesMethod.invoke(instance);
            List<String> classList = new ArrayList<>(bizImplClasses.size());
            bizImplClasses.forEach(bizClass -> classList.add(bizClass.getName()));

            boolean pass = true;

            // Every row is checked even after a failure, because both assertions are caught and
            // only clear pass; the test fails once at the end if any row failed.
            for (int i = 0; i < objects.size(); i++) {
                JSONObject jsonObject = objects.getJSONObject(i);
                String bank_version = jsonObject.getString("bank_version");
                String sub_biz_type = jsonObject.getString("sub_biz_type");
                String individual = jsonObject.getString("individual");
                String use_cn = jsonObject.getString("use_cn");
                String same_bank = jsonObject.getString("same_bank");
                jsonObject.getString("single");
                String merge = jsonObject.getString("merge");
                String urgent = jsonObject.getString("urgent");
                String busconf = jsonObject.getString("busconf");
                String impl = jsonObject.getString("impl");
                String amount = jsonObject.getString("amount");
                PaymentInfo paymentInfo = new PaymentInfo();
                paymentInfo.setSubBizType(sub_biz_type);
                paymentInfo.setBankVersionID(bank_version);
                paymentInfo.setUseCode("-1");
                // Boolean.parseBoolean yields true only for the text true in any case, so a
                // missing or differently written flag counts as false.
                paymentInfo.setIndividual(Boolean.parseBoolean(individual));
                paymentInfo.setSameBank(Boolean.parseBoolean(same_bank));
                paymentInfo.setMerge(Boolean.parseBoolean(merge));
                paymentInfo.setUrgent(Boolean.parseBoolean(urgent));
                if (StringUtils.isNotEmpty(amount)) {
                    paymentInfo.setAmount(new BigDecimal(amount));
                }
                // Only the part before the first slash is kept, so a use_cn of A/B becomes A; an
                // empty value is passed on unchanged.
                if (StringUtils.isNotEmpty(use_cn)) {
                    use_cn = use_cn.split("/")[0];
                }
                paymentInfo.setUseCN(use_cn);
                InitPaymentUnitTest.getInstance().updatePaymentInfoSysFiled(paymentInfo);
                JSONObject object = JSON.parseObject(busconf);

                // A fresh GlobalPropertyConfig mock per row makes that row's busconf the only
                // source of configuration while appendData runs; it is closed right after, before
                // the next row opens another.
                MockedStatic<GlobalPropertyConfig> globalPropertyConfigMockedStatic = Mockito.mockStatic(GlobalPropertyConfig.class);
                GlobalPropertyConfig mock = Mockito.mock(GlobalPropertyConfig.class);
                Mockito.when(GlobalPropertyConfig.getInstance()).thenReturn(mock);
                ArgumentCaptor<PropertyConfigItem> sac1 = ArgumentCaptor.forClass(PropertyConfigItem.class);
                // Looks the requested key up in busconf ignoring case; a key not present, or a
                // null object, reads as the string false.
                Mockito.when(mock.getConfigValue(sac1.capture())).then(invocationOnMock -> {
                    PropertyConfigItem propertyConfigItem = invocationOnMock.getArgument(0);
                    String key = propertyConfigItem.getKey();
                    if (object != null) {
                        Set<String> sets = object.keySet();
                        for (String set : sets) {
                            if (StringUtils.equalsIgnoreCase(set, key)) {
                                return object.getString(key);
                            }
                        }
                    }
                    return "false";
                });

                Class<?> aClass = Class.forName(className);
                Object o = aClass.newInstance();
                // appendData must be declared on className itself with exactly one PaymentInfo
                // parameter; it is expected to set the implementation class name on paymentInfo,
                // which both assertions then read.
                Method method = aClass.getDeclaredMethod("appendData", PaymentInfo.class);
                method.invoke(o, paymentInfo);
                globalPropertyConfigMockedStatic.close();
                try {
                    // The message embeds the whole row, so a failure log shows which route entry
                    // disagreed.
                    assertEquals(String.format(ResManager.loadKDString("付款路由图与代码路由不匹配,对应路由图:%1$s", "AbstractEBGJunitTest_0", "ebg-aqap-business")
                            , jsonObject), impl, paymentInfo.getImplClassName());
                } catch (Throwable e) {
                    logger.error("", e);
                    pass = false;
                }
                try {

                    // A routed class also has to be listed by the metadata class, compared by
                    // fully qualified name.
                    assertTrue(String.format(ResManager.loadKDString("付款实现类%1$s在元数据中未加载", "AbstractEBGJunitTest_1", "ebg-aqap-business")
                            , paymentInfo.getImplClassName())
                            , classList.contains(paymentInfo.getImplClassName()));

                } catch (Throwable e) {
                    logger.error("", e);
                    pass = false;
                }
            }
            if (!pass) {
                throw new RuntimeException(ResManager.loadKDString("付款路由测试未通过", "AbstractEBGJunitTest_2", "ebg-aqap-business"));
            }
        } catch (IOException e) {
            logger.error("", e.getCause());
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            logger.error("", e.getCause());
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            logger.error("", e.getCause());
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            logger.error("", e.getCause());
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            logger.error("", e.getCause());
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            logger.error("", e.getCause());
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a fixed value per wrapper type: Integer and Long 1, Boolean true, BigDecimal 10,
     * String 1, LocalDate and LocalDateTime the current time. Any other type is created through
     * its no-argument constructor, so primitives such as int, whose names match none of these,
     * reach newInstance, which throws InstantiationException for them.
     */
    public static <T> T initBean(Class<T> requiredType) throws IllegalAccessException, InstantiationException {
        if ("java.lang.Integer".equalsIgnoreCase(requiredType.getName())) {
            return (T) Integer.valueOf("1");
        }
        if ("java.lang.Long".equalsIgnoreCase(requiredType.getName())) {
            return (T) Long.valueOf("1");
        }
        if ("java.lang.Boolean".equalsIgnoreCase(requiredType.getName())) {
            return (T) Boolean.valueOf("true");
        }
        if ("java.time.LocalDateTime".equalsIgnoreCase(requiredType.getName())) {
            return (T) LocalDateTime.now();
        }
        if ("java.time.LocalDate".equalsIgnoreCase(requiredType.getName())) {
            return (T) LocalDate.now();
        }
        if ("java.math.BigDecimal".equalsIgnoreCase(requiredType.getName())) {
            return (T) new BigDecimal("10");
        }
        if ("java.lang.String".equalsIgnoreCase(requiredType.getName())) {
            return (T) "1";
        }
        T t = requiredType.newInstance();
        return t;
    }

    /**
     * Dispatches on the runtime type; a null response or any other EBBankResponse subtype passes
     * without assertions, since instanceof is false for both.
     */
    private void verifyResponse(EBBankResponse ebBankResponse) {
        if (ebBankResponse instanceof EBBankBalanceResponse) {
            verifyBalance((EBBankBalanceResponse) ebBankResponse);
        } else if (ebBankResponse instanceof EBBankDetailResponse) {
            verifyDetail((EBBankDetailResponse) ebBankResponse);
        } else if (ebBankResponse instanceof EBBankPayResponse) {
            verifyPay((EBBankPayResponse) ebBankResponse);
        }
    }

    private void verifyPay(EBBankPayResponse ebBankResponse) {
        Assert.assertNotNull(ebBankResponse);
    }

    /**
     * getDetails must not return null, or forEach throws; an empty list passes, while every listed
     * detail needs an account number, transaction date and transaction time.
     */
    private void verifyDetail(EBBankDetailResponse ebBankDetailResponse) {
        Assert.assertNotNull(ebBankDetailResponse);
        List<DetailInfo> details = ebBankDetailResponse.getDetails();
        details.forEach(detailInfo -> {
            Assert.assertNotNull(detailInfo.getAccNo());
            Assert.assertNotNull(detailInfo.getTransDate());
            Assert.assertNotNull(detailInfo.getTransTime());
        });
    }


    /**
     * Same pattern for balances: a null list throws, an empty one passes, and each entry needs a
     * current balance.
     */
    private void verifyBalance(EBBankBalanceResponse balanceResponse) {
        Assert.assertNotNull(balanceResponse);
        List<BalanceInfo> balances = balanceResponse.getBalances();
        balances.forEach(balanceInfo -> {
            Assert.assertNotNull(balanceInfo.getCurrentBalance());
        });
    }


    /**
     * Picks a builder by substring of the fully qualified type name, checked in this order;
     * BankBalanceRequest does not occur inside the reconciliation or statement names, so those
     * reach their own branches. An unmatched type gets ObjectUtils.NULL, which reflective
     * invocation rejects with IllegalArgumentException unless the parameter type accepts it.
     */
    private <T> T getRequest(Class<T> parameterType) {
        if (parameterType.getName().contains("BankBalanceRequest")) {
            return (T) buildBalanceRequest();
        }
        if (parameterType.getName().contains("BankDetailRequest")) {
            return (T) buildDetailRequest();
        }

        if (parameterType.getName().contains("BankPayRequest")) {
            return (T) buildPayRequest();
        }

        if (parameterType.getName().contains("BankBalanceReconciliationRequest")) {
            return (T) buildBankBalanceReconciliationRequest();
        }

        if (parameterType.getName().contains("BankBalanceStatementRequest")) {
            return (T) buildBankBalanceStatementRequest();
        }

        return (T) ObjectUtils.NULL;
    }

    /**
     * Statement query for account 2222222 in CNY; the header carries a different account, 121212,
     * and no bank version or login.
     */
    public BankBalanceStatementRequest buildBankBalanceStatementRequest() {
        BankBalanceStatementRequest bankBalanceStatementRequest = new BankBalanceStatementRequest();
        bankBalanceStatementRequest.setAccNo("2222222");
        bankBalanceStatementRequest.setCurrency("CNY");
        bankBalanceStatementRequest.setStartMonth("202403");
        bankBalanceStatementRequest.setEndMonth("202404");
        BankHeader bankHeader = new BankHeader();
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo("121212");
        bankHeader.setAcnt(bankAcnt);
        bankBalanceStatementRequest.setHeader(bankHeader);
        return bankBalanceStatementRequest;
    }

    /**
     * One reconciliation detail with check status Y and the balance held as the text 20000.000;
     * the header again carries account 121212 without version or login.
     */
    public BankBalanceReconciliationRequest buildBankBalanceReconciliationRequest() {
        BankBalanceReconciliationRequest bankBalanceReconciliationRequest = new BankBalanceReconciliationRequest();
        BalanceReconciliationDetail detail = new BalanceReconciliationDetail();
        detail.setCurrency("CNY");
        detail.setBalance("20000.000");
        detail.setCheckStatus("Y");
        detail.setAccNo("22222223");
        bankBalanceReconciliationRequest.setDetail(detail);
        BankHeader bankHeader = new BankHeader();
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo("121212");
        bankHeader.setAcnt(bankAcnt);
        bankBalanceReconciliationRequest.setHeader(bankHeader);
        return bankBalanceReconciliationRequest;
    }

    /**
     * Builds one payment of 1500.00 whose amount, total and actual amount agree with the request
     * total. Bank-side sequence IDs come from running parameters when a test has set them, else
     * from the mocked gen18Sequence, so under init's stubs the batch, detail and bank sequence IDs
     * all equal 121342131213421363.
     */
    public BankPayRequest buildPayRequest() {

        BankPayRequest bankPayRequest = new BankPayRequest();
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setAmount(new BigDecimal("1500.00"));
        paymentInfo.setTotalAmount(new BigDecimal("1500.00"));
        paymentInfo.setBatchSeqID(Sequence.gen18Sequence());
        paymentInfo.setDetailSeqID(Sequence.gen18Sequence());
        // Running parameters on the request context let a test supply these IDs; bankRefID has no
        // generated fallback.
        String bankDetailSeqID = RequestContextUtils.getRunningParam("bankDetailSeqID");
        String bankBatchSeqID = RequestContextUtils.getRunningParam("bankBatchSeqID");
        String bankRefID = RequestContextUtils.getRunningParam("bankRefID");
        paymentInfo.setBankRefID(bankRefID);
        paymentInfo.setBankDetailSeqID(StringUtils.isNotEmpty(bankDetailSeqID) ? bankDetailSeqID : Sequence.gen18Sequence());
        paymentInfo.setBankBatchSeqID(StringUtils.isNotEmpty(bankBatchSeqID) ? bankBatchSeqID : Sequence.gen18Sequence());

        paymentInfo.setIncomeAccName("test");
        paymentInfo.setIncomeAccNo("1234123");
        paymentInfo.setIncomeAddress("shenzhen");
        paymentInfo.setIncomeBankName("boc");
        paymentInfo.setSameBank(true);

        paymentInfo.setUrgent(true);
        paymentInfo.setForce(true);
        paymentInfo.setMerge(false);
        paymentInfo.setIndividual(true);
        paymentInfo.setSameCity(true);
        paymentInfo.setIncomeCity("shenzhen");
        paymentInfo.setIncomeProvince("guangdong");
        paymentInfo.setExplanation("explanation");
        paymentInfo.setAccNo("2517026009022100782");
        paymentInfo.setUseCode("-1");
        paymentInfo.setUseCN(ResManager.loadKDString("业务支付", "AbstractEBGJunitTest_3", "ebg-aqap-business"));
        paymentInfo.setImplClassName("000");
        paymentInfo.setAccCountry("CHN");
        paymentInfo.setIncomeCountry("CHN");
        paymentInfo.setRequestTime(LocalDateTime.now());
        paymentInfo.setSubmitSuccessTime(LocalDateTime.now());
        paymentInfo.setActualAmount(new BigDecimal("1500.00"));
        // All fields above are set before this call, so updatePaymentInfoSysFiled sees their final
        // values before the info is wrapped in the request.
        InitPaymentUnitTest.getInstance().updatePaymentInfoSysFiled(paymentInfo);
        List<PaymentInfo> paymentInfos = Lists.newArrayList(paymentInfo);
        bankPayRequest.setPaymentInfos(paymentInfos);
        bankPayRequest.setTotalAmount(new BigDecimal("1500.00"));
        bankPayRequest.setBankBatchSeqID(Sequence.gen18Sequence());
        return bankPayRequest;
    }

    /**
     * Balance request for account 121212 over today only, with the subclass's version and login;
     * the same BankAcnt object is both the header account and the single entry of the account
     * list, and the currency comes from BaseBizParam.
     */
    public BankBalanceRequest buildBalanceRequest() {
        BankBalanceRequest bankBalanceRequest = new BankBalanceRequest();
        BankHeader bankHeader = new BankHeader();
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo("121212");
        bankHeader.setAcnt(bankAcnt);
        bankHeader.setBankVersionID(getBankVersion());
        bankHeader.setBankLoginID(getBankLogin());
        bankBalanceRequest.setStartDate(LocalDate.now());
        bankBalanceRequest.setEndDate(LocalDate.now());
        bankBalanceRequest.setHeader(bankHeader);
        bankBalanceRequest.setCurrency(BaseBizParam.getInstance().getBankCurrency());
        bankBalanceRequest.setBankAcntList(Lists.newArrayList(bankAcnt));
        return bankBalanceRequest;
    }

    /**
     * Detail request for today only on account 91098765437 with bank currency 01 as given; unlike
     * the balance request it sets no account list.
     */
    public BankDetailRequest buildDetailRequest() {
        BankDetailRequest request = new BankDetailRequest();
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo("91098765437");
        acnt.setAccName("AccName");
        BankHeader header = new BankHeader();
        header.setBankVersionID(getBankVersion());
        header.setBankLoginID(getBankLogin());
        header.setAcnt(acnt);
        request.setHeader(header);
        request.setBankCurrency("01");
        request.setStartDate(LocalDate.now());
        request.setEndDate(LocalDate.now());
        return request;
    }


    /**
     * Calls every declared zero-argument method of className on one new instance. Failures are
     * only logged, so the test never fails through this method, and the first exception ends the
     * loop because the catch sits outside it.
     */
    public void testEmpty(String className) {
        Map<String, Method> emptyParamMethod = new HashMap<>(5);
        try {
            Class<?> aClass = Class.forName(className);
            Object o = aClass.newInstance();
            Method[] declaredMethods = aClass.getDeclaredMethods();
            for (Method method : declaredMethods) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == 0) {
                    emptyParamMethod.put(method.getName(), method);
                }
            }
            if (!emptyParamMethod.isEmpty()) {
                for (Map.Entry entry : emptyParamMethod.entrySet()) {
                    Method method = (Method) entry.getValue();
                    ReflectionUtils.makeAccessible(method);
                    method.invoke(o);
                }
            }
        } catch (IllegalAccessException e) {
            logger.error("", e.getCause());
        } catch (InstantiationException e) {
            logger.error("", e.getCause());
        } catch (InvocationTargetException e) {
            logger.error("", e.getCause());
        } catch (ClassNotFoundException e) {
            logger.error("", e.getCause());
        }
    }

}
