// Starts every bank stand-in found in this package on its default port, over one ledger.
package stubs.bank;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

public class BankServers {

    /** Every bank stand-in class on the class path, under package stubs.bank. */
    public static List<BankServer> all() throws ReflectiveOperationException {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AssignableTypeFilter(BankServer.class));
        List<BankServer> servers = new ArrayList<>();
        for (BeanDefinition definition : scanner.findCandidateComponents("stubs.bank")) {
            servers.add((BankServer) Class.forName(definition.getBeanClassName()).getDeclaredConstructor().newInstance());
        }
        return servers;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: BankServers <ledger.json>");
            System.exit(2);
        }
        Ledger ledger = Ledger.load(Paths.get(args[0]));
        for (BankServer server : all()) {
            int port = server.start(ledger, server.defaultPort());
            System.out.println(server.getClass().getSimpleName() + " on 127.0.0.1:" + port);
        }
        Thread.currentThread().join();
    }
}
