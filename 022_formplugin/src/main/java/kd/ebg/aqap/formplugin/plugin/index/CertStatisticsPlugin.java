/*
 * Builds a certificate-expiry dashboard. Before binding, it loads every aqap_bd_cert record
 * ordered by expiry and sorts them into three groups: expired, expiring within 30 days, and other.
 * It shows the four counts in labels and appends one entry-grid row per certificate, group by
 * group. Colors for the type column are then applied by row position, which relies on the rows
 * having been added in that group order starting at row 0. Each row's certificate type and id are
 * cached under "type_" and "certId_" plus the row index, so a click on the certificate name opens
 * the certificate list with those values.
 */
package kd.ebg.aqap.formplugin.plugin.index;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.model.constant.CertExpire;
import kd.ebg.aqap.common.model.constant.CertTypeEnum;
import kd.ebg.aqap.formplugin.plugin.util.ShowPageUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;

public class CertStatisticsPlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        if (entryGrid != null) {
            entryGrid.addHyperClickListener(this);
        }

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        if (StringUtils.equals("cert_name", evt.getFieldName())) {
            Map<String, Object> customParams = new HashMap<String, Object>(16);
            // Both values come from the page cache entries that buildEntryRow wrote for this row.
            customParams.put("cert_type", getPageCache().get("type_" + evt.getRowIndex()));
            customParams.put("certId", getPageCache().get("certId_" + evt.getRowIndex()));
            ShowPageUtil.showListPage("aqap_bd_cert", customParams, getView());
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        loadData();
    }

    public void loadData() {
        RequestContext.get().getTenantId();
        QFilter[] filters = new QFilter[1];
        // The condition is always true, so no certificate is filtered out.
        filters[0] = QFilter.of("1=1");
        Date now = new Date();
        DynamicObject[] certs = BusinessDataServiceHelper.load("aqap_bd_cert",
                "id, type, cert_type, bank_config_name, file_name, expire_time",
                filters, "expire_time asc");
        // Each certificate lands in exactly one list. With no expiry time it goes to other. If
        // DateUtil.isBefore(now, expireTime) is false it counts as expired. Otherwise, if
        // isBefore(next30Date, expireTime) is false, it counts as expiring within 30 days, and
        // anything later goes to other. Since certs are already ordered by expire_time, each list
        // keeps that order.
        int alertDays = 30;
        List<DynamicObject> expireList = new ArrayList<>(16);
        List<DynamicObject> beexpireList = new ArrayList<>(16);
        List<DynamicObject> otherList = new ArrayList<>(16);
        Date next30Date = DateUtil.getNextDay(now, alertDays);
        if (certs.length > 0) {
            for (int i = 0; i < certs.length; i++) {
                Date expireTime = certs[i].getDate("expire_time");
                if (expireTime == null) {
                    otherList.add(certs[i]);
                } else if (!DateUtil.isBefore(now, expireTime)) {
                    expireList.add(certs[i]);
                } else if (!DateUtil.isBefore(next30Date, expireTime)) {
                    beexpireList.add(certs[i]);
                } else {
                    otherList.add(certs[i]);
                }
            }
        }
        Label certCountLabel = (Label) this.getControl("cert_count");
        // The total is the length of the loaded array, so it equals the sum of the three list
        // sizes.
        int cert_count = certs.length;
        certCountLabel.setText(cert_count + "");
        // These three buildEntryRow calls must stay in this order, because setColor assigns colors
        // by row index and assumes expired rows come first, then expiring rows, then the rest.
        buildEntryRow(expireList, CertExpire.HAVE_EXPIRE.getType());
        Label expireCountLabel = (Label) this.getControl("expire_count");
        expireCountLabel.setText(expireList.size() + "");
        buildEntryRow(beexpireList, CertExpire.WILL_EXPIRE.getType());
        Label beexpireCountLabel = (Label) this.getControl("beexpire_count");
        beexpireCountLabel.setText(beexpireList.size() + "");
        buildEntryRow(otherList, CertExpire.NOT_EXPIRE.getType());
        Label otherCountLabel = (Label) this.getControl("other_count");
        otherCountLabel.setText(otherList.size() + "");
        setColor(expireList.size(), beexpireList.size(), otherList.size());
    }

    /**
     * The type column shows the group name from CertExpire. For the expiring group it is replaced
     * by a localized "expires in N days" text, where N is DateUtil.getDayDiff(now, expireTime). An
     * empty list adds no rows.
     */
    public void buildEntryRow(List<DynamicObject> dynamicObjects, String type) {
        if (CollectionUtil.isNotEmpty(dynamicObjects)) {
            Date now = new Date();
            for (DynamicObject dynamicObject : dynamicObjects) {
                int row = getModel().createNewEntryRow("entryentity");
                int certType = dynamicObject.getInt("cert_type");
                String bank_config_name = dynamicObject.getString("bank_config_name");
                String certId = dynamicObject.getString("id");
                Date expireTime = dynamicObject.getDate("expire_time");
                String typeName = CertExpire.getNameByType(type);
                if (CertExpire.WILL_EXPIRE.getType().equalsIgnoreCase(type)) {
                    long day = DateUtil.getDayDiff(now, expireTime);
                    typeName = String.format(ResManager.loadKDString("%1$s天后过期。", "CertStatisticsPlugin_1", "ebg-aqap-formplugin", new Object[0]), day);
                }

                String expireTimeStr = DateUtil.formatDate(expireTime, "yyyy-MM-dd");
                DynamicObject entryRow = getModel().getEntryRowEntity("entryentity", row);
                entryRow.set("type", typeName);
                entryRow.set("cert_type", CertTypeEnum.getNameByType(certType));
                entryRow.set("cert_name", bank_config_name);
                entryRow.set("expire_time", expireTimeStr);
                // hyperLinkClick reads these entries back. The certificate type is cached as its
                // numeric code, while the grid shows its name.
                getPageCache().put("type_" + row, certType + "");
                getPageCache().put("certId_" + row, certId);
            }
        }
    }

    /**
     * Colors rows 0 to count-1 by position. With 2 expired, 1 expiring and 3 other certificates,
     * rows 0-1 get the first color, row 2 the second, and rows 3-5 the third.
     */
    public void setColor(int expireCount, int beexpireCount, int otherCount) {
        int count = expireCount + beexpireCount + otherCount;
        String color;
        for (int i = 0; i < count; i++) {
            if (i < expireCount) {
                color = "#FB2323";
            } else if (i < (expireCount + beexpireCount)) {
                color = "#FF991C";
            } else {
                color = "#1BA854";
            }
            setColor(i, color);
        }
    }

    /**
     * Styles only the type cell of a single row and sends a one-element style list to the grid on
     * each call, so setColor(int,int,int) makes one grid call per row.
     */
    public void setColor(int row, String color) {
        //获取控件
        AbstractGrid grid = this.getView().getControl("entryentity");
        //创建一个集合用于存放每一行的颜色设置信息
        ArrayList csList = new ArrayList<CellStyle>();
        //创建对象保存颜色设置信息
        CellStyle cs = new CellStyle();
        //设定单元格字体颜色
        cs.setForeColor(color);
        //设置单元格对应字段
        cs.setFieldKey("type");
        //设置被设置字体颜色的行,行号是从第0行开始的
        cs.setRow(row);

        //将颜色设置信息存放入List 集合中
        csList.add(cs);

        //调用grid的setCellStyle方法设置字体颜色
        grid.setCellStyle(csList);
    }

}
