/*
 * Fetches a file's content in one exchange over a sign connection. The name is written in the
 * login's charset and the output side is closed. Everything the platform sends until end of stream
 * is then collected, and the bytes are decoded with the same charset.
 */
package kd.ebg.aqap.banks.bjrcb.cmp.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Fetches the detail files that the platform leaves for a query: the file name is sent over the
 * detail file port (signPort, signProtocol) and the platform answers with the file's content.
 */
public class FileUtil {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FileUtil.class);

    public static String getDetailFile(String fileName) {
        String charset = RequestContextUtils.getCharset();
        IConnection connection = ConnectionFactory.getInstanceAutoInit().createSignConnection();
        connection.openConnection();
        try {
            // Try-with-resources closes the output stream before the input stream is opened, so
            // the name is fully written before reading starts.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(fileName.getBytes(charset));
            }
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Reads in 8 KB chunks until read returns -1. A chunk may be shorter than the
                // buffer, so only its first n bytes are kept.
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    content.write(buffer, 0, n);
                }
            }
            logger.info("获取明细文件{}成功", fileName);
            // Decoding is done once on the whole byte array, so a multi-byte character split
            // across two chunks still decodes correctly.
            return new String(content.toByteArray(), charset);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            // The connection is closed whether the exchange succeeds or throws. IOExceptions are
            // rethrown as service exceptions.
            connection.closeConnection();
        }
    }
}
