/*
 * Fills a code-editor control with a stored route trace when the form opens. The custom show
 * parameters "id" and "entityName" pick the record. For the mock pay-query entity the
 * route_rec_tag field is read, for aqap_bd_paymentinfo the package_key field, and for any other
 * entity name the text stays empty. Every "->" is removed before the text is shown.
 */
package kd.ebg.aqap.formplugin.plugin.log;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.formplugin.plugin.mock.pay.QueryMockPayPlugin;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PayRouteLogPlugin extends AbstractFormPlugin {

    public static String ENTITY_NAME = "aqap_pay_route_log";

    @Override
    public void beforeBindData(EventObject e) {
        // Runs before the view binds its data, so the editor text is in place when the form is
        // first drawn.
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (formShowParameter != null) {
            Map<String, Object> paramMap = formShowParameter.getCustomParams();
            if (paramMap != null) {
                String id = (String) paramMap.get("id");
                String entityName = (String) paramMap.get("entityName");
                // Both parameters must be non-empty. The id must be numeric text, because
                // Long.parseLong throws NumberFormatException otherwise.
                if (StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(entityName)) {
                    QFilter qFilter = QFilter.of("id = ?", Long.parseLong(id));
                    // Starts as an empty string, so an entity name that matches neither branch, or
                    // a missing record, shows a blank editor.
                    String routeLog = "";
                    if (QueryMockPayPlugin.ENTITY_NAME.equalsIgnoreCase(entityName)) { // 模拟转账查询接口
                        // Only the two listed fields are loaded. route_rec is fetched but only
                        // route_rec_tag is displayed.
                        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(entityName, "route_rec,route_rec_tag", qFilter.toArray());
                        if (dynamicObject != null) {
                            routeLog = dynamicObject.getString("route_rec_tag");
                        }
                    } else if ("aqap_bd_paymentinfo".equalsIgnoreCase(entityName)) { // 支付付款单
                        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(entityName, "package_key", qFilter.toArray());
                        if (dynamicObject != null) {
                            routeLog = dynamicObject.getString("package_key");
                        }
                    }
                    // replaceAll takes a regex, but "->" has no special characters, so every
                    // literal arrow is removed; for example "A->B->C" becomes "ABC".
                    routeLog = routeLog.replaceAll("->", "");
                    CodeEdit codeEdit = this.getView().getControl("codeeditap");
                    codeEdit.setText(routeLog);
                }
            }
        }
    }
}
