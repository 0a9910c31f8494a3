/*
 * Serves "ping" monitoring requests. bizType and subType come from the request body and fall back
 * to the header when blank. A "connectTest" subtype gets a fixed success message directly. Any
 * other subtype first prepares the EBContext with the bank version, the login, and a proxy
 * configuration if none is set, then hands the request to MonitorImpl. A bizType other than "ping"
 * returns an empty response.
 */
package kd.ebg.aqap.business.monitor;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.monitor.communication.MonitorImpl;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorRequest;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorResponse;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorResponseBody;
import kd.ebg.aqap.common.model.BankLoginBean;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.model.proxy.BankLoginProxyConfig;
import kd.ebg.egf.common.repository.bank.config.BankLoginProxyConfigRepository;
import kd.ebg.egf.common.utils.string.StringUtils;

public class MonitorMethod
        implements EBServiceMethod<MonitorRequest, MonitorResponse> {

    @Override
    public MonitorResponse executeClientRequest(MonitorRequest request, EBContext context) {
        MonitorResponse response = new MonitorResponse();
        String bizType = request.getBody().getBizType();
        String subType = request.getBody().getSubType();
        if (StringUtils.isEmpty(bizType))
            bizType = request.getHeader().getBizType();
        if (StringUtils.isEmpty(subType))
            subType = request.getHeader().getSubBizType();
        if (bizType.equalsIgnoreCase("ping")) {
            if (subType.equalsIgnoreCase("connectTest")) {
                MonitorResponseBody body = new MonitorResponseBody();
                body.setData(ResManager.loadKDString("测试连接成功", "MonitorMethod_0", "ebg-aqap-business"));
                response.setBody(body);
            } else {
                if (subType.equalsIgnoreCase("ping")) {
                    // Only the "ping" subtype resets the context parameters before the bank login
                    // from the data is applied.
                    EBContext.initParameter();
                }

                // The body data is a JSON array of bank logins, and only the first entry sets the
                // bank version and login. An empty array leaves the context unchanged.
                List<BankLoginBean> bankLoginList = JSONObject.parseArray(request.getBody().getData(), BankLoginBean.class);
                if (bankLoginList.size() > 0) {
                    BankLoginBean login = bankLoginList.get(0);
                    EBContext.initParameter(login.getBankVersionId(), login.getBankLoginId());
                }

                // An existing proxy type is kept. Otherwise type 2 is set, and the proxy
                // configuration is looked up by the customer ID of the context passed in.
                if (EBContext.getContext().getProxyType() == null) {
                    EBContext.getContext().setProxyType(2);
                    BankLoginProxyConfig proxyConfig = BankLoginProxyConfigRepository.getInstance()
                            .findById(context.getCustomID());

                    EBContext.getContext().setProxyConfig(proxyConfig);
                }
                MonitorImpl monitor = new MonitorImpl();
                // The resolved subtype is passed on, so a subtype that arrived only in the header
                // still reaches MonitorImpl.
                response = monitor.doBiz(request, subType);
            }
        }
        return response;
    }


    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "ping";
    }
}
