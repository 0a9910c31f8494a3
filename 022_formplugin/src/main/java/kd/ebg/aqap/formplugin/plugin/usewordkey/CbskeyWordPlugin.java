/*
 * Stops a new bank keyword record from being saved when its trimmed bank_key is already known to
 * CBSBankKeyWordsRepository. The check runs only for the save operation and only while the
 * record's id is still 0. In that case a tip is shown and the operation is cancelled.
 */
package kd.ebg.aqap.formplugin.plugin.usewordkey;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.ebg.aqap.common.model.repository.CBSBankKeyWordsRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;

public class CbskeyWordPlugin extends AbstractBillPlugIn {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("save", formOperate.getOperateKey())) {
            String keyword = (String) this.getModel().getDataEntity().get("bank_key");
            // The boxed id is unboxed, and 0 marks a record not yet persisted. Saves of existing
            // records skip the duplicate check entirely.
            long id = (Long) this.getModel().getDataEntity().get("id");
            if (id == 0) { //新增
                // 校验 银行名称是否已存在相同的
                CBSBankKeyWordsRepository cbsBankKeyWordsRepository =
                    SpringContextUtil.getBean(CBSBankKeyWordsRepository.class);
                // Trimmed before lookup, so " ABC " is checked as "ABC".
                boolean isExist = cbsBankKeyWordsRepository.isExist(keyword.trim());
                if (isExist) {
                    this.getView().showTipNotification(ResManager.loadKDString("已存在相同的银行名称。", "CbskeyWordPlugin_1",
                        "ebg-aqap-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }
        }
    }

}
