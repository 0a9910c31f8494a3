/*
 * Shows and downloads one bank file identified by the file_primary_key custom parameter, which
 * arrives as a string. When new data is created, the key is cached in the page cache and the
 * file's content is loaded into file_content, or the field is blanked when there is no key or no
 * record. The download operation reloads the record on each use; if the file has since been
 * deleted, it reports an error and cancels.
 */
package kd.ebg.aqap.formplugin.plugin.bank;

import java.util.EventObject;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.ebg.aqap.common.model.BankFile;
import kd.ebg.aqap.common.model.repository.BankFileRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;

/**
* @description 显示银行返回文件的单据插件
 */
public class ShowBankFilePlugin extends AbstractFormPlugin {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        // Defaults to an empty string when the form has no custom params, and an empty key makes
        // the download do nothing.
        String file_primary_key = "";
        if(params != null) {
            file_primary_key = (String)params.get("file_primary_key");
        }
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("download_file", formOperate.getOperateKey())) {
            if (StringUtils.isNotEmpty(file_primary_key)) {
                BankFileRepository bankFileRepository = SpringContextUtil.getBean(BankFileRepository.class);
                BankFile bankFile = bankFileRepository.findById(Long.parseLong(file_primary_key));
                // A null record means the file was removed after this form was opened.
                if(bankFile == null){
                    getView().showErrorNotification(ResManager.loadKDString("文件已经被删除无法下载，请检查。",
                            "ShowBankFilePlugin_1",
                            "ebg-aqap-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                TempFileCache tfc = CacheFactory.getCommonCacheFactory().getTempFileCache();
                // As in the list plugin, the text is encoded with the JVM default charset and 120
                // is passed as the temporary entry's lifetime.
                String url = tfc.saveAsUrl(bankFile.getFileName(), bankFile.getFileContent().getBytes(), 120);
                this.getView().download(url);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        Map<String,Object> params = getView().getFormShowParameter().getCustomParams();
        String file_primary_key = "";
        if(params != null) {
            file_primary_key = (String)params.get("file_primary_key");
            if(file_primary_key != null){
                // The key is cached under eb_file_primary_key only when the parameter is present.
                this.getPageCache().put("eb_file_primary_key",file_primary_key);
            }
        }
        BankFile bankFile = getBankFile(file_primary_key);
        if(bankFile != null){
            this.getModel().setValue("file_content",bankFile.getFileContent());
        }else{
            // Writes an empty string rather than leaving the field as it was when there is no key
            // or no stored file.
            this.getModel().setValue("file_content","");
        }
    }

    /**
     * Returns null for a null or empty key; otherwise the key text is parsed with Long.parseLong,
     * so "123" looks up id 123.
     */
    private BankFile getBankFile(String primaryKey){
        if(StringUtils.isEmpty(primaryKey)){
            return null;
        }
        BankFileRepository bankFileRepository = SpringContextUtil.getBean(BankFileRepository.class);
        BankFile bankFile =bankFileRepository.findById(Long.parseLong(primaryKey));
        return bankFile;
    }
}
