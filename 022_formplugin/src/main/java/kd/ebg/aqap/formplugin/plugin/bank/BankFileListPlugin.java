/*
 * Handles three custom list operations in beforeDoOperation, after the base list plugin has had
 * its turn. show_content opens the aqap_show_bank_file form in a new main tab and passes the
 * selected row's primary key as a string custom parameter. download_file loads one BankFile
 * through the Spring-managed BankFileRepository, saves its text content as a temporary file URL
 * and starts a download. delete_file removes every selected file and writes one operation-log
 * entry per file. show_content and delete_file are always cancelled after handling; download_file
 * is cancelled only when more than one row is selected.
 */
package kd.ebg.aqap.formplugin.plugin.bank;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.ebg.aqap.common.model.BankFile;
import kd.ebg.aqap.common.model.repository.BankFileRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.utils.log.OperationLogUtil;

/**
 * 银行返回文件列表插件
 *
 */
public class BankFileListPlugin extends EbcAddBankListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Stops here if the base plugin already cancelled the operation, so none of the handlers
        // below run for an operation it rejected.
        if (args.isCancel()) {
            return;
        }

        Map<String, Object> params = new HashMap<>(16);
        ListSelectedRowCollection rowCollections = args.getListSelectedData();
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("show_content", formOperate.getOperateKey())) {
            ListSelectedRow listSelectedRow = rowCollections.get(0);
            // The Long key is sent as text, for example 123 becomes "123", under the same
            // file_primary_key name that ShowBankFilePlugin reads and parses with Long.parseLong.
            Long primaryKeyValue = (Long) listSelectedRow.getPrimaryKeyValue();
            params.put("file_primary_key", String.valueOf(primaryKeyValue));

            // Cancelling keeps the platform's default handling from running, because this
            // operation is carried out by opening the form below.
            args.setCancel(true);
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("aqap_show_bank_file");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParams(params);
            this.getView().showForm(showParameter);
        } else if (StringUtils.equals("download_file", formOperate.getOperateKey())) {

            // Selecting two or more rows shows the error and cancels the operation; a single row
            // falls through to the download.
            if (rowCollections.size() > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("仅支持下载单个文件，请重新选择。",
                        "BankFileListPlugin_1",
                        "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            ListSelectedRow listSelectedRow = rowCollections.get(0);
            Long primaryKeyValue = (Long) listSelectedRow.getPrimaryKeyValue();

            BankFileRepository bankFileRepository = SpringContextUtil.getBean(BankFileRepository.class);
            if (primaryKeyValue != null) {
                BankFile bankFile = bankFileRepository.findById(primaryKeyValue);
                TempFileCache tfc = CacheFactory.getCommonCacheFactory().getTempFileCache();
                // String.getBytes() with no charset encodes using the JVM default charset; 120 is
                // passed as the lifetime argument of the temporary cache entry.
                String url = tfc.saveAsUrl(bankFile.getFileName(), bankFile.getFileContent().getBytes(), 120);
                this.getView().download(url);
                this.getView().invokeOperation("refresh");
            }
        } else if (StringUtils.equals("delete_file", formOperate.getOperateKey())) {

            BankFileRepository bankFileRepository = SpringContextUtil.getBean(BankFileRepository.class);

            for (ListSelectedRow listSelectedRow : rowCollections) {
                Long primaryKeyValue = (Long) listSelectedRow.getPrimaryKeyValue();
                BankFile bankFile = bankFileRepository.findById(primaryKeyValue);
                // The log text is built before deleteById because it needs the file name from the
                // record that is about to be removed.
                StringBuilder sb = new StringBuilder();
                sb.append(String.format(ResManager.loadKDString("用户:%1$s删除了银行文件:%2$s。",
                        "BankFileListPlugin_2",
                        "ebg-aqap-formplugin", new Object[0]),
                        RequestContext.get().getUserName(), bankFile.getFileName()));
                bankFileRepository.deleteById(primaryKeyValue);
                // Logs once per file, only after that file has been deleted.
                operateLog(sb.toString());
            }
            // Cancels once after the whole loop, so the default delete does not run; the success
            // notice and list refresh then cover the whole batch.
            args.setCancel(true);
            getView().showSuccessNotification(ResManager.loadKDString("删除成功。",
                    "BankFileListPlugin_3",
                    "ebg-aqap-formplugin", new Object[0]));
            getView().invokeOperation("refresh");
        }
    }

    /**
     * Records the message under app "aqap" with the list's entity id and the localized "delete"
     * operation name.
     */
    private void operateLog(String message) {
        OperationLogUtil.recordInvoke(message, "aqap", this.getView().getEntityId(), ResManager.loadKDString("删除",
                "BankFileListPlugin_0", "ebg-aqap-formplugin", new Object[0]));
    }
}
