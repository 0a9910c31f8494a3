/*
 * Base class for bank transaction-detail queries. doBiz either makes one pack, send, receive and
 * parse round trip through process, or, when isSupportPage is true, repeats process in
 * doBizWithPage until isLastPage is true and merges the pages. It then reverses the detail list
 * when the subclass says the bank returns that kind of query newest first, so callers always get
 * ascending order. process marks each stage in the EBContext process flag and stores the concrete
 * class name in the context's running params. Subclasses choose paging and ordering by overriding
 * the boolean hooks.
 */
package kd.ebg.aqap.business.detail.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.reconciliation.KDProcessorFactory;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.util.CollectionUtils;

public abstract class AbstractDetailImpl extends AbstractBankXmlImpl implements IDetailTransfer,
    IBankService<BankDetailRequest, EBBankDetailResponse, BankDetailRequest> {

  private static EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractDetailImpl.class);

  /**
   * Default is false; a subclass returns true when the bank lists same-day details newest first,
   * and doBiz then reverses them.
   */
  public boolean isTodayDetailReverse(){
    return false;
  }

  public boolean isHistoryDetailReverse(){
    return false;
  }

  @Override
  public EBBankDetailResponse doBiz(BankDetailRequest request) {
    EBBankDetailResponse response;
    // Both branches return a response built by process; the paging branch merges several of them.
    if(isSupportPage()){
      response = doBizWithPage(request);
    }else {
      response = process(request);
    }
    // 区分出当日与历史明细分别处理排序问题
    if(!CollectionUtils.isEmpty(response.getDetails())) {
      // Only a one-day request for today counts as same-day. For example, start=end=today uses the
      // today flag, while start=end=yesterday, or a range from last week to today, uses the
      // history flag.
      if (request.getEndDate().isEqual(request.getStartDate()) && request.getEndDate().isEqual(LocalDate.now())) {
        // 统一顺序为正序，如果为倒序则反转顺序
        if (this.isTodayDetailReverse()) {
          // Reverses in place the list held by the response, so the returned object carries the
          // new order.
          Collections.reverse(response.getDetails());
          logger.info("此当日明细接口返回顺序为倒序，系统统一颠倒排序，保持正序");
        }
      } else {
        // 统一顺序为正序，如果为倒序则反转顺序
        if (this.isHistoryDetailReverse()) {
          Collections.reverse(response.getDetails());
          logger.info("此历史明细接口返回顺序为倒序，系统统一颠倒排序，保持正序");
        }
      }
    }
    return response;
  }

  public EBBankDetailResponse process(BankDetailRequest request) {
    try {
      // The flag is advanced before each phase (pack, connection, connected, parse), so the
      // context shows how far the query got when an exception is caught below.
      EBContext.getContext().setProcessFlag(PROCESS_PACK);
      String requestStr = pack(request);

      // Runs on every call, so in paging mode the class name is written again for each page.
      setDetailImpl();

      EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);

      //前置选择
      ConnectionFactory factory = getConnectionFactory();

      IConnection connection = getConnection(factory);

      openConnection(connection);

      //前置打开成功，记录状态
      EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);

      // The input stream is opened inside this block, so the output stream stays open until the
      // response has been read and parsed.
      try (OutputStream outputStream = getOutputStream(connection)) {

        //发送请求
        send(outputStream, requestStr);

        try (InputStream inputStream = getInputStream(connection)) {

          String responseStr = recv(inputStream);

          EBContext.getContext().setProcessFlag(PROCESS_PARSE);

          EBBankDetailResponse response = parse(request, responseStr);

          // Receives both the raw response text and the parsed detail list.
          KDProcessorFactory.getInstance().processDetailInfo(responseStr, response.getDetails());

          return response;
        }
      }
    } catch (Exception e) {
      // Any failure from pack through post-processing ends here. It is stored on the context and
      // rethrown as a service exception whose message includes e.getMessage() when that is not
      // empty.
      EBContext.getContext().setExceptionMsg(e);
      logger.error("明细查询出现异常:" + e.getMessage());
      String errorMsg =  ResManager.loadKDString("明细查询出现异常。","AbstractDetailImpl_0","ebg-aqap-business");
      if (!StringUtils.isEmpty(e.getMessage())) {
        errorMsg =  String.format( ResManager.loadKDString("明细查询出现异常:%s。","AbstractDetailImpl_1","ebg-aqap-business"),  e.getMessage());
      }
      throw EBExceiptionUtil.serviceException(errorMsg, e);
    }
  }

  /**
   * A null or empty params map is replaced with a new map set on the context; a non-empty map is
   * updated in place under the key detail_impl.
   */
  protected void setDetailImpl() {
    Map<String, String> runningParams = EBContext.getContext().getRunningParams();
    if (CollectionUtils.isEmpty(runningParams)) {
      runningParams = new HashMap<>(1);
      EBContext.getContext().setRunningParams(runningParams);
    }
    runningParams.put("detail_impl", this.getClass().getName());
  }

  public EBBankDetailResponse doBizWithPage(BankDetailRequest request) {
    List<DetailInfo> detailList = new ArrayList<>(16);
    // Paging state is reset to page 0 and not-last before the first request; each process call
    // then runs with whatever page state is current.
    setCurrentPage("0"); //注意先置0，从0页开始
    setLastPage(false);
    try {
      do{
        EBBankDetailResponse response = process(request);
        List<DetailInfo> subDetailList = response.getDetails();
        if (CollectionUtil.isNotEmpty(subDetailList)) {
          // Pages with null or empty detail lists add nothing; the others are appended in page
          // order.
          detailList.addAll(subDetailList);
        }
      }while(!isLastPage());
      return new EBBankDetailResponse(detailList);
    } catch (Exception e) {
      // Wraps again the service exception already thrown by process, along with any other failure.
      throw EBExceiptionUtil.serviceException(e);
    }
  }

  @Override
  public boolean match(BankDetailRequest request) {
    // Accepts every request.
    return true;
  }

  /**
   * Default interval of zero.
   */
  public long getBankInterval() {
    return 0L;
  }

  /**
   * Default is false, so doBiz makes a single process call unless a subclass opts into paging.
   */
  public boolean isSupportPage() {
    return false;
  }


}
