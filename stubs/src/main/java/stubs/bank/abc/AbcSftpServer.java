// Stand-in for 中国农业银行's SFTP server beside the front-end machine (Apache MINA SSHD): the customer
// puts the attachments of overseas remittances into /upload, and the front-end machine (GFAT01 in
// AbcDcWealth) ties a file to its remittance once it has arrived here.
package stubs.bank.abc;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubs.bank.h2h.SftpBankServer;

public class AbcSftpServer extends SftpBankServer {

    /** The files received in /upload, shared with the front-end machine in this JVM. */
    private static final Set<String> RECEIVED = ConcurrentHashMap.newKeySet();

    static boolean received(String fileName) {
        return RECEIVED.contains(fileName);
    }

    @Override
    protected String user() {
        return "abcsftp";
    }

    @Override
    protected String password() {
        return "abc-sftp-2026";
    }

    @Override
    protected void receive(String fileName, String content) {
        RECEIVED.add(fileName);
    }

    /** The bank sends nothing back over this server: its answers come from the front-end machine. */
    @Override
    protected void writeReports() {
    }

    @Override
    public int defaultPort() {
        return 18051;
    }
}
