/*
 * Exercises DirUser_2's writes against the in-process directory: adding and updating users through
 * updateUser, updateUserNew and updateUserBulk, deleting users, resetting passwords and PINs, and
 * appending and deleting control devices. Each test reads the resulting entries straight from the
 * server with entry and values. The device-change notifications DirUser_2 prints are captured
 * through notifications. One DirUser_2 instance serves every test, with InProcessDirectory.restore
 * called after each. Tests that change the static DirConfigInfo fields put them back in finally
 * blocks.
 */
package DirUser;

import static DirUser.InProcessDirectory.assertCode;
import static DirUser.ReadingUsersTest.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 10 to 13: adding, updating and deleting users, passwords, PINs and devices. */
public class WritingUsersTest {
	/**
	 * DN suffix of the cn=<user>-profile and cn=<user>-CCNProfile entries the tests read.
	 */
	private static final String PROFILES = ",ou=profiles,ou=CCN,o=cisco.com";
	/**
	 * Created once, after the directory has started, and shared by every test.
	 */
	private static DirUser_2 dirUser;

	@BeforeClass
	public static void connect() throws Exception {
		InProcessDirectory.start();
		dirUser = new DirUser_2();
	}

	@After
	public void restore() {
		// An @After method runs after every test whatever its outcome, failed ones included.
		InProcessDirectory.restore();
	}

	/**
	 * The PIN checks and the reset methods are given values passed through this; validateUser and
	 * the password in updateUser take clear text.
	 */
	private static String enc(String clear) {
		return InProcessDirectory.encrypt(clear);
	}

	/**
	 * UnboundID's in-memory server returns null for a DN with no entry, which the delete test
	 * relies on through assertNull.
	 */
	private static Entry entry(String dn) throws Exception {
		return InProcessDirectory.server.getEntry(dn);
	}

	/**
	 * Sorts the values so they compare equal to a v(...) list whatever order the server returns
	 * them in; a missing attribute gives an empty Vector rather than null.
	 */
	private static Vector values(String dn, String attribute) throws Exception {
		String[] values = entry(dn).getAttributeValues(attribute);
		Vector sorted = new Vector(values == null ? Arrays.asList() : Arrays.asList(values));
		java.util.Collections.sort(sorted);
		return sorted;
	}

	/**
	 * Keeps, trimmed and newline-ended, only the lines starting with "Notification: " from the
	 * text printed during the call; an empty result means no notification was printed.
	 */
	private static String notifications(InProcessDirectory.Call write) throws Exception {
		String lines = "";
		for (String line : InProcessDirectory.printed(write).split("\n"))
			if (line.startsWith("Notification: "))
				lines += line.trim() + "\n";
		return lines;
	}

	/**
	 * updateUser returns 0 for a new user. The test then checks the user entry, the profile entry
	 * that links the user to its CCN profile, the CCN profile's fields, and that the new password
	 * and encrypted PIN authenticate.
	 */
	@Test
	public void addsANewUserWithProfiles() throws Exception {
		Hashtable gina = new Hashtable();
		gina.put("FirstName", "Gina");
		gina.put("LastName", "Lopez");
		gina.put("TelephoneNumber", "4081010");
		gina.put("DepartmentNumber", "Support");
		gina.put("Manager", "alice");
		gina.put("ControlDevices", v("SEP000000000G01"));
		gina.put("Extensions", v("1010"));
		gina.put("AllDevices", "false");
		gina.put("AAPrompt", "Gina Lopez");
		gina.put("PIN", "54321");
		gina.put("UserLocale", "English_UNITED_STATES");
		assertEquals(0, dirUser.updateUser("gina", "ginapw", gina));
		Entry user = entry("cn=gina,ou=Users,o=cisco.com");
		// The mail attribute is expected to hold the user ID, gina.
		assertEquals("Gina Lopez 4081010 Support gina", user.getAttributeValue("givenName") + " " + user.getAttributeValue("sn")
			+ " " + user.getAttributeValue("telephoneNumber") + " " + user.getAttributeValue("departmentNumber") + " "
			+ user.getAttributeValue("mail"));
		// Compared as DNs, so spacing between DN parts does not matter; the manager given as the
		// ID alice must be stored as her entry's DN.
		assertEquals(new DN("cn=Alice Smith,ou=Users,o=cisco.com"), new DN(user.getAttributeValue("manager")));
		Entry profile = entry("cn=gina-profile" + PROFILES);
		assertEquals(new DN("cn=gina-profile" + PROFILES), new DN(user.getAttributeValue("ciscoatUserProfileString")));
		assertEquals("gina", profile.getAttributeValue("ciscoatProfileOwner"));
		assertEquals(new DN("cn=gina-CCNProfile" + PROFILES), new DN(profile.getAttributeValue("ciscoatAppProfile")));
		String app = "cn=gina-CCNProfile" + PROFILES;
		assertEquals(v("SEP000000000G01"), values(app, "ciscoCCNatControlDevices"));
		assertEquals(v("1010"), values(app, "ciscoCCNatExtensions"));
		assertEquals("Gina Lopez", entry(app).getAttributeValue("ciscoCCNatAAPromptName"));
		// Standard telephone keypad digits of the prompt name without its space: G4 i4 n6 a2 L5 o6
		// p7 e3 z9.
		assertEquals("446256739", entry(app).getAttributeValue("ciscoCCNatAAKeyPadMapping"));
		assertTrue(dirUser.validateUser("gina", "ginapw"));
		assertTrue(dirUser.AuthenticateUserWithPin("gina", enc("54321")));
		// getUserInfo returns a Vector whose first element is the user's DirUserInfo.
		DirUserInfo read = (DirUserInfo) dirUser.getUserInfo("gina").elementAt(0);
		assertEquals("alice", read.getManager());
		assertEquals("English_UNITED_STATES", read.getLocale());
	}

	/**
	 * Replacing bob's device B01 with B02 must print exactly two notifications. The first is type
	 * 2 for the removed device and the second type 1 for the added one. The expected string fixes
	 * their order.
	 */
	@Test
	public void updatesAUserAndNotifiesTheChangedDevices() throws Exception {
		Hashtable bob = new Hashtable();
		bob.put("FirstName", "Robert");
		bob.put("TelephoneNumber", "4089999");
		bob.put("ControlDevices", v("SEP000000000B02"));
		String sent = notifications(() -> assertEquals(0, dirUser.updateUser("bob", null, bob)));
		assertEquals("Notification: user bob devices [SEP000000000B01] type 2 message 1\n"
			+ "Notification: user bob devices [SEP000000000B02] type 1 message 1\n", sent);
		// Bob's entry is named Bob Jones, not bob, so the update has to find it by user ID.
		// Surname and extension 1002, which are absent from the table, keep their values.
		Entry user = entry("cn=Bob Jones,ou=Users,o=cisco.com");
		assertEquals("Robert 4089999 Jones", user.getAttributeValue("givenName") + " "
			+ user.getAttributeValue("telephoneNumber") + " " + user.getAttributeValue("sn"));
		assertEquals(v("SEP000000000B02"), values("cn=bob-CCNProfile" + PROFILES, "ciscoCCNatControlDevices"));
		assertEquals(v("1002"), values("cn=bob-CCNProfile" + PROFILES, "ciscoCCNatExtensions"));
		// An empty table still lets updateUserNew change carol's password.
		assertEquals(0, dirUser.updateUserNew("carol", "carolpw2", new Hashtable()));
		assertTrue(dirUser.validateUser("carol", "carolpw2"));
	}

	/**
	 * The encrypted values are given as upper-case hex and read back in lower case, for example
	 * 0A0B0C as 0a0b0c; the bulk read is taken from index 1 of its result.
	 */
	@Test
	public void updateUserBulkWritesPasswordAndEncryptedPin() throws Exception {
		Hashtable hank = new Hashtable();
		hank.put("FirstName", "Hank");
		hank.put("LastName", "Ito");
		hank.put("UserPassword", "hankpw");
		hank.put("EncryptedPIN", "0A0B0C");
		hank.put("ControlDevices", v("SEP000000000H01"));
		assertEquals(0, dirUser.updateUserBulk("hank", hank));
		assertTrue(dirUser.validateUser("hank", "hankpw"));
		DirUserInfo read = (DirUserInfo) dirUser.getUserInfo("hank").elementAt(0);
		assertEquals(v("SEP000000000H01"), read.getControlDevices());
		Hashtable bob = new Hashtable();
		bob.put("EncryptedUserPassword", "0102AB");
		// The output printed during the call must not contain AB, so the encrypted password must
		// not be printed in the form given.
		assertFalse(InProcessDirectory.printed(() -> assertEquals(0, dirUser.updateUserBulk("bob", bob))).contains("AB"));
		Vector bulk = dirUser.getUserInfoByFilterBulk(hashtable("UserId", v("bob")));
		assertEquals("0102ab", ((DirUserInfo) bulk.elementAt(1)).getEncryptedUserPassword());
		bulk = dirUser.getUserInfoByFilterBulk(hashtable("UserId", v("hank")));
		assertEquals("0a0b0c", ((DirUserInfo) bulk.elementAt(1)).getEncryptedUserPin());
		// A table holding only LastName is enough for updateUserBulk to return 0 and store the
		// surname for ivan.
		assertEquals(0, dirUser.updateUserBulk("ivan", hashtable("LastName", "Ivanov")));
		assertEquals("Ivanov", entry("cn=ivan,ou=Users,o=cisco.com").getAttributeValue("sn"));
	}

	/**
	 * An empty Manager must not stop the telephone change, through updateUserBulk and then
	 * updateUser.
	 */
	@Test
	public void clearingAManagerThatIsNotThereUpdatesTheRest() throws Exception {
		Hashtable alice = hashtable("Manager", "");
		alice.put("TelephoneNumber", "4081111");
		assertEquals(0, dirUser.updateUserBulk("alice", alice));
		assertEquals("4081111", entry("cn=Alice Smith,ou=Users,o=cisco.com").getAttributeValue("telephoneNumber"));
		// A second number is put in, so the updateUser call is checked by a value the bulk call
		// did not already write.
		alice.put("TelephoneNumber", "4081112");
		assertEquals(0, dirUser.updateUser("alice", null, alice));
		assertEquals("4081112", entry("cn=Alice Smith,ou=Users,o=cisco.com").getAttributeValue("telephoneNumber"));
	}

	/**
	 * Carol's profile is first pointed at an entry that is no CCN profile. Device updates must
	 * then print no notifications. With the link deleted, locale updates still return 0, and the
	 * locale from updateUser is stored on the profile entry itself.
	 */
	@Test
	public void profileUpdatesWithoutACcnProfileOrDevices() throws Exception {
		// The modify calls take LDIF lines, so the DN carries its dn: prefix.
		String carol = "dn: cn=carol-profile,ou=profiles,ou=CCN,o=cisco.com";
		InProcessDirectory.server.modify(carol, "changetype: modify", "replace: ciscoatAppProfile",
			"ciscoatAppProfile: ou=MA, ou=alice, ou=user_info, ou=CCN, o=cisco.com");
		Hashtable devices = hashtable("ControlDevices", v("SEP000000000C09"));
		assertEquals("", notifications(() -> dirUser.updateUserBulk("carol", devices)));
		assertEquals("", notifications(() -> dirUser.updateUser("carol", null, devices)));
		InProcessDirectory.server.modify(carol, "changetype: modify", "delete: ciscoatAppProfile");
		assertEquals(0, dirUser.updateUserBulk("carol", hashtable("UserLocale", "French_FRANCE")));
		assertEquals(0, dirUser.updateUser("carol", null, hashtable("UserLocale", "German_GERMANY")));
		assertEquals("German_GERMANY", entry("cn=carol-profile" + PROFILES).getAttributeValue("ciscoCCNatUserLocale"));
		// a list of blanks, for a profile that stores no devices
		assertEquals(0, dirUser.updateUserBulk("bob", hashtable("ControlDevices", v())));
		assertEquals(0, dirUser.updateUserBulk("bob", hashtable("ControlDevices", v(" "))));
		assertEquals(0, dirUser.updateUser("bob", null, hashtable("ControlDevices", v(" "))));
	}

	/**
	 * dirAccessFlag is static and shared, so it is put back in finally. The catch takes Exception,
	 * while fail throws an AssertionError, so a missing exception still fails the test.
	 */
	@Test
	public void addingWithoutDirectoryAccessKeepsItsCode() throws Exception {
		boolean access = DirConfigInfo.dirAccessFlag;
		DirConfigInfo.dirAccessFlag = false;
		try {
			dirUser.updateUser("ivy", "ivypw", hashtable("LastName", "Ito"));
			org.junit.Assert.fail("no load error");
		} catch (Exception e) {
			assertEquals("-2000", e.getMessage());
		} finally {
			DirConfigInfo.dirAccessFlag = access;
		}
	}

	/**
	 * Builds a one-entry Hashtable for the single-field updates.
	 */
	private static Hashtable hashtable(String key, Object value) {
		Hashtable table = new Hashtable();
		table.put(key, value);
		return table;
	}

	/**
	 * Deleting bob removes his user entry, both profile entries and his membership in Sales.
	 * Alice's member value must remain in the stored form, with spaces after the commas, since the
	 * values are compared as strings.
	 */
	@Test
	public void deletesAUserWithProfilesAndMemberships() throws Exception {
		dirUser.deleteUser("bob");
		assertNull(entry("cn=Bob Jones,ou=Users,o=cisco.com"));
		assertNull(entry("cn=bob-profile" + PROFILES));
		assertNull(entry("cn=bob-CCNProfile" + PROFILES));
		assertEquals(v("cn=Alice Smith, ou=Users, o=cisco.com"), values("cn=Sales,ou=Groups,o=cisco.com", "member"));
		assertFalse(dirUser.validateUser("bob", "bobpw"));
	}

	/**
	 * The reset methods take a Vector of the encrypted old and new values. A wrong old password
	 * gives 1004 and a wrong old PIN gives 1005. A one-element Vector or a null user gives 300.
	 */
	@Test
	public void resetsPasswordAndPin() throws Exception {
		dirUser.resetPassword("bob", v(enc("bobpw"), enc("newpw1")));
		assertTrue(dirUser.validateUser("bob", "newpw1"));
		assertCode(1004, () -> dirUser.resetPassword("bob", v(enc("bobpw"), enc("other1"))));
		assertCode(300, () -> dirUser.resetPassword("bob", v(enc("newpw1"))));
		dirUser.resetPIN("alice", v(enc("12345"), enc("55555")));
		assertTrue(dirUser.AuthenticateUserWithPin("alice", enc("55555")));
		assertFalse(dirUser.AuthenticateUserWithPin("alice", enc("12345")));
		assertCode(1005, () -> dirUser.resetPIN("alice", v(enc("12345"), enc("66666"))));
		assertCode(300, () -> dirUser.resetPIN(null, v(enc("55555"), enc("66666"))));
	}

	/**
	 * With chunkSize set to 2, the three appended devices exceed one chunk. One notification must
	 * still list all three, and startsWith lets any further lines pass. The delete leaves only
	 * SEP2.
	 */
	@Test
	public void appendsAndDeletesDevicesInChunksAndNotifies() throws Exception {
		int chunk = DirConfigInfo.chunkSize;
		DirConfigInfo.chunkSize = 2;
		try {
			Vector added = v("SEP1", "SEP2", "SEP3");
			String sent = notifications(() -> dirUser.appendDevice("carol", added));
			assertTrue(sent, sent.startsWith("Notification: user carol devices [SEP1, SEP2, SEP3] type 1 message 1\n"));
			assertEquals(v("SEP000000000C01", "SEP1", "SEP2", "SEP3"), values("cn=carol-CCNProfile" + PROFILES, "ciscoCCNatControlDevices"));
			sent = notifications(() -> dirUser.deleteDevice("carol", v("SEP1", "SEP000000000C01", "SEP3")));
			assertTrue(sent, sent.startsWith("Notification: user carol devices [SEP1, SEP000000000C01, SEP3] type 2 message 1\n"));
			assertEquals(v("SEP2"), values("cn=carol-CCNProfile" + PROFILES, "ciscoCCNatControlDevices"));
		} finally {
			DirConfigInfo.chunkSize = chunk;
		}
		// These run after chunkSize is restored: an empty user ID gives -2670 and an empty device
		// list gives -2660.
		assertCode(-2670, () -> dirUser.appendDevice("", v("SEP4")));
		assertCode(-2660, () -> dirUser.appendDevice("carol", new Vector()));
	}
}
