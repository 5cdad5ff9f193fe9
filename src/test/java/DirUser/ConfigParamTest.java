/*
 * Exercises DirConfigParam against the in-process directory. Each typed update method writes a
 * named parameter under a base DN, and the matching getter reads it back, with the int results
 * checked as value counts or error codes. One connection, taken from a DirUser_2, serves the whole
 * class. restore() puts the shipped data back after every test, so parameters written in one test
 * never reach the next. The tests also cover copying a binary parameter from and to a file, the
 * codes for a blank name or an unknown base, and registering application containers in a profile
 * entry.
 */
package DirUser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 19: configuration parameters kept in the directory. */
public class ConfigParamTest {
	/**
	 * Base DN that several parameters are written under; other calls pass null, an empty string or
	 * the root base so that each way of naming a base is covered.
	 */
	private static final String DEVICES = "ou=devices, ou=CCN, o=cisco.com";
	/**
	 * Mixes zero, high-bit and printable bytes, so the binary round trips compare more than plain
	 * text.
	 */
	private static final byte[] BLOB = { 0x00, 0x01, (byte) 0x80, (byte) 0xFF, 0x41 };
	private static DirConfigParam params;

	@BeforeClass
	public static void connect() throws Exception {
		// start() launches the server only on its first call, so every test class can call it
		// safely in any order.
		InProcessDirectory.start();
		// Reuses the LDAP connection that DirUser_2 opens from the INI settings.
		params = new DirConfigParam(new DirUser_2().getConnection());
	}

	@After
	public void restore() {
		// Rolls the directory back to the snapshot taken at start, removing every parameter the
		// test wrote.
		InProcessDirectory.restore();
	}

	@Test
	public void writesAndReadsEachValueType() throws Exception {
		// The result is the number of values stored, so a two-element array gives 2.
		assertEquals(2, params.updateConfigInfoInt("retries", new Integer[] { 3, 7 }, null));
		// Only the first two elements are compared, so the read array may be longer than what was
		// written.
		assertEquals(Arrays.asList(3, 7), Arrays.asList(params.getIntegerValue("retries", null)).subList(0, 2));
		assertEquals(1, params.updateConfigInfoCES("greeting", new String[] { "Hello" }, DEVICES));
		assertEquals("Hello", params.getStringValue("greeting", DEVICES)[0]);
		assertEquals(2, params.updateConfigInfoCIS("modes", new String[] { "day", "night" }, "o=cisco.com"));
		assertEquals(Arrays.asList("day", "night"), Arrays.asList(params.getStringValue("modes", "o=cisco.com")).subList(0, 2));
		assertEquals(1, params.updateConfigInfoDN("admin", new String[] { "cn=Alice Smith, ou=Users, o=cisco.com" }, DEVICES));
		assertEquals("cn=Alice Smith, ou=Users, o=cisco.com", params.getDNValue("admin", DEVICES)[0]);
		assertEquals(1, params.updateConfigInfoBin("blob", BLOB, ""));
		assertArrayEquals(BLOB, params.getBinaryValue("blob", ""));
		Hashtable all = new Hashtable();
		// With no name and no base, the table is filled with every parameter at the default base,
		// keyed by name. The count is 2 because only retries (null base) and blob (empty base)
		// were written there, so null and an empty base name the same place.
		assertEquals(2, params.getConfigParam(null, null, all));
		assertArrayEquals(BLOB, ((DirConfigParamRecord) all.get("blob")).getBinaryValue());
		// Each record keeps the attribute type it was stored under; an Integer array uses the
		// multi-valued integer type.
		assertEquals("ciscoCCNatConfigInfoIntValueMulti", ((DirConfigParamRecord) all.get("retries")).getType());
		assertEquals(1, params.updateConfigInfoBin("bytes", new byte[] { 7, 8, 9 }, DEVICES));
		// An empty byte array counts as one write, yet it reads back as a null binary value, as
		// checked below.
		assertEquals(1, params.updateConfigInfoBin("empty", new byte[0], DEVICES));
		params.getConfigParam(null, DEVICES, all);
		assertNull(((DirConfigParamRecord) all.get("empty")).getBinaryValue());
		// Twenty-five values check that long multi-valued parameters come back whole and in their
		// original order.
		String[] many = new String[25];
		Integer[] numbers = new Integer[25];
		for (int i = 0; i < many.length; i++) {
			many[i] = "mode" + i;
			numbers[i] = i;
		}
		params.updateConfigInfoCIS("many", many, DEVICES);
		assertEquals(Arrays.asList(many), Arrays.asList(params.getStringValue("many", DEVICES)));
		params.updateConfigInfoInt("numbers", numbers, DEVICES);
		assertEquals(Arrays.asList(numbers), Arrays.asList(params.getIntegerValue("numbers", DEVICES)));
		// After a delete the getter answers null, not an empty array.
		params.deleteConfigParam("retries", null);
		assertNull(params.getIntegerValue("retries", null));
	}

	@Test
	public void storesAndExportsABinaryFile() throws Exception {
		// Both temporary files are removed in the finally block, whatever the asserts do.
		File in = File.createTempFile("blob", ".bin");
		File out = File.createTempFile("export", ".bin");
		try {
			Files.write(in.toPath(), BLOB);
			assertEquals(1, params.updateConfigInfoBinFromFile("firmware", in.getPath(), DEVICES));
			assertArrayEquals(BLOB, params.getBinaryValue("firmware", DEVICES));
			params.exportBinaryFile("firmware", DEVICES, out.getPath());
			assertArrayEquals(BLOB, Files.readAllBytes(out.toPath()));
			// A path that does not exist gives -5 rather than an exception.
			assertEquals(-5, params.updateConfigInfoBinFromFile("firmware", in.getPath() + ".missing", DEVICES));
		} finally {
			in.delete();
			out.delete();
		}
	}

	@Test
	public void refusesABlankNameOrAMissingBase() throws Exception {
		// A name made only of a space gives -2.
		assertEquals(-2, params.updateConfigInfoCES(" ", new String[] { "x" }, null));
		// A base DN with no entry gives -4, for update, read and delete alike.
		assertEquals(-4, params.updateConfigInfoCES("greeting", new String[] { "x" }, "ou=nowhere, o=cisco.com"));
		assertEquals(-4, params.getConfigParam("greeting", "ou=nowhere, o=cisco.com", new Hashtable()));
		assertEquals(-4, params.deleteConfigParam("greeting", "o=nowhere"));
	}

	@Test
	public void registersAnApplicationContainer() throws Exception {
		// Expected container DN built from the user name, the application name and fixed
		// organizational units, in the spacing the update returns.
		String container = "ou=John Smith,ou=MA_info,ou=user_info, ou=CCN,o=cisco.com";
		// Null and an empty base behave alike, and a second call for the same user returns the
		// same DN.
		assertEquals(container, params.updateAppContainer("MA", "John Smith", null));
		assertEquals(container, params.updateAppContainer("MA", "John Smith", ""));
		String[] stored = InProcessDirectory.server.getEntry("cn=MA-profile,ou=profiles,ou=CCN,o=cisco.com")
			.getAttributeValues("ciscoatAppProfile");
		// The profile keeps its earlier value first and holds the new container only once, so
		// repeating the update adds no duplicate.
		assertEquals(Arrays.asList("ou=alice, ou=MA_info, ou=user_info, ou=CCN, o=cisco.com", container), Arrays.asList(stored));
		assertEquals(container, params.getAppContainer("MA", "John Smith", null));
		// An unknown user gives null from the getter, and an application with no profile entry
		// gives null from the update.
		assertNull(params.getAppContainer("MA", "Nobody", null));
		assertNull(params.updateAppContainer("Nothing", "John Smith", null));
		// Twenty extra values are added straight on the server, so the profile attribute already
		// holds many values before the next update.
		for (int i = 0; i < 20; i++)
			InProcessDirectory.server.modify("dn: cn=MA-profile,ou=profiles,ou=CCN,o=cisco.com", "changetype: modify",
				"add: ciscoatAppProfile", "ciscoatAppProfile: ou=user" + i + ", ou=MA_info, ou=user_info, ou=CCN, o=cisco.com");
		// Even with that many values present, the update still adds and returns the new user's
		// container.
		assertEquals(container.replace("John", "Jane"), params.updateAppContainer("MA", "Jane Smith", null));
		// A blank user name gives null.
		assertNull(params.updateAppContainer("MA", " ", null));
	}
}
