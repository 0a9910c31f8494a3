// Stand-in for a host-to-host bank's SFTP server (Apache MINA SSHD): the customer puts payment files
// into /upload and fetches the bank's acknowledgements and statements from /download.
package stubs.bank.h2h;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.FileHandle;
import org.apache.sshd.sftp.server.Handle;
import org.apache.sshd.sftp.server.SftpEventListener;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.bouncycastle.openpgp.PGPException;

import stubs.bank.BankServer;
import stubs.bank.Ledger;

/**
 * The bank's mailbox over SFTP, for one user and password. A file written into /upload is handed to
 * {@link #receive} once closed; whenever a client opens an SFTP session, the bank first writes its
 * current statements into /download ({@link #writeReports}).
 */
public abstract class SftpBankServer implements BankServer {

    protected Ledger ledger;
    /** The bank's PGP keys when it takes and gives files PGP encrypted, else null. */
    protected Pgp pgp;
    private Path root;
    private SshServer sshd;
    private final AtomicLong fileSeq = new AtomicLong();

    /** The SFTP user the bank gave the customer. */
    protected abstract String user();

    protected abstract String password();

    /** Carries out an uploaded file and writes the bank's answers with {@link #write}. */
    protected abstract void receive(String fileName, String content) throws IOException;

    /** Writes the bank's current statements of its accounts with {@link #write}. */
    protected abstract void writeReports() throws IOException;

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        this.ledger = ledger;
        root = Files.createTempDirectory(getClass().getSimpleName());
        Files.createDirectories(root.resolve("upload"));
        Files.createDirectories(root.resolve("download"));
        SftpSubsystemFactory sftp = new SftpSubsystemFactory();
        sftp.addSftpEventListener(new SftpEventListener() {
            @Override
            public void initialized(ServerSession session, int version) throws IOException {
                synchronized (SftpBankServer.this) {
                    writeReports();
                }
            }

            @Override
            public void closed(ServerSession session, String remoteHandle, Handle localHandle, Throwable thrown) throws IOException {
                Path file = localHandle.getFile();
                if (thrown == null && localHandle instanceof FileHandle
                        && ((FileHandle) localHandle).getOpenOptions().contains(StandardOpenOption.WRITE)
                        && file.getParent() != null && "upload".equals(String.valueOf(file.getParent().getFileName()))) {
                    synchronized (SftpBankServer.this) {
                        receive(file.getFileName().toString(), new String(readUpload(Files.readAllBytes(file)), StandardCharsets.UTF_8));
                    }
                }
            }
        });
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> user().equals(user) && password().equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(sftp));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sshd.start();
        return sshd.getPort();
    }

    /** An uploaded file as the bank reads it: decrypted when it uses PGP; one it cannot decrypt reads as empty (unreadable). */
    private byte[] readUpload(byte[] bytes) {
        try {
            return pgp == null ? bytes : pgp.decrypt(bytes);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** Puts a file into /download whole (PGP encrypted when the bank uses PGP), so that a client never sees it half written. */
    protected void write(String fileName, String content) throws IOException {
        Path temp = root.resolve(fileName + ".tmp");
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        try {
            Files.write(temp, pgp == null ? bytes : pgp.encrypt(bytes, fileName));
        } catch (PGPException e) {
            throw new IOException(e);
        }
        Files.move(temp, root.resolve("download").resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
    }

    /** A six-digit counter, so that the bank's answer files sort in the order they were written. */
    protected String nextSeq() {
        return String.format("%06d", fileSeq.incrementAndGet());
    }

    /** The ISO 20022 reason code of a payment the ledger refused. */
    protected static String reasonCode(String reason) {
        if (reason.startsWith("unknown account")) {
            return "AC01";
        } else if (reason.startsWith("insufficient")) {
            return "AM04";
        } else if (reason.startsWith("invalid amount")) {
            return "AM12";
        } else if (reason.startsWith("payee name")) {
            return "BE01";
        } else if (Ledger.REPEATED_REF.equals(reason)) {
            return "AM05";
        }
        return "NARR";
    }

    @Override
    public void close() {
        try {
            if (sshd != null) {
                sshd.stop(true);
            }
            if (root != null) {
                try (Stream<Path> paths = Files.walk(root)) {
                    paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
