// Stand-in for the host platform's view of an open form, as its plug-ins use it: controls, model,
// page cache, show parameter, and what the form shows (messages, opened forms, visibility,
// downloads, data returned to the opener).
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    /** The entity the form shows. */
    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    /** The control of the key, or null when the form has none. */
    <T extends Control> T getControl(String key);

    /** Makes the controls (and their children) findable by key. */
    void createControlIndex(List<Control> controls);

    void setVisible(Boolean visible, String... keys);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showForm(FormShowParameter parameter);

    /** Runs the operation with the form's plug-ins told before and after. */
    void invokeOperation(String operateKey);

    void returnDataToParent(Object data);

    void close();

    void download(String url);

    /** Shows the current model value of the field (or entry) again. */
    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);
}
