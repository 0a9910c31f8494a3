/*
 * Reads open-API settings stored as object properties and downloads files over HTTP or HTTPS.
 * Every setting is looked up under object name receipt and object id common_business, each with
 * its own attribute key. The token URLs join the configured API base URL, normalized by handleUrl,
 * with a fixed path. download reads a whole response into memory through readInputStream and
 * writes it to a file, creating the directory when needed.
 */
package kd.ebg.aqap.business.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;
import kd.ebg.egf.common.utils.AESUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;

public class OpenApiUtil {

    /**
     * Path appended to the normalized base URL to form the app-token URL.
     */
    public static String appTokenUrlCangqiong ="/api/getAppToken.do";

    /**
     * Path appended to the normalized base URL to form the login URL.
     */
    public static String accessTokenUrl ="/api/login.do";

    public static boolean isUseOpenApi(){
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties objectProperties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("isUseOpenApi", "receipt", "common_business");
        if(objectProperties == null){
            return false;
        }
        // The stored value "true" returns true, and "false" or any non-"true" text
        // returns false. A missing property returns false.
        return Boolean.parseBoolean(objectProperties.getAttrValue());
    }

    public static String getAppTokenUrlFromCosmic(){
        return getCosmicApiUrl() + appTokenUrlCangqiong;
    }

    public static String getAccessTokenUrlCangqiong(){
        return getCosmicApiUrl() + accessTokenUrl;
    }


    /**
     * Reads the API base URL attribute and passes it through handleUrl, so a base URL that is only
     * a host and port gains the /ierp path.
     */
    private static String getCosmicApiUrl(){
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties objectProperties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("cosmic_api_url", "receipt", "common_business");
        return handleUrl(objectProperties.getAttrValue());
    }

    public static String getAppIdCangqiong() {
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties objectProperties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("cosmic_app_id", "receipt", "common_business");
        return objectProperties.getAttrValue();
    }

    /**
     * The stored attribute value goes through AESUtil.unencryptedDesEncrypt, and that converted
     * value is returned instead of the stored text.
     */
    public static String getAppSecuretCangqiong(){
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties objectProperties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("cosmic_app_securet", "receipt", "common_business");
        return AESUtil.unencryptedDesEncrypt(objectProperties.getAttrValue(),"");
    }

    public static String getCosmicAccountId(){
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties objectProperties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("cosmic_account_id", "receipt", "common_business");
        return objectProperties.getAttrValue();
    }

    /**
     * Returns the user name attribute value typed as Object.
     */
    public static Object getUserCangqiong(){
        ObjectPropertiesRepository objectPropertiesRepository = ObjectPropertiesRepository.getInstance();
        ObjectProperties objectProperties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("cosmic_user_name", "receipt", "common_business");
        return objectProperties.getAttrValue();
    }

    public static String handleUrl(String apiUrl) {
        if (!Objects.nonNull(apiUrl)) {
            return "";
        }
        String[] array = apiUrl.split("//");
        // split drops trailing empty strings, so input made only of // separators gives an empty
        // array and is returned as given.
        if (array.length < 1) {
            return apiUrl;
        }
        String second = array[array.length - 1];
        if (!second.contains("/")) {
            apiUrl += "/ierp";
        }
        return apiUrl;
    }

    public static void download(String urlStr, String fileName, String savePath) {
        try {
            // HTTPS is chosen when the text https appears anywhere in the URL, not only in the
            // scheme; both branches end up as an HttpURLConnection.
            boolean https = urlStr.contains("https");
            // 构造URL
            URL url = new URL(urlStr);
            // 打开连接

            HttpURLConnection conn;
            if(https){
                HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
                conn = connection;
            }else {
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                conn = connection;
            }
            // Reads may wait up to 180 seconds, while connecting gets 3 seconds.
            conn.setReadTimeout(180 * 1000);
            conn.setConnectTimeout(3 * 1000);
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            try (InputStream inputStream = conn.getInputStream()) {
                // 读取URL的数据
                byte[] getData = readInputStream(inputStream);
                // The directory and any missing parents are created before writing, and an
                // existing file with the same name is overwritten.
                File saveDir = FileCommonUtils.getFileByPath(savePath);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                try (FileOutputStream fos = new FileOutputStream(saveDir + File.separator + fileName)) {
                    fos.write(getData);
                }
            }
        } catch (Exception e) {
            // Any exception, including the IOException that getInputStream throws for an HTTP
            // error status, is rethrown as a service exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 从输入流中获取字节数组
     *
     * @param inputStream
     * @return
     * @throws IOException
     */
    private static byte[] readInputStream(InputStream inputStream) throws IOException {
        // Copies at most 1024 bytes per read until read returns -1, so the whole body is held in
        // memory before it is returned.
        byte[] buffer = new byte[1024];
        int len;
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        }
    }

}
