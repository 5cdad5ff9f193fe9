package DirUser;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerSnapshot;

/**
 * Starts the directory stand-in in this JVM once, with the shipped data, and puts the data back
 * after a test that writes.
 */
class InProcessDirectory {
	static InMemoryDirectoryServer server;
	private static InMemoryDirectoryServerSnapshot shipped;

	static synchronized InMemoryDirectoryServer start() throws Exception {
		if (server == null) {
			server = directory.DirectoryServer.start(new String[] { "stubs/ldap/directory.ldif" });
			shipped = server.createSnapshot();
		}
		return server;
	}

	static void restore() {
		server.restoreSnapshot(shipped);
	}
}
