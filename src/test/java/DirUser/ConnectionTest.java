/*
 * Covers how DirUser_2 connects: reading the INI settings, writing a trace log, moving the user
 * search base, and falling back to the next URL in a semicolon-separated ldapURL list when the
 * first server does not answer. Tests that change the URL go through
 * InProcessDirectory.useLdapURL. That call rewrites the INI and clears the read flag so the next
 * instance rereads the file, and each such test writes the old text back in a finally block. Extra
 * servers on port 1389 are started and shut down inside a single test.
 */
package DirUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: connecting, loading the configuration, failing over, tracing. */
public class ConnectionTest {
	/**
	 * The first URL points at a port where a test starts and stops its own server; the second is
	 * the shared in-process directory.
	 */
	private static final String DOWN_FIRST = "ldap://localhost:1389;ldap://localhost:389";

	@BeforeClass
	public static void startDirectory() throws Exception {
		InProcessDirectory.start();
	}

	@Test
	public void connectsWithTheIniSettingsAndTraces() throws Exception {
		DirUser_2 dirUser = new DirUser_2();
		// Reading an entry shows that the connection is bound and usable.
		assertNotNull(dirUser.getConnection().getAttributes("ou=Users, o=cisco.com"));
		assertEquals("ldap://localhost:389", dirUser.getLDAPURL());
		assertEquals("o=cisco.com", dirUser.getCiscoBase());
		assertEquals("cn=Directory Manager, o=cisco.com", dirUser.getManagerDN());
		// The manager password is kept in the encoded form held in the INI, not in clear text.
		assertEquals("292A22222A35373B2A3A", dirUser.getManagerPW());
		// Constructing DirUser_2 writes to a log file in a fixed Windows directory; the file is
		// read as ISO-8859-1 so that any byte decodes.
		String log = new String(Files.readAllBytes(Paths.get("C:\\dcdsrvr", "Dir.log")), "ISO-8859-1");
		assertTrue(log.contains("Enter DirUser"));
		com.cisco.services.tracing.LogFileTraceWriter writer = TraceModuleImpl.logTraceWriter;
		// With the static writer cleared, errorTrace must still return without throwing; the
		// finally block puts the writer back for the other tests.
		TraceModuleImpl.logTraceWriter = null; // as when the log file could not be created
		try {
			new TraceModuleImpl().errorTrace("traced without a log file");
		} finally {
			TraceModuleImpl.logTraceWriter = writer;
		}
	}

	@Test
	public void setUserBaseMovesTheUserSearches() throws Exception {
		DirUser_2 dirUser = new DirUser_2();
		// With the base moved to the groups branch, a real user is not found and validation fails.
		dirUser.setUserBase("ou=Groups, o=cisco.com");
		assertFalse(dirUser.validateUser("bob", "bobpw"));
		dirUser.setUserBase("ou=Users, o=cisco.com");
		assertTrue(dirUser.validateUser("bob", "bobpw"));
	}

	@Test
	public void refreshDirConfigRereadsTheIniAndFailsOver() throws Exception {
		// No server listens on port 1, so the connection has to move on to the second URL.
		String ini = InProcessDirectory.useLdapURL("ldap://localhost:1;ldap://localhost:389");
		try {
			// refreshDirConfig rereads the INI; the new instance then reports the URL it actually
			// reached.
			new DirUser_2().refreshDirConfig();
			DirUser_2 dirUser = new DirUser_2();
			assertEquals("ldap://localhost:389", dirUser.getLDAPURL());
			assertTrue(dirUser.validateUser("bob", "bobpw"));
		} finally {
			InProcessDirectory.restoreIni(ini);
		}
	}

	@Test
	public void connectsToAServerThatListsNoControls() throws Exception {
		// A bare server with no schema and an empty root DSE, so the client finds no supported
		// controls listed.
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=cisco.com", "o=directory.example");
		// Binds with the same manager credentials as the shared server, so the INI works
		// unchanged.
		config.addAdditionalBindCredentials(directory.DirectoryServer.MANAGER_DN, directory.DirectoryServer.MANAGER_PW);
		config.setSchema(null);
		config.setRootDSEEntry(new Entry(""));
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("loopback", InetAddress.getLoopbackAddress(), 1389, null));
		InMemoryDirectoryServer bare = new InMemoryDirectoryServer(config);
		// Loads the same LDIF, so the user bob exists on this server too.
		bare.importFromLDIF(false, InProcessDirectory.LDIF);
		bare.startListening();
		String ini = InProcessDirectory.useLdapURL("ldap://localhost:1389");
		try {
			assertTrue(new DirUser_2().validateUser("bob", "bobpw"));
		} finally {
			bare.shutDown(true);
			InProcessDirectory.restoreIni(ini);
		}
	}

	@Test
	public void aLaterInstanceFailsOverWhenTheFirstServerGoesDown() throws Exception {
		// Starts a second server with the shipped data on the first URL's port.
		InMemoryDirectoryServer first = directory.DirectoryServer.create(1389, new String[] { InProcessDirectory.LDIF });
		String ini = InProcessDirectory.useLdapURL(DOWN_FIRST);
		try {
			assertEquals("ldap://localhost:1389", new DirUser_2().getLDAPURL());
			// Once that server stops, a new instance skips it and lands on the second URL.
			first.shutDown(true);
			DirUser_2 later = new DirUser_2();
			assertEquals("ldap://localhost:389", later.getLDAPURL());
		} finally {
			// The shutdown is repeated in finally so the server also stops when an assertion fails
			// before the first shutdown.
			first.shutDown(true);
			InProcessDirectory.restoreIni(ini);
		}
	}

	@Test
	public void anOperationThatReconnectsRecordsTheNewServer() throws Exception {
		InMemoryDirectoryServer first = directory.DirectoryServer.create(1389, new String[] { InProcessDirectory.LDIF });
		String ini = InProcessDirectory.useLdapURL(DOWN_FIRST);
		try {
			DirUser_2 dirUser = new DirUser_2();
			// The server stops after this instance has already connected to it.
			first.shutDown(true);
			// This call has to reconnect, and the instance then reports the URL it switched to.
			Vector users = dirUser.getUserInfo("bob");
			assertEquals("Bob", ((DirUserInfo) users.elementAt(0)).getFirstName());
			assertEquals("ldap://localhost:389", dirUser.getLDAPURL());
		} finally {
			first.shutDown(true);
			InProcessDirectory.restoreIni(ini);
		}
	}
}
