/*
 * Shared constants for the bank's XML messages: transaction codes used as tr_code, fixed head
 * values, element names of the ap/head/body layout built by Packer, and the patterns for the
 * head's date and time fields. BalanceImpl reads them by static import, while Parser reads them by
 * implementing the interface.
 */
package kd.ebg.aqap.banks.jlb.cms.services;

public interface Constants {

    /**
     * Each CODE_ value goes into the head's tr_code element; BalanceImpl also reports
     * CODE_QueryBalance as its biz code.
     */
    String CODE_QueryBalance = "200108";

    String CODE_QueryDetail = "200110";

    String CODE_Payment = "300001";

    String CODE_PaymentState = "200205";

    String CODE_Batch_Payment = "300006";

    String CODE_Batch_PaymentState = "200202";

    String CODE_Salary = "300002";

    String CODE_SalaryDetail = "200201";

    String ORG_CODE = "90000";

    String CMS_CORP_NO = "10000546";

    //Element Name
    String XML_ap = "ap";

    String XML_head = "head";
    String XML_body = "body";

    String XML_tr_code = "tr_code"; // 交易码
    String XML_cms_corp_no = "cms_corp_no"; // CMS 客户号
    String XML_user_no = "user_no"; // 客户经理工号
    String XML_org_code = "org_code"; // 银行机构代码
    String XML_serial_no = "serial_no"; // 代理人序列号
    String XML_req_no = "req_no"; // 请求编号
    String XML_tr_acdt = "tr_acdt"; // 交易日期
    String XML_tr_time = "tr_time"; // 交易时间
    String XML_channel = "channel"; // 渠道
    String XML_sign = "sign"; // 签名
    String XML_file_flag = "file_flag"; // 批量文件标志
    String XML_reserved = "reserved"; // 备注信息

    String XML_session_id = "session_id";
    String XML_local_ip = "local_ip"; //服务器本地IP
    String XML_mac_addr = "mac_addr"; //服务器mac物理地址
    String XML_internet_ip = "internet_ip"; //服务器中心网关ip


    String XML_record_num = "record_num"; // 记录总笔数
    String XML_field_num = "field_num"; // 字段个数
    String XML_serial_record = "serial_record"; // 流水记录数
    String XML_file_name = "file_name";

    /**
     * Packer formats a single Date with the first two patterns, so the date and time fields
     * describe the same instant.
     */
    String Format_reqDate = "yyyyMMdd";
    String Format_reqTime = "HHmmss";
    String Format_reqDateTime = "yyyyMMddHHmmss";

    //设置参数
    String MSG_IsEncrypt = "0";
    String MSG_Reserved = "0";

    String separator = "|";


}
