/*
 * Test helpers that swap bank connections and static framework utilities for Mockito mocks.
 * mockConnection reads the exchangeProtocol bank parameter to choose which connection class to
 * intercept. Each intercepted connection gets one canned response as its input stream, encoded in
 * the request charset, and writes go to a byte buffer. The shield methods open static mocks over
 * sequence, resource, logging and detail-field utilities and return them together in a MockShield.
 * Construction and static mocks stay active on the current thread until closed, so callers hold
 * them in a try block around the test.
 */
package kd.ebg.aqap.common.utils.junit;

import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.match.DetailFieldUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.HttpConnection;
import kd.ebg.egf.common.framework.communication.LoggerConnection;
import kd.ebg.egf.common.framework.communication.TcpConnection;
import kd.ebg.egf.common.log.LogFilterUtil;

import org.mockito.ArgumentCaptor;
import org.mockito.ArgumentMatchers;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

public class JUnitMockUtils {

    /**
     * Queue-backed IMessage: each recv removes and returns the next element in array order, and
     * returns null once the queue is empty.
     */
    public static class RepeatedMockStub<T> implements IMessage<T> {
        private final LinkedList<T> queue = new LinkedList<>();

        /**
         * addLast keeps array order, e.g. {"a","b"} yields "a", then "b", then null; a null array
         * throws in the loop.
         */
        public RepeatedMockStub(T[] ts) {
            for (T t : ts)
                queue.addLast(t);
        }

        /**
         * Holds one response only; the second recv returns null.
         */
        public RepeatedMockStub(T t) {
            this.queue.addLast(t);
        }

        @Override
        public T recv() {
            return this.queue.pollFirst();
        }
    }

    /**
     * Charset and protocol are read once, when the mock is created, not per construction. The
     * initializer calls message.recv() once per constructed connection, so the nth connection
     * built gets the nth response. A null response makes getBytes throw during construction. A
     * null or unrecognised protocol matches no branch and throws a connection exception.
     */
    private static MockedConstruction mockConnection(IMessage<String> message) {
        String charsetName = RequestContextUtils.getCharset();
        String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
        // Matching ignores case, and HTTPS is served by the same HttpConnection mock as HTTP.
        if ("HTTP".equalsIgnoreCase(protocol)) {
            return Mockito.mockConstruction(HttpConnection.class, (mockObj, context) -> {
                // Bytes the code under test sends land in a fresh buffer that nothing reads back.
                Mockito.when(mockObj.getOutputStream()).thenReturn(new ByteArrayOutputStream());
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(message.recv().getBytes(charsetName));
                Mockito.when(mockObj.getInputStream()).thenReturn(byteArrayInputStream);
            });
        } else if ("TCP".equalsIgnoreCase(protocol)) {
            return Mockito.mockConstruction(TcpConnection.class, (mockObj, context) -> {
                Mockito.when(mockObj.getOutputStream()).thenReturn(new ByteArrayOutputStream());
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(message.recv().getBytes(charsetName));
                Mockito.when(mockObj.getInputStream()).thenReturn(byteArrayInputStream);
            });
        } else if ("HTTPS".equalsIgnoreCase(protocol)) {
            return Mockito.mockConstruction(HttpConnection.class, (mockObj, context) -> {
                Mockito.when(mockObj.getOutputStream()).thenReturn(new ByteArrayOutputStream());
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(message.recv().getBytes(charsetName));
                Mockito.when(mockObj.getInputStream()).thenReturn(byteArrayInputStream);
            });
        } else
            throw EBExceiptionUtil.connectionException(String.format(ResManager.loadKDString("不支持的协议类型 %s", "ConnectionFactory_0", "ebg-egf-common",
                    new Object[0]), protocol));
    }

    /**
     * 在测试方法外面使用try包裹住就可以了
     *
     * @param msg 发送报文直接model返回
     * @return {@link MockedConstruction}简单的内部通讯模拟
     */
    public static MockedConstruction mockConnection(String msg) {
        // The lambda returns the same msg on every recv, so every connection constructed while the
        // mock is open reads this one response.
        return mockConnection(() -> msg);
    }

    /**
     * 在测试方法外面使用try包裹住就可以了
     * <p>
     * 传入多个模拟的返回，第一次调用返回第一个，第二次返回第二个以此类推
     *
     * @param messages 发送报文返回构成的数组
     * @return {@link MockedConstruction}简单的内部通讯模拟
     */
    public static MockedConstruction mockConnection(String[] messages) {
        // After the last message, recv returns null and the next connection construction fails on
        // getBytes.
        return mockConnection(new RepeatedMockStub<>(messages));
    }

    /**
     * 屏蔽序列号、资源文件、日志写入
     * <p>
     * 只是简单的屏蔽，符号逻辑要求即可，如果对原生字符串有所要求，请自行实现
     * <p>
     * The mocks come back in a MockShield that the caller closes, as with getBasicMockShield.
     */
    public static MockShield mockShield() {
        MockedStatic<Sequence> sequenceMockedStatic = Mockito.mockStatic(Sequence.class);
        MockedStatic<ResManager> resManagerMockedStatic = Mockito.mockStatic(ResManager.class);
        MockedStatic<LoggerConnection> loggerConnectionMockedStatic = Mockito.mockStatic(LoggerConnection.class);
        // Every generated serial number becomes "1", so repeated calls produce identical
        // sequences.
        sequenceMockedStatic.when(Sequence::gen18Sequence).thenReturn("1");
        ArgumentCaptor<String> sac1 = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<String> sac2 = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<String> sac3 = ArgumentCaptor.forClass(String.class);
        // loadKDString answers with its first argument, the literal text, e.g.
        // loadKDString("不支持的协议类型 %s", ...) returns that format string unchanged.
        resManagerMockedStatic
                .when(() -> ResManager.loadKDString(sac1.capture(), sac2.capture(), sac3.capture(), new Object[0]))
                .thenAnswer(invocationOnMock -> invocationOnMock.getArgument(0, String.class));
        // Log writes become no-ops; the captors serve only as String argument matchers here, and
        // their captured values are never read.
        loggerConnectionMockedStatic.when(() -> LoggerConnection.writeLogger(sac1.capture(), sac2.capture()))
                .thenAnswer(invocationOnMock -> null);
        MockShield mockShield = new MockShield();
        // The three static mocks are handed to the shield so closing it releases them together.
        mockShield.addAll(Lists.newArrayList(sequenceMockedStatic, resManagerMockedStatic, loggerConnectionMockedStatic));
        return mockShield;
    }

    /**
     * Like mockShield, the mocks are gathered into a MockShield so the caller can release them
     * together.
     */
    public static MockShield getBasicMockShield() {
        // Unlike mockShield, Sequence and ResManager stay real here; only logging and detail-field
        // lookup are mocked.
        MockedStatic<LoggerConnection> loggerConnectionMockedStatic = Mockito.mockStatic(LoggerConnection.class);
        MockedStatic<LogFilterUtil> logFilterUtilMockedStatic = Mockito.mockStatic(LogFilterUtil.class);
        MockedStatic<DetailFieldUtil> detailFieldUtilMockedStatic = Mockito.mockStatic(DetailFieldUtil.class);
        ArgumentCaptor<String> sac1 = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<String> sac2 = ArgumentCaptor.forClass(String.class);

        loggerConnectionMockedStatic.when(() -> LoggerConnection.writeLogger(sac1.capture(), sac2.capture()))
                .thenAnswer(invocationOnMock -> null);

        //将日志文件统一设置为空
        logFilterUtilMockedStatic.when(() -> LogFilterUtil.getSendResult(ArgumentMatchers.any())).thenReturn("");
        // JSON and XML log formatting both yield empty strings for any arguments, like the send
        // result above.
        logFilterUtilMockedStatic.when(() -> LogFilterUtil.getJsonLog(ArgumentMatchers.any(), ArgumentMatchers.any())).thenReturn("");
        logFilterUtilMockedStatic.when(() -> LogFilterUtil.getXmlLog(ArgumentMatchers.any(), ArgumentMatchers.any())).thenReturn("");
        //单例获取时返回模拟的DetailFieldUtil
        DetailFieldUtil mockDetailFieldUtil = Mockito.mock(DetailFieldUtil.class);
        // getDetailField returns null for any arguments, so callers see no detail fields.
        Mockito.when(mockDetailFieldUtil.getDetailField(ArgumentMatchers.any(), ArgumentMatchers.any())).thenReturn(null);
        // Code that reaches DetailFieldUtil through getInstance receives this mock while the
        // shield is open.
        detailFieldUtilMockedStatic.when(DetailFieldUtil::getInstance).thenReturn(mockDetailFieldUtil);

        MockShield mockShield = new MockShield();
        mockShield.addAll(Lists.newArrayList(
                loggerConnectionMockedStatic,
                logFilterUtilMockedStatic,
                detailFieldUtilMockedStatic));
        // The shield holds the logger, log filter and detail-field static mocks in that order.
        return mockShield;
    }


}
