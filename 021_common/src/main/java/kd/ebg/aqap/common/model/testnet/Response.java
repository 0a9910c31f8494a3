/*
 * Holds the result of one connection test: whether it connected, fixed at construction, plus an
 * error message and reason, a state, and the local address, target IP and port that callers fill
 * in through setters. The static factories give success with an empty message, or failure with a
 * given or empty message. The state stays INIT until a caller sets it.
 */
package kd.ebg.aqap.common.model.testnet;

/**
 * @Description 测试银企联返回类
 */
public class Response {
    /**
     * Final, so success or failure cannot change after construction; only the message and the
     * other fields can.
     */
    private final boolean connectSuccess;
    private  String errMsg;
   //ebs服务启动状态
   private State state=State.INIT;

    private String errReason;
    //银企联 并且 诊断工具 所在本地ip 地址
    private String localAddress;


    //银企联 并且 诊断工具 测试的目标ip地址(即银企联ebservice的ip)
    private String targetIp;
    //银企联service启动的端口
    private String port;

    public Response(boolean connectSuccess, String errMsg) {
        this.connectSuccess = connectSuccess;
        this.errMsg=errMsg;
    }

    public static Response success(){
       return new Response(true,"");
    }
    public static Response fail(String errMsg){return new Response(false,errMsg);}
    public static Response fail(){return new Response(false,"");}


    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public boolean isSuccess() {
        return connectSuccess;
    }

    /**
     * True only for COSMIC2PROXY_ERROR; INIT and the other two error states give false.
     */
    public boolean isCosmic2ProxyStopped(){ return state==State.COSMIC2PROXY_ERROR;}

    public String getErrReason() {
        return errReason;
    }

    public void setErrReason(String errReason) {
        this.errReason = errReason;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public String getTargetIp() {
        return targetIp;
    }

    public void setTargetIp(String targetIp) {
        this.targetIp = targetIp;
    }
}
