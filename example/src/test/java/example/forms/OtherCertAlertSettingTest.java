/*
 * Runs the third-party certificate alert plugin, whose script saves with a bad second mobile
 * number and then saves again after mending it. The test checks both messages, the stored
 * certificate found by its file name, and that the form closed returning true.
 */
package example.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import example.Forms;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OtherCertAlertSettingTest {

    /** A bad mobile number stops the save; once mended the alert is stored and the form closes. */
    @Test
    public void alertIsCheckedStoredAndReturned() throws Exception {
        JSONObject shown = Forms.run("data/gateway.json", "kd.ebg.aqap.formplugin.plugin.cacert.OtherCertAlertSettingPlugin",
                FormScripts.read("other_cert_alert.json"));
        // The tip names the bad number by its position, and the success line comes from the later
        // save.
        assertEquals("tip:第2个手机号码格式有误。\nsuccess:第三方证书过期预警新增成功。\n", FormScripts.messages(shown));
        DynamicObject cert = BusinessDataServiceHelper.loadSingle("aqap_bd_cert", "", new QFilter[]{new QFilter("file_name", "=", "sign.pfx")});
        assertEquals("NBB_OPA-9", cert.getString("bank_config_name"));
        // mobiles holds the value as stored after the second save.
        assertEquals("13800138000", cert.getString("mobiles"));
        assertTrue(shown.getBooleanValue("closed"));
        assertTrue(shown.getBooleanValue("returnData"));
    }
}
