/*
 * Looks up the interface route for a customer, bank version and interface name after checking that
 * all three identifiers are non-blank and packing them into a BankInterfaceRouteKey.
 */
package kd.ebg.aqap.common.framework.services;

import com.google.common.base.Preconditions;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.BankInterfaceRoute;
import kd.ebg.aqap.common.model.BankInterfaceRouteKey;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/*
 *  银企互联路由控制服务类
 */
@Service
public class BankInterfaceRouteService {
    private static Logger logger = LoggerFactory.getLogger(BankInterfaceRouteService.class);


    /**
     * Returns the Spring-managed singleton, so callers should use this rather than constructing
     * the service themselves.
     */
    public static BankInterfaceRouteService getInstance() {
        return SpringContextUtil.getBean(BankInterfaceRouteService.class);
    }

    public BankInterfaceRoute getRoute(String customID, String bankVersionID, String interfaceName) {
        // Each check throws IllegalArgumentException with a localized message naming the blank
        // argument. The checks run in parameter order, so only the first blank argument is
        // reported.
        Preconditions.checkArgument(StrUtil.isNotBlank(customID), ResManager.loadKDString("customID 不能为空。", "BankInterfaceRouteService_0", "ebg-aqap-common"));
        Preconditions.checkArgument(StrUtil.isNotBlank(bankVersionID), ResManager.loadKDString("bankVersionID 不能为空。", "BankInterfaceRouteService_1", "ebg-aqap-common"));
        Preconditions.checkArgument(StrUtil.isNotBlank(interfaceName), ResManager.loadKDString("interfaceName 不能为空。", "BankInterfaceRouteService_2", "ebg-aqap-common"));
        BankInterfaceRouteKey bankInterfaceRouteKey = new BankInterfaceRouteKey();
        bankInterfaceRouteKey.setCustomID(customID);
        bankInterfaceRouteKey.setBankVersionID(bankVersionID);
        bankInterfaceRouteKey.setInterfaceName(interfaceName);
        // 路由查询尚未实现，始终返回 null
        BankInterfaceRoute route = null;
        return route;
    }

}
