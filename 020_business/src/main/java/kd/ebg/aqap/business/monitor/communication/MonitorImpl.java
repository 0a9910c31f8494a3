/*
 * Sends a monitoring request over a front-end connection and returns the raw reply wrapped in a
 * response. doBiz packs the system ID and the request data into one string, opens a connection
 * from the inherited factory, writes the string, reads the reply and hands it to parse. parse only
 * copies the reply into a new body under the request's header. Before each stage doBiz records a
 * process flag in the shared EBContext, so a failure is tagged with the stage it reached. Any
 * exception is also stored in the context before it is rethrown.
 */
package kd.ebg.aqap.business.monitor.communication;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorRequest;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorResponse;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorResponseBody;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBExceptionEnum;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

public class MonitorImpl extends AbstractImpl {
    public MonitorResponse doBiz(MonitorRequest request, String sysID) {
    	try {
        	//组装交易包
            EBContext.getContext().setProcessFlag(EBExceptionEnum.PROXY_PACK_EXCEPTION.getId());
            // Packet format is '#' + sysID + '#' + data; for sysID "S1" and data "ping" this gives
            // "#S1#ping".
            String rep = "#" + sysID + "#" + request.getBody().getData();

            //获取本次交易需要的连接信息
            EBContext.getContext().setProcessFlag(EBExceptionEnum.PROXY_CONNECTION_EXCEPTION.getId());
            Preconditions.checkNotNull(rep, MultiLang.getBankRequestDataEmptyTip());
            ConnectionFactory connFactory = getConnectionFactory();
            IConnection connection = getConnection(connFactory);

            openConnection(connection);
            //连接前置机
            EBContext.getContext().setProcessFlag(EBExceptionEnum.PROXY_CONNECTED_EXCEPTION.getId());
            // Both streams are opened in try-with-resources, so the input stream closes before the
            // output stream, on success and on failure alike.
            try (OutputStream outputStream = getOutputStream(connection)) {
                //发送交易包
                send(outputStream, rep);

                //接收回传交易包
                try (InputStream inputStream = getInputStream(connection)) {
                    String xmlStr = recv(inputStream);
                    //解析回传的数据
                    EBContext.getContext().setProcessFlag(EBExceptionEnum.PROXY_PARSE_EXCEPTION.getId());
                    MonitorResponse response = parse(request, xmlStr);
                    return response;
                }
            }
        } catch (EBServiceException ianEbServiceException) {
            // Service exceptions already have the expected type, so they are only recorded and
            // rethrown unchanged.
            EBContext.getContext().setExceptionMsg(ianEbServiceException);
            throw ianEbServiceException;
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            
            // For bizType monitor_proxy (case ignored) the cause's message is kept as is; any
            // other type puts it into the localized ping-result template.
            if("monitor_proxy".equalsIgnoreCase(request.getBody().getBizType())) {
                throw EBExceiptionUtil.serviceException(e.getMessage(), e);
            }
            else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银企云ping前置机结果为，%s。", "MonitorImpl_1", "ebg-aqap-business", new Object[0]), e.getMessage()),e);
            }
        }
    }

    /**
     * Does no parsing: the received text becomes the body data unchanged, and the request header
     * is reused so the reply carries the same header as its request.
     */
    MonitorResponse parse(MonitorRequest request, String xmlStr) {
        //将原始回传数据包装为响应
        MonitorResponse response = new MonitorResponse();
        MonitorResponseBody body = new MonitorResponseBody();

        response.setBody(body);
        body.setData(xmlStr);
        response.setHeader(request.getHeader());
        return response;
    }
}
