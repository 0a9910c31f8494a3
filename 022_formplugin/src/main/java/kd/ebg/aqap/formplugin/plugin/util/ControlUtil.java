package kd.ebg.aqap.formplugin.plugin.util;

import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.TextProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.ebg.aqap.business.other.info.PropertyConfigItemInfo;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.formplugin.util.ConfigProperty;
import kd.ebg.aqap.formplugin.util.FieldUtil;

/**
 * Builds the dynamic fields of the configuration screens and opens their certificate upload page.
 */
public class ControlUtil {

    /**
     * The page that takes an uploaded certificate and returns it (CertInfo JSON) to its opener.
     */
    public static final String FORM_CERT_UPLOAD = "aqap_cert_upload";

    /**
     * A collapsible panel for the extra properties.
     */
    public static FlexPanelAp createFlexPanelAp(String key) {
        FlexPanelAp flex = new FlexPanelAp();
        flex.setKey(key);
        flex.setCollapsible(true);
        flex.setName(new LocaleString(ResManager.loadKDString("附加属性", "ControlUtil_0", "ebg-aqap-formplugin")));
        // Grows into free space but never shrinks below its content.
        flex.setGrow(1);
        flex.setShrink(0);
        return flex;
    }

    /**
     * One field per item, keyed by the item key in lower case: a drop-down when the item has
     * choices, else a text field holding the first default; an upload item's field is locked and
     * gets its upload button.
     */
    public static void addFieldsetPanelApItems(FlexPanelAp flex, List<PropertyConfigItemInfo> items) {
        for (PropertyConfigItemInfo item : items) {
            // A fixed locale keeps lower-casing the same on every server, so keys like "ID" do not
            // turn into a dotless i.
            String key = item.getKey().toLowerCase(Locale.ENGLISH);
            String name = FieldUtil.getName(item.getMlName(), item.getName());
            // Choices win: such an item gets a drop-down and never an upload button, whatever its
            // type.
            if (item.getSourceValues() != null && !item.getSourceValues().isEmpty()) {
                flex.getItems().add(FieldUtil.createComboField(name, key, false, false, null, item.getSourceValues(),
                        FieldUtil.getSourceNames(item.getMlSourceNames(), item.getSourceNames())));
                continue;
            }
            ConfigProperty configProperty = new ConfigProperty();
            configProperty.setName(name);
            configProperty.setKey(key);
            if (item.getDefaultValues() != null && !item.getDefaultValues().isEmpty()) {
                // Only the first default is used.
                configProperty.setDefValue(item.getDefaultValues().get(0));
            }
            FieldAp fieldAp = FieldUtil.createTextField(configProperty);
            flex.getItems().add(fieldAp);
            // The button goes right after its field, keyed "btn_" plus the same lower-case key.
            if (BankPropertyConfigType.UPLOAD_PARAM.getName().equals(item.getType())) {
                fieldAp.setLock(FieldUtil.LOCK_ALL);
                flex.getItems().add(FieldUtil.createButtonAp(key));
            }
        }
    }

    /**
     * A text property kept only in the form (not saved with the form's row).
     */
    public static TextProp buildTextPorp(String key, String name) {
        TextProp prop = new TextProp();
        prop.setName(key);
        prop.setDisplayName(new LocaleString(name));
        // Not saved, so the value lives only while the form is open.
        prop.setDbIgnore(true);
        prop.setAlias("");
        return prop;
    }

    /**
     * Opens the upload page for the field of the upload button; the page's result comes back to
     * the plug-in's closedCallBack under the button key.
     */
    public static void showUploadPage(String uploadName, String uploadKey, boolean showPassword, AbstractFormPlugin plugin,
                                      IFormView view, String bankVersion) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORM_CERT_UPLOAD);
        showParameter.setCaption(uploadName);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("uploadKey", uploadKey);
        showParameter.setCustomParam("showPassword", showPassword);
        showParameter.setCustomParam("bankVersion", bankVersion);
        // The action id is the button key, so closedCallBack can tell which upload returned.
        showParameter.setCloseCallBack(new CloseCallBack(plugin, uploadKey));
        view.showForm(showParameter);
    }

    /**
     * The name of the upload button key in a list "btn_a-Name A,btn_b-Name B"; null when the key is
     * not in it.
     */
    public static String getUploadName(String uploadNames, String key) {
        if (uploadNames == null || uploadNames.isEmpty()) {
            return null;
        }
        for (String entry : uploadNames.split(",")) {
            // The hyphen is required, so key "btn_a" does not match "btn_ab-X". The name is
            // everything after it and may hold more hyphens. Entries are not trimmed: in "btn_a-A,
            // btn_b-B" the key "btn_b" is not found. For "btn_a-Name A,btn_b-Name B" and "btn_b"
            // the result is "Name B".
            if (entry.startsWith(key + "-")) {
                return entry.substring(key.length() + 1);
            }
        }
        return null;
    }
}
