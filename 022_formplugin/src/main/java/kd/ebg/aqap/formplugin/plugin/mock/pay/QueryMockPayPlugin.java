/*
 * Opens log views for the first selected mock payment record in a list. For "searchlog" or
 * "routelog" with at least one row selected, it loads that record's batch serial and insert time.
 * "searchlog" opens the message log list in a new tab with the batch serial and a time window
 * running from insert time to now. "routelog" opens the route log form as a modal, passing the
 * record id and this entity name. Other operations, or an empty selection, pass through unchanged.
 */
package kd.ebg.aqap.formplugin.plugin.mock.pay;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.formplugin.plugin.log.PayRouteLogPlugin;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.utils.datetime.DateUtil;

public class QueryMockPayPlugin extends AbstractListPlugin {

    public static String ENTITY_NAME = "aqap_bd_mock_payment";

    private static final String dateFormat = "yyyy-MM-dd HH:mm:ss";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        if((StringUtils.equals("searchlog", formOperate.getOperateKey()) ||
                StringUtils.equals("routelog", formOperate.getOperateKey())) && listSelectedData != null && !listSelectedData.isEmpty()){
            // Only these three fields are loaded; bank_batch_seq is selected but not read below.
            String selField = "batch_seq, bank_batch_seq, insert_time";
            // Only the first selected row is used, and its primary key must parse as a long for
            // the filter below.
            String selNumber = String.valueOf(listSelectedData.get(0).getPrimaryKeyValue());
            QFilter qFilter = QFilter.of("id = ?", Long.parseLong(selNumber));
            DynamicObject payment = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_NAME, selField, qFilter.toArray());
            String batch_seq_id = payment.getString("batch_seq");
            Date insertTime = payment.getDate("insert_time");
            // The window starts at the record's insert time and ends at the current moment, both
            // formatted as yyyy-MM-dd HH:mm:ss.
            String startDate = DateUtil.formatDate(insertTime, dateFormat);
            String endDate = DateUtil.formatDate(new Date(), dateFormat);
            if(StringUtils.equals("searchlog", formOperate.getOperateKey())){
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.setBillFormId("aqap_new_log");
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                //设置报文日志的用参
                Map<String,Object> params = Maps.newHashMapWithExpectedSize(1);
                //构造用参对象
                params.put("logger_batch_no", batch_seq_id);//表单的流水号
                params.put("trans_date_start", startDate);//查询的起始时间
                params.put("trans_date_end", endDate);//查询的结束时间
                showParameter.setCustomParams(params);
                this.getView().showForm(showParameter);
            }else if(StringUtils.equals("routelog", formOperate.getOperateKey())){
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setFormId(PayRouteLogPlugin.ENTITY_NAME);
                Map<String, Object> params = new HashMap<>(16);
                // The id is passed as the string form of the selected primary key.
                params.put("id", selNumber);
                params.put("entityName", ENTITY_NAME);
                showParameter.setCustomParams(params);
                this.getView().showForm(showParameter);
            }
        }

    }

}
