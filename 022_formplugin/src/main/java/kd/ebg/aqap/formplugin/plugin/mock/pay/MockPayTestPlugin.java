/*
 * Builds a mock payment batch from the form's header fields and its grid of payee rows, then
 * submits it through BizService.mockPayTest. The merge field is shown only for the reimbursement
 * and salary pay types, and it is reset to "false" for any other type. Before the "test" operation
 * runs, a fresh batch serial number is written into the model. After that operation succeeds,
 * handle reads the model, builds one PayDetail per row and shows the response as an error or a
 * success notification. Adding rows stops at 100, and a successful "exit" closes the view.
 */
package kd.ebg.aqap.formplugin.plugin.mock.pay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.ebg.aqap.business.payment.route.PayTypeEnum;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.pay.PayResponse;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.service.biz.BizService;
import kd.ebg.egf.common.framework.biz.BizTypeEnum;

public class MockPayTestPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    public static String COMBO_PAY_TYPE = "pay_type";
    public static String COMBO_MERGE = "merge";
    public static String COMBO_PAY_TYPE_COMPANY = "company";
    public static String COMBO_PAY_TYPE_INDIVIDUAL = "individual";
    public static String COMBO_PAY_TYPE_REIM = "reim";
    public static String COMBO_PAY_TYPE_SALARY = "salary";
    public static String BASE_DATA_ACC_NO = "account";
    public static String COMBO_VALUE_FALSE = "false";

    public static String OPERATE_KEY_TEST = "test";
    public static String OPERATE_KEY_EXIT = "exit";
    public static String OPERATE_KEY_NEW_ENTRY = "newentry";

    public static String TEXT_BATCH_SEQ = "batch_seq";

    public static String ENTITY_NAME = "aqap_mock_pay_route";

    @Override
    public void registerListener(EventObject e) {
        // Registers this plugin on the account field's F7 lookup, so beforeF7Select can change
        // that lookup's list before it opens.
        BasedataEdit fieldEdit = this.getView().getControl(BASE_DATA_ACC_NO);
        fieldEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        if (BASE_DATA_ACC_NO.equalsIgnoreCase(fieldKey)) {
            ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
            // Passes false to setShowApproved for the account lookup list only; lookups on other
            // fields are left as they are.
            showParameter.setShowApproved(false);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // 默认合并字段隐藏
        this.getView().setVisible(false, new String[]{COMBO_MERGE});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only changes to the pay type are handled; every other field change is ignored.
        if (COMBO_PAY_TYPE.equalsIgnoreCase(e.getProperty().getName())) {
            //获取支付类型
            String payType = (String)this.getModel().getValue(COMBO_PAY_TYPE);
            //判断是否显示合并字段
            boolean isShow = COMBO_PAY_TYPE_REIM.equalsIgnoreCase(payType) || COMBO_PAY_TYPE_SALARY.equalsIgnoreCase(payType);
            //不显示合并字段时合并字段值为false
            if (!isShow) {
                // The merge value is reset before the field is hidden, so a hidden field cannot
                // carry "true" into handle, which parses it with Boolean.parseBoolean. For
                // example, switching from salary with merge "true" to company sets merge to
                // "false".
                this.getModel().setValue(COMBO_MERGE, COMBO_VALUE_FALSE);
            }
            //根据支付类型决定是否展示合并支付字段
            this.getView().setVisible(isShow, new String[]{COMBO_MERGE});
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        // The serial number is stored before the operation runs, so handle reads this same
        // batch_seq after success and stamps it on every detail.
        if (OPERATE_KEY_TEST.equalsIgnoreCase(formOperate.getOperateKey())) {
            //生成流水号
            this.getModel().setValue(TEXT_BATCH_SEQ, String.valueOf(ID.genLongId()));
        } else if (OPERATE_KEY_NEW_ENTRY.equalsIgnoreCase(formOperate.getOperateKey())) {
            int count = this.getModel().getEntryRowCount("paymentinfo");
            // A new row is cancelled once the grid already holds 100 rows, so at most 100 rows
            // reach handle. With 99 rows, one more can still be added.
            if (count >= 100) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("支付信息最大数量仅支持100条。",
                        "MockPayTestPlugin_1", "ebg-aqap-formplugin"));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        OperationResult operationResult = args.getOperationResult();
        // A null or failed result skips both the test submission and the exit.
        if (operationResult != null && operationResult.isSuccess()) {
            FormOperate formOperate = (FormOperate)args.getSource();
            String operateKey = formOperate.getOperateKey();
            if (OPERATE_KEY_TEST.equalsIgnoreCase(operateKey)) {
                PayResponse payResponse = this.handle();
                // If the response carries an exception, its message is shown; otherwise a fixed
                // success tip is shown whatever the details contain.
                if (payResponse.getException() != null) {
                    this.getView().showErrorNotification(payResponse.getException().getMessage());
                } else {
                    this.getView().showSuccessNotification(ResManager.loadKDString("提交测试付款完成。",
                            "MockPayTestPlugin_2", "ebg-aqap-formplugin"));
                }
            } else if (OPERATE_KEY_EXIT.equalsIgnoreCase(operateKey)) {
                this.getView().close();
            }
        }
    }

    /**
     * Reads the header values once and copies them onto one PayDetail per paymentinfo row. It then
     * sends the list to mockPayTest together with the debit account number, the currency id and
     * code, and the batch serial. The currency, account and book_date fields are dereferenced with
     * no null check, so they must be filled; an empty grid sends an empty list.
     */
    private PayResponse handle() {
        List<PayDetail> payDetails = new ArrayList(16);
        String bizType = BizTypeEnum.PAY.getName();
        //获取页面支付类型的值
        String payType = (String)this.getModel().getValue(COMBO_PAY_TYPE);
        //支付类型对应的子业务类型
        String subBizType = this.getSubBizType(payType);
        boolean isMerge = Boolean.parseBoolean((String)this.getModel().getValue(COMBO_MERGE));
        boolean isUrgent = Boolean.parseBoolean((String)this.getModel().getValue("urgent"));
        String abstractMsg = (String)this.getModel().getValue("abstract_msg");
        Date bookDate = (Date)this.getModel().getValue("book_date");
        String batchSeqID = (String)this.getModel().getValue("batch_seq");
        DynamicObject currencyDynamicObj = (DynamicObject)this.getModel().getValue("currency");
        // bd_currency is the currency record's id as text, while currency is its number code.
        String bd_currency = String.valueOf(currencyDynamicObj.getLong("id"));
        String currency = currencyDynamicObj.getString("number");
        //这里的acc_no银行端的accNo
        DynamicObject accountDynamicObj = (DynamicObject)this.getModel().getValue("account");
        String accNo = accountDynamicObj.getString("number");
        // Any pay type other than company, including reim and salary, marks payees as individual.
        boolean isIndividual = !COMBO_PAY_TYPE_COMPANY.equalsIgnoreCase(payType);
        //根据选择的支付类型获取用途
        String useCn = this.getUseCN(payType);
        DynamicObjectCollection collection = (DynamicObjectCollection)this.getModel().getValue("paymentinfo");
        Iterator iterator = collection.iterator();

        while(iterator.hasNext()) {
            DynamicObject dynamicObject = (DynamicObject)iterator.next();
            PayDetail payDetail = new PayDetail();
            payDetail.setUseCN(useCn);
            payDetail.setIncomeType(isIndividual ? COMBO_PAY_TYPE_INDIVIDUAL : COMBO_PAY_TYPE_COMPANY);
            payDetail.setMergeFlag(isMerge);
            payDetail.setUrgent(isUrgent);
            payDetail.setAbstractMsg(abstractMsg);
            payDetail.setBookingTime(String.valueOf(bookDate.getTime()));
            payDetail.setBatchSeqID(batchSeqID);
            // Each detail gets its own generated detail serial and business number, while
            // batchSeqID is shared by the whole batch.
            payDetail.setDetailSeqID(String.valueOf(ID.genLongId()));
            payDetail.setDetailBizNo(String.valueOf(ID.genLongId()));
            // The area code stays empty; the blank country, province and city are overwritten
            // below from the row's bank.
            payDetail.setIncomeAreaCode("");
            payDetail.setIncomeCountry("");
            payDetail.setIncomeProvince("");
            payDetail.setIncomeCity("");
            payDetail.setUseCode("-1");
            String incomeAccNo = dynamicObject.getString("income_accno");
            payDetail.setIncomeAccNo(incomeAccNo);
            String incomeAccName = dynamicObject.getString("income_name");
            payDetail.setIncomeAccName(incomeAccName);
            BigDecimal amount = dynamicObject.getBigDecimal("amount");
            // setScale(2) without a rounding mode only pads. For example, 12.5 becomes "12.50",
            // but an amount such as 12.345 makes it throw ArithmeticException.
            payDetail.setAmount(amount.setScale(2).toPlainString());
            String explanation = dynamicObject.getString("explanation");
            payDetail.setExplanation(explanation);
            payDetail.setIncomeBranchName("");
            payDetail.setIncomeBranchNo("");
            // The bank fields are read from the row's bank reference through dotted property
            // paths.
            String incomeBankAddress = dynamicObject.getString("bank.address");
            payDetail.setIncomeBankAddress(incomeBankAddress);
            String incomeBankName = dynamicObject.getString("bank.name");
            payDetail.setIncomeBankName(incomeBankName);
            String incomeCnapsCode = dynamicObject.getString("bank.union_number");
            payDetail.setIncomeCnapsCode(incomeCnapsCode);
            String country = dynamicObject.getString("bank.country.name");
            payDetail.setIncomeCountry(country);
            String province = dynamicObject.getString("bank.province.name");
            payDetail.setIncomeProvince(province);
            String city = dynamicObject.getString("bank.city.name");
            payDetail.setIncomeCity(city);
            payDetail.setForce(false);
            payDetails.add(payDetail);
        }

        BizService bizService = (BizService) SpringContextUtil.getBean(BizService.class);
        PayResponse payResponse = bizService.mockPayTest(payDetails, accNo, bizType, subBizType, bd_currency, currency, batchSeqID);
        return payResponse;
    }

    private String getSubBizType(String payType) {
        // Reim and salary map to PAY_FOR_SALARY, and every other value maps to PAY. A null payType
        // also maps to PAY, because the constant is the receiver of equalsIgnoreCase.
        return !COMBO_PAY_TYPE_REIM.equalsIgnoreCase(payType) && !COMBO_PAY_TYPE_SALARY.equalsIgnoreCase(payType) ? PayTypeEnum.PAY.getName() : PayTypeEnum.PAY_FOR_SALARY.getName();
    }

    private String getUseCN(String payType) {
        // Company and individual share the business-payment purpose text, while reim and salary
        // each get their own localized text. Any other value, including null, yields an empty
        // string.
        if (!COMBO_PAY_TYPE_COMPANY.equalsIgnoreCase(payType) && !COMBO_PAY_TYPE_INDIVIDUAL.equalsIgnoreCase(payType)) {
            if (COMBO_PAY_TYPE_REIM.equalsIgnoreCase(payType)) {
                return ResManager.loadKDString("报销", "MockPayTestPlugin_4", "ebg-aqap-formplugin");
            } else if (COMBO_PAY_TYPE_SALARY.equalsIgnoreCase(payType)) {
                return ResManager.loadKDString("工资", "MockPayTestPlugin_5", "ebg-aqap-formplugin");
            } else {
                return "";
            }
        } else {
            return ResManager.loadKDString("业务支付", "MockPayTestPlugin_3", "ebg-aqap-formplugin");
        }
    }
}
