/*
 * Drives the bank front-end login list. setFilter limits rows to enabled records of the current
 * tenant or of the JDY, YKJ and PRO custom_id prefixes, optionally narrows them by a bankVersionId
 * page parameter, and toggles the baritemap1 toolbar item for one fixed bank version id.
 * beforeDoOperation branches on the operation key: it blocks new records until a bank is chosen,
 * logically deletes logins together with their config, relations and certificates in one new
 * transaction, tests connectivity through TestConnect, and opens related list pages in new tabs.
 * The page-cache flag isFromPage, set during setFilter, stops the bank-version filter from being
 * added again on later filter passes.
 */
package kd.ebg.aqap.formplugin.plugin.banklogin;

import com.google.common.collect.Maps;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.repository.CertRepository;
import kd.ebg.aqap.common.model.testnet.Response;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;
import kd.ebg.aqap.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.aqap.formplugin.repository.EbcBankLoginRepository;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.aqap.formplugin.util.net.TestConnect;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.repository.bank.login.BankLoginConfigRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRelRepository;

public class BankLoginListPlugin extends EbcAddBankListPlugin implements BeforeF7SelectListener {

    /**
     * Entity used to build a blank config object when a login has an IP but no exchangePort record
     * during the connection test.
     */
    private static final String ENTITY_KEY = "aqap_bank_login_config";
    /**
     * Repositories are fetched from the Spring context once per plugin instance and are used by
     * the delete and connection-test branches.
     */
    private EbcBankAcntRepository ebcBankAcntRepository = SpringContextUtil.getBean(EbcBankAcntRepository.class);
    private EbcBankLoginRepository ebcBankLoginRepository = SpringContextUtil.getBean(EbcBankLoginRepository.class);
    private BankLoginConfigRepository bankLoginConfigRepository = SpringContextUtil.getBean(BankLoginConfigRepository.class);
    private BankLoginRelRepository bankLoginRelRepository = SpringContextUtil.getBean(BankLoginRelRepository.class);
    private CertRepository certRepository = SpringContextUtil.getBean(CertRepository.class);


    /**
     * Required by BeforeF7SelectListener; no F7 selection is changed here.
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        boolean flag = false;

        // 从银行列表跳转增加，另外如果跳转进来修改，也不能过滤掉
        String isFromBankList = this.getView().getPageCache().get("isFromPage");
        // The bank-version filter applies only on the first pass, when page parameters exist, no
        // filter has been added yet and the cache flag is unset; e.g. opened with bankVersionId
        // 42, the first call adds group = 42 and sets the flag, and later refreshes skip this
        // block.
        if (!CollectionUtils.isEmpty(paramMap) && e.getQFilters().size() == 0 && !Objects.equals(isFromBankList, "isFromBankList")) {
            // The parameter is read as a Long; if the key is absent the list is not filtered by
            // group.
            Long bankVersionId = (Long) paramMap.get("bankVersionId");
            if (bankVersionId != null) {
                e.getQFilters().add(new QFilter("group", "=", bankVersionId));
                this.getView().getPageCache().put("isFromPage", "isFromBankList");
                // Setting flag means the tree focus below is not consulted for toolbar visibility.
                flag = true;
                // baritemap1 is shown only for this one bank version id and hidden for any other.
                if (bankVersionId.longValue() == 1715068818406500000L) {
                    this.getView().setVisible(true, "baritemap1");
                } else {
                    this.getView().setVisible(false, "baritemap1");
                }
            }

        }
        // Logically deleted logins have enable set to 0 by the delete branch, so this filter hides
        // them.
        e.getQFilters().add(new QFilter("enable", "=", "1"));
        QFilter isYxc = new QFilter("custom_id", "like", "JDY%");
        QFilter isJdy = new QFilter("custom_id", "like", "YKJ%");
        QFilter isKis = new QFilter("custom_id", "like", "PRO%");
        // A row passes if its custom_id equals the current tenant id or starts with JDY, YKJ or
        // PRO.
        e.getQFilters().add(new QFilter("custom_id", "=", RequestContext.get().getTenantId()).or(isYxc).or(isJdy).or(isKis));

        // Without a bank-version parameter, visibility follows the focused tree node: its id is
        // compared as a string with the same fixed id, and having no focus hides the item.
        if (!flag) {
            TreeView treeView = this.getView().getControl("treeview");
            if (treeView != null) {
                Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
                if (focusNode == null) {
                    this.getView().setVisible(false, "baritemap1");
                } else {
                    String text = (String) focusNode.get("id");
                    if ("1715068818406500000".equals(text)) {
                        this.getView().setVisible(true, "baritemap1");
                    } else {
                        this.getView().setVisible(false, "baritemap1");
                    }
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The parent's checks run first, and a cancel from them ends handling here; in each branch
        // below, setCancel(true) stops the platform from running the operation.
        if (args.isCancel()) {
            return;
        }
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("new", formOperate.getOperateKey())) {
            TreeView treeView = this.getView().getControl("treeview");
            // With no focused node, the select-bank tip is shown as for the root node.
            Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
            String text = focusNode == null ? null : (String) focusNode.get("text");
            // The root node is recognised by its localized text, compared ignoring case.
            if (focusNode == null || ResManager.loadKDString("全部", "BankLoginListPlugin_0", "ebg-aqap-formplugin", new Object[0]).equalsIgnoreCase(text)) {
                this.getView().showTipNotification(MultiLang.getSelectBankTip());
                args.setCancel(true);
                return;
            }
        } else if (StringUtils.equals("logic_delete", formOperate.getOperateKey())) {
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();

            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                // Each selected row is handled on its own; a return inside the lambda ends only
                // that row, so later rows are still checked and deleted.
                listSelectedRowCollection.forEach(selectedRow -> {
                    String bankLogin = selectedRow.getNumber();
                    // A login still referenced by any bank account is refused.
                    if (ebcBankAcntRepository.exitsAcntByBankLogin(bankLogin)) {
                        this.getView().showTipNotification(MultiLang.getDeleteBankAcntTip(bankLogin));
                        args.setCancel(true);
                        return;
                    }
                    DynamicObject bankLoginRel = bankLoginRelRepository.findByMasterNumber(bankLogin);

                    // A login that is the master of an exclusive login relation is refused; the
                    // tip names the exclusive number and asks the user to unlink it on that
                    // login's page first.
                    if (bankLoginRel != null) {
                        String exclusive_number = bankLoginRel.getString("exclusive_number");
                        this.getView().showTipNotification(String.format(ResManager.loadKDString("删除前置机%s。", "BankLoginListPlugin_9",
                                "ebg-aqap-formplugin", new Object[0]), bankLogin) +
                                String.format(ResManager.loadKDString("失败，当前前置机被专属前置机%s。", "BankLoginListPlugin_10",
                                        "ebg-aqap-formplugin", new Object[0]), exclusive_number) +
                                String.format(ResManager.loadKDString("所关联，请先到%s的前置机配置页【所属主前置机编号】选择其他主前置机，取消关联关系。", "BankLoginListPlugin_11",
                                        "ebg-aqap-formplugin", new Object[0]), exclusive_number));
                        args.setCancel(true);
                        return;
                    }
                    DynamicObject dynamicObject = ebcBankLoginRepository.getBankLoginByBankLoginID(bankLogin);
                    // Deletion is logical: enable is switched from 1 to 0. A missing or already
                    // disabled record falls through to the error below.
                    if (dynamicObject != null && "1".equalsIgnoreCase(dynamicObject.getString("enable"))) {
                        dynamicObject.set("enable", "0");
                        // The save and the three cleanups run in one new transaction; any failure
                        // marks it for rollback so none of them persist, and the cause is rethrown
                        // as a service exception.
                        TXHandle txHandle = TX.requiresNew();
                        try {
                            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
                            bankLoginConfigRepository.deleteByBankLoginIDAndCustomID(bankLogin,
                                    RequestContext.get().getTenantId());
                            bankLoginRelRepository.deleteByExclusiveNumber(bankLogin);
                            certRepository.delete(bankLogin, RequestContext.get().getTenantId());
                        } catch (Exception ex) {
                            txHandle.markRollback();
                            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("前置机删除出现异常", "BankLoginListPlugin_15",
                                    "ebg-aqap-formplugin", new Object[0]), ex);
                        } finally {
                            try {
                                // Closing the handle ends the transaction whether or not rollback
                                // was marked; an exception from close is discarded so it cannot
                                // hide the outcome.
                                txHandle.close();
                            } catch (Throwable ignored) {
                            }
                        }
                        return;
                    }
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("删除前置机%s失败，当前数据不存在。", "BankLoginListPlugin_12",
                            "ebg-aqap-formplugin", new Object[0]), bankLogin));
                    args.setCancel(true);
                });
                // The refresh runs after all rows so the list reflects the disabled logins, even
                // when some rows were refused.
                this.getView().invokeOperation("refresh");
            }
        } else if (StringUtils.equals("test_telnet", formOperate.getOperateKey())) {
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                String customID = RequestContext.get().getTenantId();
                listSelectedRowCollection.forEach(selectedRow -> {
                    String bankLogin = selectedRow.getNumber();
                    // Five settings are read for this login and tenant: bank IP, exchange port,
                    // proxy port, proxy IP and sign port; any of them may be absent.
                    DynamicObject ip = bankLoginConfigRepository.findByBankLoginIDAndCustomIDAndBankConfigID(bankLogin, customID, "ip");
                    DynamicObject port = bankLoginConfigRepository.findByBankLoginIDAndCustomIDAndBankConfigID(bankLogin, customID, "exchangePort");
                    DynamicObject fpPort = bankLoginConfigRepository.findByBankLoginIDAndCustomIDAndBankConfigID(bankLogin, customID, "frontProxy_Port");
                    DynamicObject fpIP = bankLoginConfigRepository.findByBankLoginIDAndCustomIDAndBankConfigID(bankLogin, customID, "front_proxy_ip");
                    DynamicObject signPort = bankLoginConfigRepository.findByBankLoginIDAndCustomIDAndBankConfigID(bankLogin, customID, "signPort");
                    //模拟前置机一直测试成功。
                    if (bankLogin.contains("EBG_SIM")) {
                        this.getView().showSuccessNotification(String.format(ResManager.loadKDString("%s测试连接成功。",
                                "BankLoginListPlugin_14", "ebg-aqap-formplugin", new Object[0]), bankLogin));
                        return;
                    }
                    // A test needs a non-empty IP value; without one, the tip after this block
                    // reports the missing IP.
                    if (ip != null && !StringUtil.isNullOrEmpty(ip.getString("bank_config_value"))) {
                        try {
                            // With no exchange port configured, the IP value is parsed as a URL:
                            // its host becomes the IP and its port becomes the port. These changes
                            // stay in memory; nothing in this branch saves them.
                            if (port == null || StringUtil.isNullOrEmpty(port.getString("bank_config_value"))) {
                                URL url = new URL(ip.getString("bank_config_value"));
                                int p = url.getPort();
                                // A URL without an explicit port yields -1, so the scheme's
                                // default is used, e.g. 443 for https.
                                if (p == -1) {
                                    p = url.getDefaultPort();
                                }
                                if (port == null) {
                                    // The blank object only carries the derived port into the test
                                    // call.
                                    port = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY);
                                }
                                port.set("bank_config_value", String.valueOf(p));
                                ip.set("bank_config_value", url.getHost());
                            }

                            //取出代理程序端口
                            HashMap<String, Integer> portMap = new HashMap<>(4);
                            HashMap<String, String> ipMap = new HashMap<>(2);
                            if (fpPort != null) {
                                String value = fpPort.getString("bank_config_value");
                                if (!checkLegal(value)) {
                                    String errMsg = ResManager.loadKDString("代理程序端口格式有误。", "", "ebg-aqap-formplugin", new Object[0]);
                                    this.getView().showErrorNotification(errMsg);
                                    return;
                                }
                                portMap.put("frontProxy_Port", Integer.parseInt(value));
                                // The proxy IP is passed only when a proxy port is configured.
                                if (fpIP != null) {
                                    ipMap.put("front_proxy_ip", fpIP.getString("bank_config_value"));
                                }
                            }

                            if (signPort != null) {
                                String value = signPort.getString("bank_config_value");
                                if (!checkLegal(value)) {
                                    String errMsg = ResManager.loadKDString("签名端口格式有误。", "", "ebg-aqap-formplugin", new Object[0]);
                                    this.getView().showErrorNotification(errMsg);
                                    return;
                                }
                                portMap.put("signPort", Integer.parseInt(value));
                            }

                            // TestConnect receives the tenant, login, resolved host, integer port
                            // and the optional maps; the Response decides whether success or its
                            // error message is shown.
                            TestConnect testConnect = TestConnect.getInstance();
                            Response response = testConnect.test(customID, bankLogin,
                                    ip.getString("bank_config_value"), port.getInt("bank_config_value"),
                                    portMap, ipMap);
                            if (response.isSuccess()) {
                                this.getView().showSuccessNotification(String.format(ResManager.loadKDString("%s测试连接成功。",
                                        "BankLoginListPlugin_14", "ebg-aqap-formplugin", new Object[0]), bankLogin));
                            } else {
                                String errMsg = response.getErrMsg();
                                this.getView().showErrorNotification(errMsg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            this.getView().showTipNotification(MultiLang.getCheckLinkErrorTip(bankLogin));
                        }
                        // Skips the missing-IP tip once a test has been attempted.
                        return;
                    }
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("测试连接失败，%s未配置IP。",
                            "BankLoginListPlugin_13", "ebg-aqap-formplugin", new Object[0]), bankLogin));
                });
            }
        } else if (StringUtils.equals("open_same_banktab", formOperate.getOperateKey())) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Map<String, Object> paramMap = formShowParameter.getCustomParams();
            TreeView treeView = this.getView().getControl("treeview");
            Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
            String text = focusNode == null ? null : (String) focusNode.get("text");
            String bankVersionIdString;
            // On the root node or with no focused node the bank version must come from the page
            // parameters; otherwise the focused node id is used.
            if (focusNode == null || ResManager.loadKDString("全部", "BankLoginListPlugin_0", "ebg-aqap-formplugin", new Object[0]).equals(text)) {
                // Without a focused bank the page must have been opened with a bankVersionId, or
                // the user is asked to select a bank.
                if (CollectionUtils.isEmpty(paramMap) || !paramMap.containsKey("bankVersionId")) {
                    this.getView().showTipNotification(MultiLang.getSelectBankTip());
                    args.setCancel(true);
                    return;
                }
                Long bankVersionId = (Long) paramMap.get("bankVersionId");
                bankVersionIdString = bankVersionId.toString();
            } else {
                bankVersionIdString = (String) focusNode.get("id");
            }

            // The version id is passed as a string under bankVersionId to the same-word list page.
            Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(16);
            customParams.put("bankVersionId", bankVersionIdString);
            showListPage("aqap_bank_same_word_bill", customParams);
        } else if (StringUtils.equals("open_cbs_banktab", formOperate.getOperateKey())) {
            TreeView treeView = this.getView().getControl("treeview");
            Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
            String text = focusNode == null ? null : (String) focusNode.get("text");
            if (focusNode == null || ResManager.loadKDString("全部", "BankLoginListPlugin_0", "ebg-aqap-formplugin", new Object[0]).equals(text)) {
                this.getView().showTipNotification(MultiLang.getSelectBankTip());
                args.setCancel(true);
                return;
            } else {
                String id = (String) focusNode.get("id");
                // The CBS word list opens only for the same fixed bank version id that shows
                // baritemap1; any other bank gets a CBS tip and the operation is cancelled.
                if (!"1715068818406500000".equals(id)) {
                    this.getView().showTipNotification(MultiLang.getCBSBankTip());
                    args.setCancel(true);
                    return;
                }
                // The CBS list is opened in a new main tab without any custom parameters.
                ListShowParameter parameter = new ListShowParameter();
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                parameter.setBillFormId("aqap_bank_cbs_word_bill");
                this.getView().showForm(parameter);
            }
        }

    }

    /**
     * Opens formId as a form in a new main tab, attaching customParams only when they are
     * non-empty; used by the open_same_banktab branch.
     */
    public void showListPage(String formId, Map<String, Object> customParams) {
        FormShowParameter showParameter = new FormShowParameter();
        // 指定要打开的元数据实体标识
        showParameter.setFormId(formId);
        if (!CollectionUtils.isEmpty(customParams)) {
            showParameter.setCustomParams(customParams);
        }
        // 指定打开方式为主界面新标签页
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 打开表单
        this.getView().showForm(showParameter);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
    }

    /**
     * Accepts decimal text in the range 0 to 65535; e.g. 8080 passes, while 70000, "abc" and null
     * fail, because parseInt throws NumberFormatException for the last two.
     */
    public boolean checkLegal(String port) {
        try {
            int v = Integer.parseInt(port);
            return v >= 0 && v <= 65535;
        } catch (NumberFormatException e) {
            return false;
        }
    }

}
