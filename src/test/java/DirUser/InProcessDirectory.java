package DirUser;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerSnapshot;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the directory stand-in in this JVM once, with the shipped data, and puts the data back
 * after a test that writes.
 */
class InProcessDirectory {
	static final String LDIF = "stubs/ldap/directory.ldif";
	static final Path INI = Paths.get("C:", "dcdsrvr", "DirectoryConfiguration.ini");
	static InMemoryDirectoryServer server;
	private static InMemoryDirectoryServerSnapshot shipped;

	static synchronized InMemoryDirectoryServer start() throws Exception {
		if (server == null) {
			server = directory.DirectoryServer.start(new String[] { LDIF });
			shipped = server.createSnapshot();
		}
		return server;
	}

	/** The hex/XOR form in which DirUser_2 receives passwords and PINs (DirConfigInfo.decryptPassword reads it). */
	static String encrypt(String clear) {
		byte[] key = "ENCRYPTION_KEY_PLACEHOLDER".getBytes();
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < clear.length(); i++)
			hex.append(String.format("%02X", clear.charAt(i) ^ key[i % key.length]));
		return hex.toString();
	}

	interface Call {
		void run() throws Exception;
	}

	/** Fails unless the call throws OperationError with the code. */
	static void assertCode(int code, Call call) throws Exception {
		try {
			call.run();
			org.junit.Assert.fail("no OperationError " + code);
		} catch (OperationError e) {
			org.junit.Assert.assertEquals(code, e.getErrorCode());
		}
	}

	/** What the call prints to standard output. */
	static String printed(Call call) throws Exception {
		java.io.PrintStream old = System.out;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(out, true));
		try {
			call.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	static void restore() {
		server.restoreSnapshot(shipped);
	}

	/** Writes the INI file with another ldapURL and has the next DirUser_2 read it; returns the old text. */
	static String useLdapURL(String urls) throws Exception {
		String old = new String(Files.readAllBytes(INI), "ISO-8859-1");
		Files.write(INI, old.replace("ldapURL=ldap://localhost:389", "ldapURL=" + urls).getBytes("ISO-8859-1"));
		DirConfigInfo.configRead = false;
		return old;
	}

	static void restoreIni(String old) throws Exception {
		Files.write(INI, old.getBytes("ISO-8859-1"));
		DirConfigInfo.configRead = false;
	}
}
