// Stand-in for the directory host: an LDAP server on loopback port 389 that hands the work to
// UnboundID's in-memory directory server, with the schema of stubs/ldap/schema.ldif merged into the
// standard one and the LDIF files it is given. The tests start it in-process; main runs it until stopped.
package directory;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.schema.Schema;
import java.io.File;
import java.net.InetAddress;

public class DirectoryServer {
    public static final int PORT = 389;
    public static final String MANAGER_DN = "cn=Directory Manager, o=cisco.com";
    public static final String MANAGER_PW = "ldapsecret";

    private static InMemoryDirectoryServer server;

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized InMemoryDirectoryServer start(String[] ldifFiles) throws Exception {
        if (server == null)
            server = create(PORT, ldifFiles);
        return server;
    }

    /** Starts another server with the same schema and credentials on the given port. */
    public static InMemoryDirectoryServer create(int port, String[] ldifFiles) throws Exception {
        InMemoryDirectoryServerConfig config =
            new InMemoryDirectoryServerConfig("o=cisco.com", "o=directory.example");
        config.addAdditionalBindCredentials(MANAGER_DN, MANAGER_PW);
        config.addAdditionalBindCredentials("cn=Directory Manager", "PASSWORD_PLACEHOLDER");
        config.setSchema(Schema.mergeSchemas(Schema.getDefaultStandardSchema(),
                                             Schema.getSchema(new File("stubs/ldap/schema.ldif"))));
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("loopback",
                                  InetAddress.getLoopbackAddress(), port, null));
        InMemoryDirectoryServer s = new InMemoryDirectoryServer(config);
        for (int i = 0; i < ldifFiles.length; i++)
            s.importFromLDIF(false, new File(ldifFiles[i]));
        s.startListening();
        return s;
    }

    public static void main(String[] args) throws Exception {
        start(args);
        System.out.println("Directory listening on ldap://localhost:" + PORT);
        Thread.sleep(Long.MAX_VALUE);
    }
}
