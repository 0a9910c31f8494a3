/*
 * Before a list operation runs, a refresh operation (its key matched ignoring case) first asks the
 * node service from the Spring context for its invalid nodes, and every other operation passes
 * through untouched.
 */
package kd.ebg.aqap.formplugin.plugin.instance;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.ebg.aqap.common.framework.services.EBGNodeService;
import kd.ebg.aqap.common.utils.SpringContextUtil;

public class InstanceRegListPlugin extends AbstractListPlugin {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        if ("refresh".equalsIgnoreCase(formOperate.getOperateKey())) {
            EBGNodeService nodeService = SpringContextUtil.getBean(EBGNodeService.class);
            nodeService.getInValidNodes();
        }
    }
}
