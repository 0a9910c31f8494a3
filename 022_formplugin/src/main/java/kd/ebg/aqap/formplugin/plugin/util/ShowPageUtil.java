package kd.ebg.aqap.formplugin.plugin.util;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

/**
 * Opens list pages in a new main tab.
 */
public class ShowPageUtil {

    public static void showListPage(String billFormId, IFormView view) {
        showListPage(billFormId, null, null, view);
    }

    public static void showListPage(String billFormId, Map<String, Object> customParams, IFormView view) {
        showListPage(billFormId, null, customParams, view);
    }

    /**
     * formId names the list page's layout (e.g. a tree list); null keeps the plain list.
     */
    public static void showListPage(String billFormId, String formId, Map<String, Object> customParams, IFormView view) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(billFormId);
        // Without a formId the parameter keeps its own default list layout.
        if (formId != null) {
            showParameter.setFormId(formId);
        }
        // Null or empty parameters are not set, leaving the parameter's own.
        if (customParams != null && !customParams.isEmpty()) {
            showParameter.setCustomParams(customParams);
        }
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(showParameter);
    }
}
