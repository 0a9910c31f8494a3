// Stand-in for the gateway framework's code-less answer code: the bank's code and message and the
// result they map to (SUCCESS, FAIL, UNKNOWN, ERROR, SUBMITED, MIDDLE, or empty when unmapped).
package kd.ebg.egf.common.codeless.PackerUtil;

public class ResponseCode {
    private String code;
    private String msg;
    private String result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
