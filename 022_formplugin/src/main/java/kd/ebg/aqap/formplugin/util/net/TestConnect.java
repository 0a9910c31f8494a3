/*
 * Checks whether the bank services for a login can be reached, and returns a Response with a state
 * and a localized message. The connection is tested either directly with a TCP connect from this
 * host or through the network proxy via BizService ping calls. The test methods choose the path
 * with BankLoginConfigService.isProxy. The direct path runs tryConnect once per port and merges
 * the results. The proxy path runs tryProxyConnect first, then exactPing for the front-proxy and
 * signing ports. The class is used as one shared instance that holds the config service and the
 * two message templates.
 */
package kd.ebg.aqap.formplugin.util.net;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.SSLHandshakeException;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorResponse;
import kd.ebg.aqap.common.model.testnet.PingException;
import kd.ebg.aqap.common.model.testnet.Response;
import kd.ebg.aqap.common.model.testnet.State;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.service.biz.BizService;
import kd.ebg.egf.common.exception.EBErrorPriKeyCipherException;
import kd.ebg.egf.common.exception.EBErrorPubKeyCipherException;
import kd.ebg.egf.common.exception.EBPriKeyAbsentAliasException;
import kd.ebg.egf.common.exception.EBPubKeyAbsentAliasException;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKVN;
import kd.ebg.egf.common.model.proxy.BankLoginProxyConfig;
import kd.ebg.egf.common.repository.bank.config.BankLoginProxyConfigRepository;
import kd.ebg.egf.common.utils.net.NetUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class TestConnect {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TestConnect.class);

    /**
     * The instance is created eagerly when the class is initialized, which also runs the bean
     * lookup below, so the Spring context must be available on first use of the class.
     */
    private static TestConnect instance = new TestConnect();

    public static TestConnect getInstance() {
        return instance;
    }

    private BankLoginConfigService bankLoginConfigService= SpringContextUtil.getBean(BankLoginConfigService.class);

    /**
     * 利用socket与设置的IP与端口，直连测试
     * @param ip 直连的IP/网络代理IP
     * @param port 直连端口/网络代理端口
     * @return 测试结果
     */
    public Response tryConnect(String ip, int port) {
        // The socket is closed in the finally block whether or not connect succeeds, so no
        // connection is kept open after the test.
        Socket aSocket = new Socket();
        // The local host string is reported as the exit IP in failure messages. The merged message
        // in the six-argument test reads it back from the first failure.
        String address = NetUtil.getLocalhostStr();
        // The port must be within 0..65535, or this constructor throws before the try block. A
        // host that cannot be resolved surfaces as UnknownHostException from connect.
        InetSocketAddress sa = new InetSocketAddress(ip, port);
        // An empty errMsg is the success signal checked after the try block, and only a catch
        // branch sets it.
        String errMsg = "";
        String errReason = "";
        Response failResponse = Response.fail();
        failResponse.setState(State.COSMIC2BANK_ERROR);
        try {
            // Waits at most 3000 ms. A timeout raises SocketTimeoutException and a refused port
            // raises ConnectException, and both are caught before the generic Exception branch.
            aSocket.connect(sa, 1000 * 3);
        } catch (UnknownHostException e) {
            errMsg = String.format(ResManager.loadKDString("出口ip %1$s 连接银行服务 %2$s %3$s 域名解析失败，请检查上述服务及银行服务网络访问权限。", "TestConnect_0", "ebg-aqap-formplugin"), address, ip, port);
            errReason = ResManager.loadKDString("域名解析失败，请检查上述服务及银行服务网络访问权限。", "TestConnect_1", "ebg-aqap-formplugin");
            logger.error(errMsg, e);
        } catch (SocketTimeoutException e) {
            errMsg = String.format(ResManager.loadKDString("出口ip %1$s 连接银行服务 %2$s %3$s 超时，请检查上述服务及银行服务网络访问权限。", "TestConnect_2",
                    "ebg-aqap-formplugin"), address, ip, port);
            errReason = ResManager.loadKDString("超时，请检查上述服务及银行服务网络访问权限。", "TestConnect_3", "ebg-aqap-formplugin");
            logger.error(errMsg, e);
        } catch (ConnectException e) {
            errMsg = String.format(ResManager.loadKDString("出口ip %1$s 连接银行服务 %2$s %3$s 被拒绝，请检查银行服务地址、端口是否正确及网络访问权限。",
                    "TestConnect_4", "ebg-aqap-formplugin"), address, ip, port);
            errReason = ResManager.loadKDString("连接被拒绝，请检查银行服务地址、端口是否正确及网络访问权限。", "TestConnect_5", "ebg-aqap-formplugin");
            logger.error(errMsg, e);
        } catch (Exception ex) {
            errMsg = String.format(ResManager.loadKDString("出口ip %1$s 连接银行服务 %2$s %3$s 异常，请检查银行服务运行情况。", "TestConnect_6", "ebg-aqap-formplugin"), address, ip, port);
            errReason = ResManager.loadKDString("连接异常，请检查银行服务运行情况。", "TestConnect_7", "ebg-aqap-formplugin");
            logger.error(errMsg, ex);
        } finally {
            try {
                aSocket.close();
            } catch (IOException e) {
                logger.error("", e);
            }
        }
        // Only failures carry the local address and errReason. A success carries just the target
        // IP and port, which the merged message lists as the "成功" entries.
        if (!StringUtils.isEmpty(errMsg)) {
            failResponse.setErrMsg(errMsg);
            failResponse.setErrReason(errReason);
            failResponse.setPort(port + "");
            failResponse.setLocalAddress(address);
            failResponse.setTargetIp(ip);
            return failResponse;
        }
        Response success = Response.success();
        success.setPort(port + "");
        success.setTargetIp(ip);
        return success;
    }




    /**
     *  监控响应中没有异常类即视为成功
     */

    public boolean isMonitorBizSuccess(MonitorResponse response){
        // The null check runs first so that getErrorClass is never called on a missing exception.
        // An exception object with an empty class name still counts as success.
        return response.getException() == null
                ||
                StringUtils.isEmpty(response.getException().getErrorClass());
    }


    /**
     * 发送测试报文，测试连接代理
     */

    public Response tryProxyConnect(String customID, String bankLoginID){
        BizService bizService =SpringContextUtil.getBean(BizService.class);
        MonitorResponse response= bizService.ping(customID,bankLoginID);

        if (isMonitorBizSuccess(response)) {
            return Response.success();
        }else{
            // This is non-null here, because isMonitorBizSuccess returned false only when an
            // exception with a non-empty class name is present.
            String exClassName =response.getException().getErrorClass();
            // Scans the login config for the bank IP ("ip") and exchange port ("exchangePort") to
            // use in the message. If a key appears twice, the later entry wins.
            List<BankLoginConfigKVN> configKVNS = bankLoginConfigService.getBankLoginConfigKVNList(bankLoginID,customID);

            // The proxy config is looked up by customID alone, not by bank login.
            BankLoginProxyConfig proxyConfig = BankLoginProxyConfigRepository.getInstance().findById(customID);
            String pIp =proxyConfig.getProxyHost(); //代理ip
            String pPort =proxyConfig.getProxyPort();  //代理端口
            String bIp= "";  //银行ip
            String bPort= "";  //银行端口

            for (BankLoginConfigKVN configKVN:configKVNS) {
                if ("ip".equalsIgnoreCase(configKVN.getBankConfigID())){
                    bIp = configKVN.getBankConfigValue();
                }else if ("exchangePort".equalsIgnoreCase(configKVN.getBankConfigID())){
                    bPort = configKVN.getBankConfigValue();
                }
            }
            String errMsg;
            Response failResponse =Response.fail();
            // The default state blames the link from this system to the proxy. Only the
            // PingException branch switches to PROXY2BANK_ERROR, meaning the proxy answered but
            // could not reach the bank.
            failResponse.setState(State.COSMIC2PROXY_ERROR);

            // Fully qualified class names are compared without regard to case, so only exact names
            // match. For example, "java.net.ConnectException" matches, but a subclass name falls
            // through to the last branch.
            if (IllegalStateException.class.getName().equalsIgnoreCase(exClassName)
                    || ConnectException.class.getName().equalsIgnoreCase(exClassName)){
                errMsg =String.format(ResManager.loadKDString("网络代理服务端口：%1$s %2$s 连接超时，请检查网络代理端口是否为公网可访问端口。", "TestConnect_8",
                        "ebg-aqap-formplugin"),pIp,pPort);

            }else if (SSLHandshakeException.class.getName().equalsIgnoreCase(exClassName)
                    || IOException.class.getName().equalsIgnoreCase(exClassName)){
                errMsg =ResManager.loadKDString("网络代理证书交互失败，请检查网络代理配置的私钥/公钥证书文件、别名及密码信息是否正确。", "TestConnect_9",
                        "ebg-aqap-formplugin");

            }else if (PingException.class.getName().equalsIgnoreCase(exClassName)){
                failResponse.setState(State.PROXY2BANK_ERROR);
                errMsg =String.format(ResManager.loadKDString("网络代理 %1$s %2$s 连接银行服务 %3$s %4$s 超时，请检查银行服务网络访问权限。", "TestConnect_10",
                        "ebg-aqap-formplugin"),pIp,pPort,bIp,bPort);

            }else if(EBErrorPriKeyCipherException.class.getName().equalsIgnoreCase(exClassName)
                    ||EBErrorPubKeyCipherException.class.getName().equalsIgnoreCase(exClassName)){
                errMsg =ResManager.loadKDString("网络代理证书交互失败，请检查网络代理配置的私钥/公钥证书文件密码是否正确。", "TestConnect_11",
                        "ebg-aqap-formplugin");

            }else if(EBPriKeyAbsentAliasException.class.getName().equalsIgnoreCase(exClassName)
                    ||EBPubKeyAbsentAliasException.class.getName().equalsIgnoreCase(exClassName)){
                errMsg =ResManager.loadKDString("网络代理证书交互失败，证书链不存在配置的别名。", "TestConnect_12",
                        "ebg-aqap-formplugin");

            }else{
                errMsg =ResManager.loadKDString("连接网络代理服务异常，请检查网络代理服务运行情况、地址及端口配置的正确性。", "TestConnect_13",
                        "ebg-aqap-formplugin");
            }
            // Only errMsg is filled in. Port, target IP and errReason stay unset on proxy
            // failures.
            failResponse.setErrMsg(errMsg);
            return failResponse;

        }
    }

    /**
     * Instance templates filled with an IP and a port, for example "%1$s %2$s 失败；". They are
     * loaded once when the shared instance is built.
     */
    String failMsg = ResManager.loadKDString("%1$s %2$s 失败；", "TestConnect_14", "ebg-aqap-formplugin");
    String successMsg = ResManager.loadKDString("%1$s %2$s 成功；", "TestConnect_15", "ebg-aqap-formplugin");

    /**
     * 批量测试宇宙与代理服、银行服务的通信
     * @param portMap 前置程序及签名程序的端口
     * @param ipMap 前置程序的IP
     */
    public Response tryMultiProxyConnect(String customID, String bankLoginID,Map<String, Integer> portMap,
                                         Map<String, String> ipMap){
        BizService bizService =SpringContextUtil.getBean(BizService.class);
        // The proxy ping must run first. Its result decides whether further probing makes sense
        // and whether the bank IP/port pair is listed as failed or successful.
        Response firstResponse = tryProxyConnect(customID, bankLoginID);

        //宇宙到代理不通时直接返回
        if (!firstResponse.isSuccess() && firstResponse.isCosmic2ProxyStopped()){
            return firstResponse;
        }

        // Same config scan as tryProxyConnect, extended to the front-proxy IP/port and the signing
        // port. A value in portMap or ipMap replaces the config value only when the config has
        // that key. For example, config frontProxy_Port=8000 with portMap {frontProxy_Port=9000}
        // gives fpPort "9000", but a portMap key absent from the config is ignored.
        List<BankLoginConfigKVN> configKVNS = bankLoginConfigService.getBankLoginConfigKVNList(bankLoginID,customID);

        BankLoginProxyConfig proxyConfig = BankLoginProxyConfigRepository.getInstance().findById(customID);
        String pIp =proxyConfig.getProxyHost(); //代理ip
        String pPort =proxyConfig.getProxyPort();  //代理端口
        String bIp= "";  //银行ip
        String bPort= "";  //银行端口
        String fpIP = ""; //前置程序的IP
        String fpPort = ""; //前置程序的端口
        String signPort = "";  //签名验签程序的端口
        for (BankLoginConfigKVN configKVN:configKVNS) {
            if ("ip".equalsIgnoreCase(configKVN.getBankConfigID())){
                bIp = configKVN.getBankConfigValue();
            }else if ("exchangePort".equalsIgnoreCase(configKVN.getBankConfigID())){
                bPort = configKVN.getBankConfigValue();
            }else if ("frontProxy_Port".equalsIgnoreCase(configKVN.getBankConfigID())){
                fpPort = configKVN.getBankConfigValue(); // 默认取配置值
                if (portMap.containsKey("frontProxy_Port")){
                    fpPort =portMap.get("frontProxy_Port") +"";
                }
            }else if ("front_proxy_ip".equalsIgnoreCase(configKVN.getBankConfigID())){
                fpIP = configKVN.getBankConfigValue();  //默认取配置值
                if (ipMap.containsKey("front_proxy_ip")){
                    fpIP =ipMap.get("front_proxy_ip");
                }
            }else if ("signPort".equalsIgnoreCase(configKVN.getBankConfigID())){
                signPort = configKVN.getBankConfigValue();
                if (portMap.containsKey("signPort")){
                    signPort =portMap.get("signPort") +"";
                }
            }
        }
        // Returned as-is on a port format error, with no state set. Otherwise its state is set
        // only when a probe fails.
        Response failResponse =Response.fail();
        // resHead collects the header plus successful targets, and res collects failed targets.
        // The final message is resHead followed by res and the reason.
        StringBuilder resHead = new StringBuilder(
                String.format(ResManager.loadKDString("网络代理 %1$s %2$s 连接银行服务", "TestConnect_16", "ebg-aqap-formplugin"), pIp, pPort));
        StringBuilder res = new StringBuilder();  //失败拼装信息

        //代理状态没停，再去看其他状态
        if (!firstResponse.isSuccess()) {
            res.append(String.format(failMsg,bIp,bPort));
        }else{
            resHead.append(String.format(successMsg,bIp,bPort));
        }

        // 配置了前置程序端口时，发送测试报文检查
        MonitorResponse response;
        if (StringUtils.isNotEmpty(fpPort)){

            // Validation runs before parseInt so that a bad value never throws. Returning here
            // drops any results gathered so far.
            if (!checkLegal(fpPort)) { //检查端口号格式
                failResponse.setErrMsg(ResManager.loadKDString("代理程序端口格式有误。", "TestConnect_17", "ebg-aqap-formplugin"));
                return failResponse;
            }

            Integer port = Integer.parseInt(fpPort);
            // The front-proxy probe targets the front-proxy IP, or the bank IP when that is blank.
            String ip = StringUtils.isEmpty(fpIP) ? bIp : fpIP;
            response = bizService.exactPing(customID, bankLoginID, ip, port);
            if (!isMonitorBizSuccess(response)) {
                res.append(String.format(failMsg, ip, port));
            }else{
                resHead.append(String.format(successMsg, ip, port));
            }
        }

        if (StringUtils.isNotEmpty(signPort)){
            if (!checkLegal(signPort)){
                failResponse.setErrMsg(ResManager.loadKDString("签名端口格式有误。", "TestConnect_18", "ebg-aqap-formplugin"));
                return failResponse;
            }
            Integer port =Integer.parseInt(signPort);
            // The signing port is always probed on the bank IP.
            response =bizService.exactPing(customID,bankLoginID,bIp,port);
            if (!isMonitorBizSuccess(response)){
                res.append(String.format(failMsg, bIp, port));
            }else{
                resHead.append(String.format(successMsg, bIp, port));
            }
        }

        // Success only when neither the proxy ping nor either exactPing added a failure.
        if (res.length()==0){
            return Response.success();
        }else{
            // For example, the message reads: header "网络代理 <pIp> <pPort> 连接银行服务", then "<bIp>
            // <bPort> 成功；", then "<ip> 9000 失败；", then "，失败原因是超时…".
            failResponse.setState(State.PROXY2BANK_ERROR);
            res.append("，").append(ResManager.loadKDString("失败原因是超时，请检查银行服务网络访问权限。", "TestConnect_19",
                    "ebg-aqap-formplugin"));
            resHead.append(res);
            failResponse.setErrMsg(StringUtils.norm(resHead.toString()));
            return failResponse;
        }

    }

    /**
     * Empty maps mean only the values stored in the login config are probed.
     */
    public Response tryMultiProxyConnect(String customID, String bankLoginID){
        return tryMultiProxyConnect(customID, bankLoginID,Maps.newHashMapWithExpectedSize(1),
                Maps.newHashMapWithExpectedSize(1));
    }

    /**
     * On the proxy path the ip and port arguments are not used. The proxy config and the login
     * config supply the targets.
     */
    public Response test(String customID, String bankLoginID,String ip,int port){
        return bankLoginConfigService.isProxy(customID, bankLoginID) ?
                tryProxyConnect(customID, bankLoginID) : tryConnect(ip, port);
    }

    /**
     * Proxy logins are handed to tryMultiProxyConnect with the overrides. Direct logins test the
     * main ip/port first, then each extra port in portMap.
     */
    public Response test(String customID, String bankLoginID, String ip, int port,Map<String, Integer> portMap,
                         Map<String, String> ipMap) {
        if (bankLoginConfigService.isProxy(customID, bankLoginID)){
            return tryMultiProxyConnect(customID, bankLoginID,portMap,ipMap);
        }
        Response portResponse = test(customID, bankLoginID, ip, port);
        if (portMap.isEmpty()){
            return portResponse;
        }
        Response spResponse = null, ppResponse = null;

        // The frontProxy_Port key is tested on ipMap's front_proxy_ip, falling back to ip. Every
        // other key is tested on ip and stored in spResponse, so with several such keys only the
        // last result is kept.
        for (Map.Entry<String, Integer> entry:portMap.entrySet()) {
            if ("frontProxy_Port".equalsIgnoreCase(entry.getKey())){
                String fpIp =ipMap.getOrDefault("front_proxy_ip",ip);
                ppResponse =test(customID,bankLoginID,fpIp,entry.getValue());
            }else{
                spResponse = test(customID,bankLoginID,ip,entry.getValue());
            }
        }

        List<Response> responses = Lists.newArrayList(portResponse);

        if (spResponse != null) {
            responses.add(spResponse);
        }
        if (ppResponse != null) {
            responses.add(ppResponse);
        }
        int size = responses.size();

        List<Response> successResponses = responses.stream().filter(Response::isSuccess).collect(Collectors.toList());
        List<Response> failResponses = responses.stream().filter(r -> !r.isSuccess()).collect(Collectors.toList());
        // The combined response succeeds only when every collected response succeeded.
        if (size ==successResponses.size()){
            return Response.success();
        }else{
            // failResponses is non-empty in this branch, so get(0) is defined. The first failure
            // provides the exit IP and the reason. For example, main port 443 succeeds and sign
            // port 9000 times out: "出口ip <local> 连接银行服务<ip> 443成功；<ip> 9000失败；，失败原因是超时…".
            StringBuilder res =new StringBuilder(String.format(ResManager.loadKDString("出口ip %s 连接银行服务", "TestConnect_20",
                    "ebg-aqap-formplugin"),failResponses.get(0).getLocalAddress()));
            successResponses.forEach(r -> res.append(r.getTargetIp()).append(" ").append
                    (r.getPort()).append(ResManager.loadKDString("成功；", "TestConnect_21", "ebg-aqap-formplugin")));
            failResponses.forEach(r -> res.append(r.getTargetIp()).append(" ")
                    .append(r.getPort()).append(ResManager.loadKDString("失败；", "TestConnect_22", "ebg-aqap-formplugin")));
            res.append("，").append(ResManager.loadKDString("失败原因是", "TestConnect_23", "ebg-aqap-formplugin"))
                    .append(failResponses.get(0).getErrReason());
            // The merged failure carries only the message. No state, port or target IP is set on
            // it.
            Response failRes =Response.fail();
            failRes.setErrMsg(StringUtils.norm(res.toString()));
            return failRes;
        }
    }

    /**
     * Accepts whole numbers from 0 to 65535 inclusive: "80" gives true, "70000" gives false, and
     * "abc" or null give false, because parseInt throws NumberFormatException for them.
     */
    public boolean checkLegal(String port){
        try {
            int v =Integer.parseInt(port);
            return v >=0 && v<=65535;
        }catch (NumberFormatException e){
            return false;
        }
    }



}
