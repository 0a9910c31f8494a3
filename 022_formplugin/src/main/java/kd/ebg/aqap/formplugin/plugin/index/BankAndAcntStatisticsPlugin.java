/*
 * Builds a dashboard of bank versions and their accounts. After new data is created, it loads the
 * enabled bank versions and the account totals, writes four totals into labels, and adds one
 * entry-grid row per version with that version's account, receipt and note counts. The per-version
 * counts come from one grouped query on aqap_bank_acnt, keyed by the group column. Each row's
 * version id is kept in the page cache under "rowindex_" plus the row index. A later hyperlink
 * click on the account count reads it back to open the account list for that version.
 */
package kd.ebg.aqap.formplugin.plugin.index;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.util.ShowPageUtil;
import kd.ebg.aqap.formplugin.pojo.AcntCountInfo;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;

public class BankAndAcntStatisticsPlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    /**
     * Both repositories are fetched from the Spring context when the plugin instance is built. The
     * four counters below are set by loadData and read afterwards by showData.
     */
    private BankVersionRepository bankVersionRepository = SpringContextUtil.getBean(BankVersionRepository.class);
    private BankAcntRepository bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);
    private int bank_version_count = 0;
    private int bank_acnt_count = 0;
    private int receipt_acnt_count = 0;
    private int note_acnt_count = 0;


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The listener is added only when the form has an entryentity grid; without the grid,
        // hyperLinkClick is never reached.
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        if (entryGrid != null) {
            entryGrid.addHyperClickListener(this);
        }

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        if (StringUtils.equals("bank_version_name", evt.getFieldName())) {
            ShowPageUtil.showListPage("aqap_bank", getView());
        } else if (StringUtils.equals("acnt_num", evt.getFieldName())) {
            Map<String, Object> customParams = new HashMap<String, Object>();
            customParams.put("bank_version_id", getPageCache().get("rowindex_" + evt.getRowIndex()));
            ShowPageUtil.showListPage("aqap_bank_acnt", "aqap_bos_templatetree", customParams, getView());
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        showData();
    }


    private void showData() {
        // loadData must run first because the labels below print the counters it sets; until then
        // they are still 0.
        loadData();
        Label bankVersionCountLabel = (Label) this.getControl("bank_version_count");
        bankVersionCountLabel.setText(bank_version_count + "");
        Label bankAcntCountLabel = (Label) this.getControl("bank_acnt_count");
        bankAcntCountLabel.setText(bank_acnt_count + "");
        Label receiptAcntCountLabel = (Label) this.getControl("receipt_acnt_count");
        receiptAcntCountLabel.setText(receipt_acnt_count + "");
        Label noteAcntCountLabel = (Label) this.getControl("note_acnt_count");
        noteAcntCountLabel.setText(note_acnt_count + "");
    }

    private void loadData() {
        DynamicObject[] bankversions = bankVersionRepository.loadEnableDynamicObjects();
        // A null array and an empty array both give 0, and buildEntryRow then adds no rows.
        bank_version_count = bankversions == null || bankversions.length == 0 ? 0 : bankversions.length;
        //统计账号数量
        bank_acnt_count = bankAcntRepository.countAcnt();
        receipt_acnt_count = bankAcntRepository.countReceiptAcnt();
        note_acnt_count = bankAcntRepository.countNoteAcnt();
        buildEntryRow(bankversions);
    }

    /**
     * Rows are appended in the order of the versions array, and each one is looked up in the map
     * by the version's id, which has to match the group value of its accounts. A version with no
     * enabled accounts has no map entry, so all three count columns get 0.
     */
    public void buildEntryRow(DynamicObject[] dynamicObjects) {
        Map<Long, AcntCountInfo> acntStats = countReceiptAcntGroupByBankVersions();
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            for (int i = 0; i < dynamicObjects.length; i++) {
                int row = getModel().createNewEntryRow("entryentity");
                DynamicObject dynamicObject = this.getModel().getEntryRowEntity("entryentity", row);
                dynamicObject.set("bank_version_name", dynamicObjects[i].getString("name"));
                dynamicObject.set("bank_version_id", dynamicObjects[i].getString("number"));
                AcntCountInfo ac = acntStats.get(dynamicObjects[i].getLong("id"));
                if (ac == null) {
                    dynamicObject.set("acnt_num", 0);
                    dynamicObject.set("receipt_acnt_num", 0);
                    dynamicObject.set("note_acnt_num", 0);
                } else {
                    dynamicObject.set("acnt_num", ac.getAcntCount());
                    dynamicObject.set("receipt_acnt_num", ac.getReceiptAcntCount());
                    dynamicObject.set("note_acnt_num", ac.getNoteAcntCount());
                }
                // hyperLinkClick reads this entry back for the acnt_num link; it is keyed by the
                // row index that createNewEntryRow returned.
                getPageCache().put("rowindex_" + row, dynamicObjects[i].getString("id"));
            }
        }
    }

    /**
     * Counts enabled accounts per group in three ways (all accounts, has_receipt='1' and
     * has_note='1') and merges them into one AcntCountInfo per group. For example, if group 101
     * has 5 enabled accounts, 3 with receipts and none with notes, the first pass sets 5 and the
     * second sets 3. The third pass never visits 101, so its note count stays at whatever
     * AcntCountInfo starts with.
     */
    public Map<Long, AcntCountInfo> countReceiptAcntGroupByBankVersions() {
        String algoKey = "countReceiptAcntGroupByBankVersions";
        DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, "aqap_bank_acnt", "number,group,custom_id,has_receipt,has_note", new QFilter[]{QFilter.of("enable='1'")}, "group");
        // The first two groupings work on copies, so the original result is still there for the
        // note grouping, which consumes dataSet itself as the last step.
        DataSet acntDs = dataSet.copy().groupBy(new String[]{"group"}).count("count").finish();
        DataSet receiptAcntDs = dataSet.copy().filter("has_receipt= '1'").groupBy(new String[]{"group"}).count("count").finish();
        DataSet noteAcntDs = dataSet.filter("has_note= '1'").groupBy(new String[]{"group"}).count("count").finish();
        Iterator iterator = acntDs.iterator();
        Iterator iterator2 = null;
        Iterator iterator3 = null;
        Map<Long, AcntCountInfo> result = new HashMap<>(16);
        // Each loop below looks up or creates the entry for its group and sets only its own
        // counter. A group that appears only in the receipt or note result still gets an entry.
        while (iterator.hasNext()) {
            Row row = (Row) iterator.next();
            Long groupID = row.getLong("group");
            AcntCountInfo acntCountInfo;
            if (result.get(groupID) != null) {
                acntCountInfo = result.get(groupID);
            } else {
                acntCountInfo = new AcntCountInfo();
                result.put(groupID, acntCountInfo);
            }
            acntCountInfo.setAcntCount(row.getInteger("count"));
        }

        iterator2 = receiptAcntDs.iterator();
        while (iterator2.hasNext()) {
            Row row = (Row) iterator2.next();
            Long groupID = row.getLong("group");
            AcntCountInfo acntCountInfo;
            if (result.get(groupID) != null) {
                acntCountInfo = result.get(groupID);
            } else {
                acntCountInfo = new AcntCountInfo();
                result.put(groupID, acntCountInfo);
            }
            acntCountInfo.setReceiptAcntCount(row.getInteger("count"));
        }

        iterator3 = noteAcntDs.iterator();
        while (iterator3.hasNext()) {
            Row row = (Row) iterator3.next();
            Long groupID = row.getLong("group");
            AcntCountInfo acntCountInfo;
            if (result.get(groupID) != null) {
                acntCountInfo = result.get(groupID);
            } else {
                acntCountInfo = new AcntCountInfo();
                result.put(groupID, acntCountInfo);
            }
            acntCountInfo.setNoteAcntCount(row.getInteger("count"));
        }
        return result;
    }

}
