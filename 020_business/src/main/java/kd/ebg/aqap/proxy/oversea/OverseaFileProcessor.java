/*
 * Exchanges files with an overseas bank over SFTP, using the host, port, user, password and
 * folders of the current context's bank login. upload() puts one file into the upload folder.
 * fetchAndProcess() builds the bank version's handlers, downloads every file in the download
 * folder, hands each file to the handlers that take it, and saves what they return. Each public
 * call opens its own connection and closes it in finally. When the login's "is_need_pgp" is true,
 * files going up are PGP encrypted and files coming down are decrypted.
 */
package kd.ebg.aqap.proxy.oversea;

import com.google.common.collect.Lists;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.aqap.proxy.oversea.utils.PGPUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * The file exchange of an overseas bank version over SFTP, at the address of the current context's
 * bank login: files are put into its upload folder, and the files in its download folder are fetched
 * and handed to the version's registered handlers, whose balances, details and payment states are
 * stored. Where the login sets "is_need_pgp", files going up are PGP encrypted and files coming down
 * decrypted ({@link PGPUtils}).
 */
public class OverseaFileProcessor {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaFileProcessor.class);

    /**
     * Content is written as UTF-8 and, if PGP is on, encrypted with the file name passed along. It
     * is stored remotely under the same name. Any failure is rethrown with the file name in the
     * message.
     */
    public static void upload(String fileName, String content) {
        ChannelSftp sftp = connect();
        try {
            sftp.cd(RequestContextUtils.getBankParameterValue("upload_sftp_path"));
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            if (isNeedPgp()) {
                bytes = PGPUtils.encrypt(bytes, fileName);
            }
            sftp.put(new ByteArrayInputStream(bytes), fileName);
            logger.info("上传文件{}成功", fileName);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("上传文件%s到银行SFTP失败。",
                    "OverseaFileProcessor_0", "ebg-aqap-business"), fileName), e);
        } finally {
            close(sftp);
        }
    }

    /**
     * Fetches the bank's files and hands each to the handlers that take it, acknowledgements first.
     */
    public static void fetchAndProcess() {
        // Requires an EBContext on this thread, as set by the service facade. Its bank version
        // chooses the handler classes.
        EBContext context = EBContext.getContext();
        BankVersion bankVersion = BankBundleManager.getInstance().getBankVersionInfo(context.getBankVersionID());
        List<AbstractOverseaHandler> handlers = new ArrayList<>(4);
        for (Class<? extends AbstractBizHandler> handlerClass : bankVersion.getOverseaHandlerClasses()) {
            try {
                // Each handler class needs an accessible no-arg constructor. A reflective failure
                // aborts the call before any connection is made.
                AbstractOverseaHandler handler = (AbstractOverseaHandler) handlerClass.getDeclaredConstructor().newInstance();
                handler.initContext(context);
                handlers.add(handler);
            } catch (ReflectiveOperationException e) {
                throw EBExceiptionUtil.serviceException(e);
            }
        }
        // The connection is opened before the try, so a connection failure throws its own
        // exception and no cleanup runs.
        ChannelSftp sftp = connect();
        File localDir = null;
        try {
            localDir = Files.createTempDirectory("oversea").toFile();
            sftp.cd(RequestContextUtils.getBankParameterValue("download_sftp_path"));
            List<String> names = new ArrayList<>(16);
            // Lists the download folder and keeps only non-directory entries, which also drops "."
            // and "..".
            for (Object entry : (Vector<?>) sftp.ls(".")) {
                ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) entry;
                if (!lsEntry.getAttrs().isDir()) {
                    names.add(lsEntry.getFilename());
                }
            }
            // Acknowledgement files come first, then names in string order. Example: "B.940" and
            // an ack file "A.ack" give A.ack, B.940. Two non-ack files "b" and "a" give a, b.
            names.sort((a, b) -> isAck(handlers, a) != isAck(handlers, b) ? (isAck(handlers, a) ? -1 : 1) : a.compareTo(b));
            for (String name : names) {
                File file = new File(localDir, name);
                sftp.get(name, file.getPath());
                if (isNeedPgp()) {
                    // Decrypts in place by overwriting the local copy with the plain bytes.
                    Files.write(file.toPath(), PGPUtils.decrypt(Files.readAllBytes(file.toPath())));
                }
                // A file may go to several handlers or to none. A file no handler takes is still
                // removed remotely when enabled and deleted locally.
                for (AbstractOverseaHandler handler : handlers) {
                    if (handler.isNeedToProcessFile(name)) {
                        process(handler, file);
                    }
                }
                // Without remote deletion, the same files are listed and handled again on the next
                // fetch.
                if (bankVersion.isNeedDeleteSftpFile()) {
                    sftp.rm(name);
                }
                Files.delete(file.toPath());
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取银行SFTP文件失败。",
                    "OverseaFileProcessor_1", "ebg-aqap-business"), e);
        } finally {
            close(sftp);
            if (localDir != null) {
                localDir.delete();
            }
        }
    }

    private static boolean isAck(List<AbstractOverseaHandler> handlers, String name) {
        // True if any acknowledgement handler takes the name.
        return handlers.stream().anyMatch(h -> h instanceof AbstractACKHandler && h.isNeedToProcessFile(name));
    }

    private static void process(AbstractOverseaHandler handler, File file) {
        // Fresh lists for each file. An ACK handler returns its own payment list in place of the
        // empty one, MT940 and MT942 handlers fill all three, and a handler of any other kind
        // leaves them empty.
        List<OverseaDetail> details = Lists.newArrayList();
        List<PaymentInfo> payments = Lists.newArrayList();
        List<OverseaBalance> balances = Lists.newArrayList();
        if (handler instanceof AbstractACKHandler) {
            payments = ((AbstractACKHandler) handler).processFile(file);
        } else if (handler instanceof AbstractMT940Handler) {
            ((AbstractMT940Handler) handler).processFile(file, details, payments, balances);
        } else if (handler instanceof AbstractMT942Handler) {
            ((AbstractMT942Handler) handler).processFile(file, details, payments, balances);
        }
        logger.info("文件{}：明细{}笔，余额{}笔，付款{}笔", file.getName(), details.size(), balances.size(), payments.size());
        // Details, then balances, then payments are saved.
        OverseaDBHelper.saveDetails(details);
        OverseaDBHelper.saveBalances(balances);
        PaymentInfoService.getInstance().save(payments);
    }

    /**
     * Whether the bank login exchanges PGP-encrypted files ("is_need_pgp").
     */
    private static boolean isNeedPgp() {
        // Only "true", in any letter case, turns PGP on. Null or any other value means off.
        return Boolean.parseBoolean(RequestContextUtils.getBankParameterValue("is_need_pgp"));
    }

    private static ChannelSftp connect() {
        try {
            // Host comes from "ip" and port from "exchangePort". A port that is not a number fails
            // and is wrapped like any other connect failure.
            Session session = new JSch().getSession(RequestContextUtils.getBankParameterValue("upload_sftp_user"),
                    RequestContextUtils.getBankParameterValue("ip"),
                    Integer.parseInt(RequestContextUtils.getBankParameterValue("exchangePort")));
            session.setPassword(RequestContextUtils.getBankParameterValue("upload_sftp_cipher"));
            session.setConfig("StrictHostKeyChecking", "no");
            // Session and channel each wait up to 30000 ms (30 s) to connect.
            session.connect(30000);
            ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect(30000);
            return sftp;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("连接银行SFTP服务器失败。",
                    "OverseaFileProcessor_3", "ebg-aqap-business"), e);
        }
    }

    private static void close(ChannelSftp sftp) {
        // Disconnects the channel, then its session. Errors are only logged, so a close failure
        // never replaces the call's own result or exception.
        try {
            Session session = sftp.getSession();
            sftp.disconnect();
            session.disconnect();
        } catch (Exception e) {
            logger.error("关闭SFTP连接出错", e);
        }
    }
}
