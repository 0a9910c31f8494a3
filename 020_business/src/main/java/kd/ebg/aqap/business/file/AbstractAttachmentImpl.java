/*
 * Gives bank attachment handlers shared helpers: they fill a local attachment folder from the
 * platform file service or an OpenAPI download, then send files to the bank over SFTP, multipart
 * HTTP or the framework's connection pipeline, and record the result on each PayAttachment.
 * prepareAttachment must run before an upload so that the file exists under
 * getOverseaAttachmentPath, which builds and creates the folder on every call. The OpenAPI route
 * chains getAppToken into getAccessToken, and both cache their token in CosmicCache per custom ID.
 * sendAndRecvMsg stores a process flag in EBContext so that a failure before the request leaves
 * counts as a failed payment and a failure after it counts as an unknown outcome.
 */
package kd.ebg.aqap.business.file;

import com.alibaba.fastjson.JSONObject;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.ebg.aqap.business.file.atomic.IUpload;
import kd.ebg.aqap.common.entity.biz.status.AttachmentState;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.PayAttachment;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Description: 企业银企联附件基类
 **/
public abstract class AbstractAttachmentImpl extends AbstractBankXmlImpl implements IUpload {
    /**
     * Instance field rather than static, so each handler object gets its logger from EBGLogger
     * when it is created.
     */
    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractAttachmentImpl.class);
    /**
     * Fixed user agent string that downloadFileFromFileServer passes to FileService.download on
     * the non-OpenAPI route.
     */
    public final String userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36";

    /**
     * Takes one attachment and returns a string; subclasses supply the body, so the format is
     * theirs alone.
     */
    public abstract String pack(PayAttachment payAttachment);

    /**
     * Returns nothing, so whatever a subclass reads from the response must be written back onto
     * the given attachment.
     */
    public abstract void parse(PayAttachment payAttachment, String response);


    /**
     * 根据银行参数建立SFTP连接
     *
     * @return 连接失败时返回null
     */
    protected ChannelSftp getChannelSftp() {
        // Reads the five upload_sftp_* bank parameters from the current EBContext and connects;
        // JSch and IO failures are logged and give null, so callers must check the result before
        // using it.
        ChannelSftp channelSftp = null;
        // ftp地址
        EBContext context = EBContext.getContext();
        IParameter parameter = context.getParameter();
        String ftpIP = parameter.getBankParameter("upload_sftp_ip");
        String ftpPortStr = parameter.getBankParameter("upload_sftp_port");
        String ftpCertPath = parameter.getBankParameter("upload_sftp_cert_path");
        String ftpUserName = parameter.getBankParameter("upload_sftp_user");
        String ftpPassword = parameter.getBankParameter("upload_sftp_cipher");
        // Runs outside the try, so a missing or non-numeric port parameter throws
        // NumberFormatException to the caller instead of returning null.
        int ftpPort = Integer.parseInt(ftpPortStr);
        try {
            // The key passphrase passed here is always empty, so startConnect always takes the
            // addIdentity branch that has no passphrase.
            channelSftp = startConnect(ftpIP, ftpPort, ftpUserName, ftpPassword, ftpCertPath, "");

        } catch (JSchException | IOException e) {
            logger.error("sftp连接异常",e);
        }
        return channelSftp;
    }

    /**
     * Builds a JSch session with an optional private key and an optional password, then opens an
     * "sftp" channel on it. The session and the channel stay open and belong to the caller, who
     * must disconnect them.
     */
    public ChannelSftp startConnect(String host, int port, String username, String ftpPassword, String ftpCertFileName, String ftpCertPassword) throws JSchException, IOException {
        JSch jsch = new JSch();// 创建JSch对象
        logger.info("准备建立SFTP连接。");
        // A key is added only when a cert file name is given and getFtpCert finds a stored cert;
        // otherwise login relies on the password alone.
        if (!StringUtils.isEmpty(ftpCertFileName)) {
            String ftpCert = getFtpCert();
            if (StringUtils.isNotEmpty(ftpCert)) {
                File cert = FileCommonUtils.getFileByPath(getFtpCertPath(), ftpCertFileName);
                String ftpCertPath = getFtpCertPath() + File.separator + ftpCertFileName;
                File certFile = new File(ftpCertPath);
                // The cert is written only when no local file exists yet, so a later change to the
                // stored cert does not replace a file already under cert/customID.
                if (!cert.exists()) {//在这里进行判断，如果本地没有相应的证书则生成文件
                    logger.info("证书不存在，开始保存到对应目录:"+ftpCertPath);
                    FileUtils.write(certFile, ftpCert, StandardCharsets.UTF_8);
                    File fileByPath = FileCommonUtils.getFileByPath(ftpCertPath);
                    if (fileByPath.exists()) {
                        logger.info("证书保存成功");
                    }
                }
                // An empty passphrase selects the one-argument addIdentity overload, which loads
                // the key file without decryption.
                if (StringUtils.isEmpty(ftpCertPassword)) {
                    jsch.addIdentity(ftpCertPath);// 设置私钥
                } else {
                    jsch.addIdentity(ftpCertPath, ftpCertPassword);// 设置私钥
                }
            }
        }
        Session session = jsch.getSession(username, host, port);
        // With "no", JSch accepts a host key it has not seen before instead of rejecting the
        // connection.
        session.setConfig("StrictHostKeyChecking", "no");
        //设置登陆超时时间
        session.setTimeout(600000);
        // The password is optional, so key-only login works when the cipher parameter is empty.
        if (!StringUtils.isEmpty(ftpPassword)) {
            session.setPassword(ftpPassword);
        }
        session.connect(30000);//设置连接超时时间30s
        // The cast below depends on the "sftp" channel type requested here.
        Channel channel = session.openChannel("sftp");
        channel.connect();
        ChannelSftp sftp = (ChannelSftp)channel;
        logger.info("Connected to " + host + ".");
        return sftp;
    }


    /**
     * 通过相对路径找寻文件
     *
     * @param path 相对路径
     * @return 文件
     */
    private File getFileByPath(String path) {
        // checkPath runs on the relative path before the File is built.
        return new File(FileCommonUtils.checkPath(path));
    }

    /**
     * 通过相对路径和名称获得文件
     *
     * @param path
     * @param fileName
     * @return
     */
    private File getFileByPath(String path, String fileName) {
        // Joins path and name with the platform separator, then runs the result through checkPath
        // like the single-argument overload.
        String url = path + File.separator + fileName;
        return new File(FileCommonUtils.checkPath(url));
    }

    /**
     * 获得ftp上传的证书
     * @return String
     */
    private String getFtpCert() {
        // Looks up the stored cert under the fixed key "ftp_cert_path" for the current request's
        // bank login ID and custom ID. Returns null when there is no record; otherwise it decodes
        // and decrypts the content and returns it as a string.
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("ftp_cert_path",
                RequestContextUtils.getRequestContext().getBankLoginID(),
                RequestContextUtils.getRequestContext().getCustomID());
        if (certInfo == null) {
            return null;
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        // Decryption takes the custom ID and cert ID from the record and the cipher version found
        // by getCipherInfo.
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return getKey(fileContent);
    }

    private CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);

        // Version 0 goes through the JDK decoder, which throws on characters outside the Base64
        // alphabet; other versions use commons-codec, which skips such characters.
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

    private String getKey(byte[] fileContent) {
        return StringUtils.byteToString(fileContent);
    }

    /**
     * 获得用户的相关证书资源——ftp所需要上传的证书存放路路径
     * @return
     */
    private String getFtpCertPath(){
        // Returns user.dir/cert/customID and creates it if missing. For example, with user.dir
        // "/app" and custom ID "C1" the result is "/app/cert/C1".
        EBContext context = EBContext.getContext();
        String customID = context.getCustomID();
        String storageRootPath = System.getProperty("user.dir");
        checkAndCreatePath(storageRootPath+File.separator+"cert"+File.separator+customID);
        return storageRootPath+File.separator+"cert"+File.separator+customID;
    }

    /**
     * 通过SFTP的方式上传文件
     *
     * @param channelSftp             上传连接
     * @param overseaAttachmentPath   文件在平台上的路径
     * @param fileName                文件名
     * @param uploadDirectory         上传的服务器路径
     * @return 是否上传成功
     */
    protected boolean uploadToBankBySFTP(ChannelSftp channelSftp, String overseaAttachmentPath, String fileName, String uploadDirectory) {
        // Changes to uploadDirectory on the given channel and streams the local file under the
        // same name. Every failure is logged and gives false rather than throwing, and the channel
        // is left open for the caller.
        try {
            channelSftp.cd(uploadDirectory);//跳转的指定的服务器路径下
            //将文件集上传到服务器
            try (FileInputStream fis = new FileInputStream(overseaAttachmentPath + File.separator + fileName);) {
                try {
                    // put resolves fileName against the directory set by the cd above, so the
                    // order of these two calls matters.
                    channelSftp.put(fis, fileName);
                    logger.info(String.format("上传文件%s成功!",fileName));
                    return true;
                } catch (Exception e) {
                    logger.error("上传文件出错",e);
                    return false;
                }
            }
        } catch (IOException e) {
            logger.error("找不到待上传文件" + overseaAttachmentPath,e);
            return false;
        } catch (SftpException e) {
            logger.error("SFTP上传异常。",e);
            return false;
        }
    }

    /**
     * 确保附件已存在于本地，不存在时从文件服务器下载
     * @param attachments 需要准备的附件
     */
    protected void prepareAttachment(List<PayAttachment> attachments) {
        /** 用于辅助选择通过什么方式下载用户上传的附件 */
        boolean isUseOpenApi = OpenApiUtil.isUseOpenApi();
        // isUseOpenApi is read once before the loop, so every attachment in one call uses the same
        // download route. Only files missing locally are fetched, and a download may rewrite the
        // attachment's file path and name.
        attachments.forEach(payAttachment -> {
            String fileName = payAttachment.getFileName();
            //文件存放在当前的bankVersionID对应的目录下
            String overseaAttachmentPath = getOverseaAttachmentPath(payAttachment.getBankVersionID());
            /* 通过附件路径和文件名找到运行项目中的文件 */
            File file = FileCommonUtils.getFileByPath(overseaAttachmentPath, fileName);
            if (!file.exists()) {
                downloadFileFromFileServer(payAttachment, isUseOpenApi);
            }
        });

    }
    /* 获得项目中存放附件的根路径 */
    protected String getOverseaAttachmentPath(String bankVersionID) {
        // The bankVersionID comes before "attachment" in the result. For example, custom ID "C1"
        // and version "B2" give "/oversea/C1/B2/attachment" with "/" as separator.
        return getPath(getStorageRootPath(),"attachment",bankVersionID);
    }
    /* 获得存放附件的根路径 */
    private String getStorageRootPath() {
        // The root starts at the filesystem root, not under user.dir as the cert folder does, and
        // it is created on each call.
        EBContext context = EBContext.getContext();
        String customID = context.getCustomID();
        checkAndCreatePath(File.separator+"oversea"+File.separator+customID);
        return File.separator+"oversea"+File.separator+customID;
    }
    private String getPath(String rootPath, String path, String bankVersionID) {
        StringBuilder sb = new StringBuilder();
        // getPath's second argument is appended after bankVersionID, so its parameter names do not
        // match the order of the path segments.
        sb.append(rootPath).append(File.separator).append(bankVersionID).append(File.separator).append(path);
        String fixedPath = sb.toString();
        checkAndCreatePath(fixedPath);
        return fixedPath;
    }
    /**
     * Creates the whole directory chain when it is missing. Only an exception thrown by mkdirs
     * becomes a service exception; its boolean result is not checked.
     */
    private void checkAndCreatePath(String path) {
        /* 获得文件 */
        File file = FileCommonUtils.getFileByPath(path);
        if(!file.exists()){
            try {
                /* 当不存在时，就创建 */
                file.mkdirs();
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("创建路径: %s发生异常。", "AbstractAttachmentImpl_10", "ebg-aqap-business"), path), e);
            }
        }
    }
    /**
     * 通过http的方式上传文件
     *
     * @param requestUrl
     * @param localFilePath       文件路径(不包括文件名)
     * @param fileName            文件名
     * @param binaryBodyName      文件的参数名
     * @param body                文件以外的参数
     * @return String                     http  response的内容
     */
    protected String uploadToBankByHttp(String requestUrl,
                                        String localFilePath,
                                        String fileName,
                                        String binaryBodyName,
                                        Map<String, String> body) {
        // Sends the local file at localFilePath/fileName as one multipart part named
        // binaryBodyName, with each entry of body as a UTF-8 text part. It returns the response
        // text on HTTP 200 and throws a service exception in every other case.
        logger.info("文件上传请求地址：{}", requestUrl);
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(requestUrl);

            //启用 multipart mode ，上传文件
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // The file part uses fileName as its filename and multipart/form-data as its content
            // type.
            builder.addBinaryBody(
                    binaryBodyName,
                    FileUtils.getFile(localFilePath + File.separator + fileName),
                    ContentType.MULTIPART_FORM_DATA,
                    fileName
            );


            //构建其他参数
            ContentType contentType = ContentType.create("multipart/form-data", Charset.forName("UTF-8"));
            // body must not be null; a null map throws NullPointerException here, which the catch
            // below wraps. An empty map sends the file part alone.
            for (Map.Entry<String, String> entry : body.entrySet()) {
                builder.addTextBody(entry.getKey(), entry.getValue(), contentType); // 参数
            }

            HttpEntity entity = builder.build();
            httpPost.setEntity(entity);

            //执行post请求
            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // This exception is thrown inside the try, so the catch below wraps it again. A 500
            // therefore arrives as the outer "上传文件异常" message that contains the inner status-code
            // message.
            if (statusCode != 200) {
                logger.error("上传文件返回非200状态码:" + statusCode);
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("上传文件异常，银行返回http状态码%s", "AbstractAttachmentImpl_3", "ebg-aqap-business"), statusCode)
                );
            }
            HttpEntity responseEntity = response.getEntity();
            // With no charset in the response's content type, EntityUtils decodes the body as
            // ISO-8859-1.
            String responseStr = EntityUtils.toString(responseEntity);
            logger.info("上传文件响应报文：" + responseStr);
            return responseStr;
        } catch (Exception e) {
            logger.error("上传文件异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("上传文件异常：%s。", "AbstractAttachmentImpl_4", "ebg-aqap-business"),e.getMessage()), e
            );
        }
    }

    /**
     * Same request as the file-path overload, but the file part comes from bytes already held in
     * memory, so no local file is read.
     */
    protected String uploadToBankByHttp(String requestUrl,
                                        byte[] fileByte,
                                        String fileName,
                                        String binaryBodyName,
                                        Map<String, String> body) {
        logger.info("文件上传请求地址：{}", requestUrl);
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(requestUrl);

            //启用 multipart mode ，上传文件
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.addBinaryBody(
                    binaryBodyName,
                    fileByte,
                    ContentType.MULTIPART_FORM_DATA,
                    fileName
            );


            //构建其他参数
            ContentType contentType = ContentType.create("multipart/form-data", Charset.forName("UTF-8"));
            for (Map.Entry<String, String> entry : body.entrySet()) {
                builder.addTextBody(entry.getKey(), entry.getValue(), contentType); // 参数
            }

            HttpEntity entity = builder.build();
            httpPost.setEntity(entity);

            //执行post请求
            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                logger.error("上传文件返回非200状态码:" + statusCode);
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("上传文件异常，银行返回http状态码%s", "AbstractAttachmentImpl_3", "ebg-aqap-business"), statusCode)
                );
            }
            HttpEntity responseEntity = response.getEntity();
            String responseStr = EntityUtils.toString(responseEntity);
            logger.info("上传文件响应报文：" + responseStr);
            return responseStr;
        } catch (Exception e) {
            logger.error("上传文件异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("上传文件异常：%s。", "AbstractAttachmentImpl_4", "ebg-aqap-business"),e.getMessage()), e
            );
        }
    }




    /**
     * Downloads one attachment into its local folder. The OpenAPI route adds an access token to
     * the attachment's download URL; the file-service route downloads by path. Either route turns
     * any Throwable into a service exception that keeps only the message.
     */
    private void downloadFileFromFileServer(PayAttachment payAttachment, boolean isUseOpenApi) {
        String path = payAttachment.getFilePath();
        String fileName = payAttachment.getFileName();
        String overseaAttachmentPath = getOverseaAttachmentPath(payAttachment.getBankVersionID());
        if(isUseOpenApi){
            try {
                // 直接通过OpenApi下载
                String customID = EBContext.getContext().getCustomID();
                // getAppToken runs first; getAccessToken then uses it, and each may be served from
                // CosmicCache.
                String accessToken = getAccessToken(customID,getAppToken(customID));
                StringBuilder requestUrlBuilder = new StringBuilder();
                // The token is added with "&", so the download URL must already have a query
                // string. For example, a URL ending in "?id=1" becomes "...?id=1&access_token=T".
                requestUrlBuilder.append(payAttachment.getDownloadUrl());
                requestUrlBuilder.append("&access_token=");
                requestUrlBuilder.append(accessToken);
                String requestUrl = requestUrlBuilder.toString();
                logger.info("openapi下载附件请求url：{}",requestUrl);
                OpenApiUtil.download(requestUrl,fileName,overseaAttachmentPath);
                logger.info("openapi下载附件成功,文件保存路径:"+overseaAttachmentPath+ File.separator+fileName);
            }catch (Throwable e){
                logger.error("通过openapi下载附件异常",e);
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("通过openapi下载附件异常%s", "AbstractAttachmentImpl_5" , "ebg-aqap-business"), e.getMessage()));
            }
        }else {
            /* 根据路径从服务器中获得文件 */
            FileService fs = FileServiceFactory.getAttachmentFileService();
            String orignalPath = path;

            // 路径中不含"."时视为加密路径，需转换为原始路径
            if(!path.contains(".")){
                orignalPath = fs.getFileServiceExt().getRealPath(path);
                logger.info(String.format("附件路径%s是加密的，转换后获得原始路径：%s",path,orignalPath));
                fileName = orignalPath.substring(orignalPath.lastIndexOf("/")+1);
                payAttachment.setFilePath(orignalPath);
                payAttachment.setFileName(fileName);
            }
            // The target file is opened before the download starts, using the name that may have
            // been replaced above.
            try (OutputStream out = new FileOutputStream(overseaAttachmentPath + File.separator + fileName)) {
                fs.download(orignalPath, out, userAgent);
                logger.info("从文件服务器下载文件成功，文件路径"+overseaAttachmentPath+ File.separator+fileName);
            } catch (Throwable e) {
                logger.error("从文件服务器下载文件异常",e);
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("从文件服务器通过微服务下载文件异常%s", "AbstractAttachmentImpl_6" , "ebg-aqap-business"), e.getMessage()));
            }
        }
    }
    /**
     * Returns the app token cached under customNo + "_aqap_app_token", or requests a new one and
     * caches it for 60 minutes. The inner catch wraps failures once and the outer catch wraps them
     * again.
     */
    private String getAppToken(String customNo) {
        String appTokenKey = customNo + "_aqap_app_token";
        try {
            String appToken = CosmicCache.get(appTokenKey);
            logger.info("从redis获得的apptoken：" + appToken);
            if (StringUtils.isEmpty(appToken)) {
                logger.info("需要发请求获取apptoken");
                try (CloseableHttpClient httpClient = HttpClients.createDefault();) {
                    HttpPost httpPost = new HttpPost(OpenApiUtil.getAppTokenUrlFromCosmic());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appId", OpenApiUtil.getAppIdCangqiong());
                    jsonObject.put("appSecuret", OpenApiUtil.getAppSecuretCangqiong());
                    String accountId = OpenApiUtil.getCosmicAccountId();
                    // A configured account ID takes priority; otherwise the current
                    // RequestContext's account ID is sent.
                    if (Objects.nonNull(accountId)) {
                        jsonObject.put("accountId", accountId);
                    } else {
                        jsonObject.put("accountId", RequestContext.get().getAccountId());
                    }
                    StringEntity entity = new StringEntity(jsonObject.toString());
                    entity.setContentEncoding("utf-8");
                    entity.setContentType("application/json");
                    httpPost.setEntity(entity);
                    // 日志中不输出应用密钥
                    JSONObject logJson = new JSONObject(jsonObject);
                    logJson.remove("appSecuret");
                    logger.info("发送请求获取AppToken-请求报文：" + logJson.toJSONString());
                    logger.info("发送请求获取AppToken：" + httpPost.getURI());

                    HttpResponse response = httpClient.execute(httpPost);

                    String result = EntityUtils.toString(response.getEntity());
                    logger.info("获取AppToken响应报文：" + result);
                    JSONObject responseJson = JSONObject.parseObject(result);
                    // A response without a "data" object is rejected; a missing "app_token" inside
                    // it fails on toString and ends in the catch below.
                    JSONObject data = (JSONObject) responseJson.get("data");
                    if (data == null) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("苍穹返回报文没data数据 %s。", "AbstractAttachmentImpl_2", "ebg-aqap-business"), responseJson));

                    }
                    appToken = data.get("app_token").toString();
                    // putIfAbsentWithExpire keeps an entry that another caller has already stored,
                    // yet this call still returns the token it just received.
                    CosmicCache.putIfAbsentWithExpire(appTokenKey, appToken, 60, TimeUnit.MINUTES);
                    if (StringUtils.isEmpty(appToken)) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取apptoken-苍穹返回错误：%s。", "AbstractAttachmentImpl_1", "ebg-aqap-business"), result));
                    }
                } catch (Exception e) {
                    logger.error("获取apptoken-苍穹返回错误：{}", e.getMessage());
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取apptoken-苍穹返回错误：%s。", "AbstractAttachmentImpl_1", "ebg-aqap-business"), e.getMessage()), e);
                }
            }
            return appToken;
        }catch (Exception e) {
            logger.error("获取apptoken异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Returns the access token cached under customNo + "_aqap_access_token", or requests one with
     * the given app token and caches it for 1800 seconds, which is 30 minutes and half the app
     * token's lifetime.
     */
    private String getAccessToken(String customNo, String appToken) {
        /* 没有apptoken后续就是做无用功 */
        if(StringUtils.isEmpty(appToken)){
            // The token this call returns is not assigned, so the request below still sends the
            // appToken argument as passed.
            getAppToken(customNo);
        }
        String accessTokenKey = customNo + "_aqap_access_token";
        try {
            String accessToken = CosmicCache.get(accessTokenKey);
            logger.info("从redis获得的accessToken："+accessToken);
            if (StringUtils.isEmpty(accessToken)) {
                try (CloseableHttpClient httpClient = HttpClients.createDefault();) {
                    HttpPost httpPost = new HttpPost(OpenApiUtil.getAccessTokenUrlCangqiong());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user", OpenApiUtil.getUserCangqiong());
                    jsonObject.put("apptoken", appToken);
                    String accountId = OpenApiUtil.getCosmicAccountId();
                    // Same account ID choice as getAppToken: configured value first, then the
                    // request context.
                    if(Objects.nonNull(accountId)){
                        jsonObject.put("accountId", accountId);
                    }else {
                        jsonObject.put("accountId",RequestContext.get().getAccountId());
                    }
                    StringEntity entity = new StringEntity(jsonObject.toString());
                    entity.setContentEncoding("utf-8");
                    entity.setContentType("application/json");
                    httpPost.setEntity(entity);
                    logger.info("发送请求获取AccessToken-请求报文：" + jsonObject.toJSONString());
                    logger.info("发送请求获取AccessToken：" + httpPost.getURI());
                    HttpResponse response = httpClient.execute(httpPost);
                    String result = EntityUtils.toString(response.getEntity());
                    logger.info("获取AccessToken响应报文：" + result);
                    JSONObject responseJson = JSONObject.parseObject(result);
                    // As with the app token, a missing "data" object gives a service exception
                    // that carries the raw response.
                    JSONObject data = (JSONObject) responseJson.get("data");
                    if (data == null) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("苍穹返回报文没data数据 %s。", "AbstractAttachmentImpl_2", "ebg-aqap-business"), result));
                    }
                    accessToken = data.get("access_token").toString();
                    CosmicCache.putIfAbsentWithExpire(accessTokenKey, accessToken, 1800, TimeUnit.SECONDS);
                    if (StringUtils.isEmpty(accessToken)) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取apptoken-苍穹返回错误：%s。", "AbstractAttachmentImpl_1", "ebg-aqap-business"), result));
                    }
                } catch (Exception e) {
                    logger.error("getAccessToken-苍穹返回错误：{}", e.getMessage());
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取apptoken-苍穹返回错误：%s。", "AbstractAttachmentImpl_1", "ebg-aqap-business"), e.getMessage()), e);
                }
            }
            return accessToken;
        }catch (Exception e) {
            logger.error("获取accesstoken异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Copies the state's ID, English name and Chinese name into status, statusName and statusMsg,
     * and stores the bank's status and message unchanged.
     */
    protected void setUploadStatus(PayAttachment payAttachment, AttachmentState attachmentState, String bankStatus, String bankMsg) {
        payAttachment.setStatus(attachmentState.getId());
        payAttachment.setStatusName(attachmentState.getEnName());
        payAttachment.setStatusMsg(attachmentState.getCnName());
        payAttachment.setBankStatus(bankStatus);
        payAttachment.setBankMsg(bankMsg);
    }

    /**
     * Applies the same five fields to every attachment in the list; an empty list changes nothing.
     */
    protected void setUploadStatus(List<PayAttachment> payAttachments, AttachmentState attachmentState, String bankStatus, String bankMsg) {
        payAttachments.forEach(payAttachment -> {
            payAttachment.setStatus(attachmentState.getId());
            payAttachment.setStatusName(attachmentState.getEnName());
            payAttachment.setStatusMsg(attachmentState.getCnName());
            payAttachment.setBankStatus(bankStatus);
            payAttachment.setBankMsg(bankMsg);
        });

    }
    /**
     * Sends the request text through the framework connection and returns the raw response. The
     * EBContext process flag records how far the call got, and the catch below uses it to choose
     * between a failed and an unknown payment exception.
     */
    protected String sendAndRecvMsg(String rqstStr) {
        try {
            // Set before any connection work, so a failure in the factory, connection or open step
            // is reported as a connection error.
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            // 获取通信管道工厂
            ConnectionFactory factory = getConnectionFactory();
            // 获取通信管道
            IConnection conn = getConnection(factory);
            // 连接通信管道
            openConnection(conn);
            // From here on the request may reach the bank, so any later failure cannot be treated
            // as a plain failure.
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            try (OutputStream os = getOutputStream(conn)) {
                send(os, rqstStr);
                // The stream is closed here and then again by try-with-resources, which is why the
                // quiet close is used.
                closeOutputStreamQuietly(os);
                try (InputStream is = getInputStream(conn)) {
                    String rspStr = recv(is);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    closeInputStreamQuietly(is);
                    return rspStr;
                }
            } catch (Throwable t) {
                String errorMsg =ResManager.loadKDString("附件上传请求报文发送后出现异常。","AbstractAttachmentImpl_9", "ebg-aqap-business") ;
                throw EBExceiptionUtil.payUnknownException(errorMsg,t);
            }
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            // After connecting, the bank may already have processed the request, so the outcome is
            // reported as unknown rather than failed.
            if (EBContext.getContext().getProcessFlag() == PROCESS_CONNECTED || EBContext.getContext().getProcessFlag() == PROCESS_PARSE) {
                throw EBExceiptionUtil.payUnknownException(e.getMessage(), e);
            }
            // Stays empty when the flag is neither PROCESS_CONNECTION nor PROCESS_PACK, so the
            // failure exception below then carries an empty message.
            String errorMsg = "";
            if (EBContext.getContext().getProcessFlag() == PROCESS_CONNECTION) {
                errorMsg = ResManager.loadKDString("创建附件上传连接时出现异常。","AbstractAttachmentImpl_7", "ebg-aqap-business");
            } else if (PROCESS_PACK == EBContext.getContext().getProcessFlag()) {
                errorMsg = ResManager.loadKDString("打包附件上传请求报文出现异常。","AbstractAttachmentImpl_8", "ebg-aqap-business");
            }
            // Before connecting, nothing was sent, so the attachment upload is reported as a
            // definite failure.
            throw EBExceiptionUtil.payFailException(errorMsg, e);
        }
    }
}
