/*
 * Tests DirUser_2's read side on the shipped data. It covers password and PIN checks, reading a
 * user's full record, filtered and bulk searches, and the configured search cap. It also covers
 * id, name, telephone and mail listings, photos and device lookups. One instance is shared, and
 * the only test that edits data restores the snapshot in a finally block. Search results begin
 * with a status entry whose user id reads "true" when the search was cut at max_search_entries and
 * "false" otherwise, and the ids helper folds it into the joined string.
 */
package DirUser;

import static DirUser.InProcessDirectory.assertCode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 4 to 9: authenticating, reading, searching and listing users. */
public class ReadingUsersTest {
	private static DirUser_2 dirUser;

	@BeforeClass
	public static void connect() throws Exception {
		InProcessDirectory.start();
		dirUser = new DirUser_2();
	}

	/**
	 * Passwords and PINs for the AuthenticateUserWith methods are passed in the hex/XOR form
	 * DirUser_2 expects, not in clear text.
	 */
	private static String enc(String clear) {
		return InProcessDirectory.encrypt(clear);
	}

	/**
	 * Also used by GroupsAndManagersTest to build expected vectors; Vector equality compares the
	 * elements in order.
	 */
	static Vector v(Object... values) {
		return new Vector(Arrays.asList(values));
	}

	private static DirUserInfo user(Vector users, int index) {
		return (DirUserInfo) users.elementAt(index);
	}

	/**
	 * Joins the ids with spaces, so an expected list reads as one string.
	 */
	private static String ids(Vector users) {
		String ids = "";
		for (int i = 0; i < users.size(); i++)
			ids += user(users, i).getUserId() + " ";
		return ids.trim();
	}

	@Test
	public void authenticatesWithPasswordAndPin() throws Exception {
		assertTrue(dirUser.validateUser("bob", "bobpw"));
		assertTrue(dirUser.validateUser("alice", "alicepw"));
		assertFalse(dirUser.validateUser("bob", "alicepw"));
		assertFalse(dirUser.validateUser("nobody", "bobpw"));
		// A password made of a single space fails.
		assertFalse(dirUser.validateUser("bob", " "));
		assertTrue(dirUser.authenticate("cn=Bob Jones, ou=Users, o=cisco.com", "bobpw"));
		// authenticate binds with a DN directly and refuses an empty password.
		assertFalse(dirUser.authenticate("cn=Bob Jones, ou=Users, o=cisco.com", ""));
		assertTrue(dirUser.AuthenticateUserWithPassword("alice", enc("alicepw")));
		assertFalse(dirUser.AuthenticateUserWithPassword("alice", enc("bobpw")));
		assertFalse(dirUser.AuthenticateUserWithPassword("nobody", enc("bobpw")));
		assertTrue(dirUser.AuthenticateUserWithPin("bob", enc("23456")));
		assertTrue(dirUser.AuthenticateUserWithPin("alice", enc("12345")));
		// Each PIN is checked against that user's own stored PIN only, so bob's PIN fails for
		// alice and for dan.
		assertFalse(dirUser.AuthenticateUserWithPin("alice", enc("23456")));
		assertFalse(dirUser.AuthenticateUserWithPin("dan", enc("23456")));
		// An empty string, which is not in the hex form, is refused.
		assertFalse(dirUser.AuthenticateUserWithPin("bob", ""));
	}

	@Test
	public void readsAUsersFullRecord() throws Exception {
		DirUserInfo bob = user(dirUser.getUserInfo("bob"), 0);
		// Several fields are joined into one string so that one assert covers them; the manager is
		// given by user id.
		assertEquals("Bob Jones 4081002 Sales alice", bob.getFirstName() + " " + bob.getLastName() + " "
			+ bob.getTelephoneNumber() + " " + bob.getDepartmentNumber() + " " + bob.getManager());
		assertEquals(v("SEP000000000B01"), bob.getControlDevices());
		assertEquals(v("1002"), bob.getExtensions());
		assertEquals("English_UNITED_STATES", bob.getLocale());
		assertEquals("cn=Bob Jones, ou=Users, o=cisco.com", bob.getDistinguishedName());
		// alice has two devices and no manager, and the missing manager reads as an empty string,
		// not null.
		DirUserInfo alice = user(dirUser.getUserInfo("alice", false), 0);
		assertEquals(v("SEP000000000A01", "SEP000000000A02"), alice.getControlDevices());
		assertEquals("", alice.getManager());
		assertEquals("carol", user(dirUser.getUserInfo("carol", true, true), 0).getUserId());
		assertEquals("alice", user(dirUser.getUserInfoSystem("alice"), 0).getUserId());
		// the old ciscoatUserProfile link is followed when ciscoatUserProfileString is absent
		assertEquals(v("SEP000000000F01"), user(dirUser.getUserInfo("frank"), 0).getControlDevices());
		// An unknown id gives an empty vector.
		assertEquals(0, dirUser.getUserInfo("nobody").size());
		// carol is still found by the simple filter after her application-profile attribute is
		// deleted.
		InProcessDirectory.server.modify("dn: cn=carol-profile,ou=profiles,ou=CCN,o=cisco.com", "changetype: modify", "delete: ciscoatAppProfile");
		try {
			assertEquals("false carol", ids(dirUser.getUserInfoBySimpleFilter(v("LastName"), v("White"))));
		} finally {
			InProcessDirectory.restore();
		}
		UserHandle handle = dirUser.getUserHandleFromUserId("bob");
		assertEquals("bob", handle.getUserId());
		// The handle's DN has no space after its first comma, unlike getDistinguishedName above,
		// so the two are not equal as strings.
		assertEquals("cn=Bob Jones,ou=Users, o=cisco.com", handle.getUserDN());
		// A blank id gives -5201 and an unknown id gives -5202.
		assertCode(-5201, () -> dirUser.getUserHandleFromUserId(" "));
		assertCode(-5202, () -> dirUser.getUserHandleFromUserId("nobody"));
	}

	@Test
	public void searchesLeadWithAStatusEntry() throws Exception {
		Hashtable bob = new Hashtable();
		bob.put("FirstName", v("Bob"));
		Hashtable sales = new Hashtable();
		sales.put("DepartmentNumber", v("Sales"));
		assertEquals("false bob", ids(dirUser.getUserInfoByFilter(bob)));
		assertEquals("false alice bob", ids(dirUser.getUserInfoByFilter(sales)));
		assertEquals("false bob", ids(dirUser.getUserInfoBySimpleFilter(v("LastName"), v("Jones"))));
		assertEquals("false alice bob carol dan erin frank", ids(dirUser.getAllUserInfo()));
		// A null id lists every user, the same as getAllUserInfo.
		assertEquals("false alice bob carol dan erin frank", ids(dirUser.getUserInfo(null)));
		// bob's encrypted password and PIN as held in the data, compared exactly as given.
		String bobPassword = "f60a75b9daed58d80b845b5c5c40de7b";
		String bobPin = "adcaec3805aa912c0d0b14a81bedb6ff";
		// The bulk forms also fill in the encrypted password and PIN.
		Vector bobs = dirUser.getUserInfoByFilterBulk(bob);
		assertEquals("false bob", ids(bobs));
		// The getters run while standard output is captured, to check that they do not print these
		// values.
		String printed = InProcessDirectory.printed(() -> {
			assertEquals(bobPassword, user(bobs, 1).getEncryptedUserPassword());
			assertEquals(bobPin, user(bobs, 1).getEncryptedUserPin());
		});
		assertFalse(printed.contains(bobPassword) || printed.contains(bobPin));
		Vector bulk = dirUser.getUserInfoBySimpleFilterBulk(v("LastName"), v("Jones"));
		assertEquals(bobPassword, user(bulk, 1).getEncryptedUserPassword());
		bulk = dirUser.getAllUserInfoBulk();
		assertEquals("false alice bob carol dan erin frank", ids(bulk));
		// In the full bulk list bob sits at index 2, after the status entry and alice.
		assertEquals(bobPin, user(bulk, 2).getEncryptedUserPin());
		assertEquals(v("SEP000000000B01"), user(bulk, 2).getControlDevices());
	}

	@Test
	public void aSearchCutAtTheConfiguredMaximumLeadsWithTrue() throws Exception {
		// max_search_entries is static, so it is restored in finally and later tests see the usual
		// cap.
		int max = DirConfigInfo.max_search_entries;
		DirConfigInfo.max_search_entries = 2;
		try {
			Hashtable sales = new Hashtable();
			sales.put("DepartmentNumber", v("Sales"));
			// With a cap of 2 the result holds two elements: the status entry, which now reads
			// true, and alice.
			assertEquals("true alice", ids(dirUser.getUserInfo(null)));
			assertEquals("true alice", ids(dirUser.getUserInfoByFilter(sales)));
			assertEquals("true alice", ids(dirUser.getAllUserInfo()));
		} finally {
			DirConfigInfo.max_search_entries = max;
		}
		// the next paged search reads every page, whatever the cut one left behind
		assertEquals("false alice bob carol dan erin frank", ids(dirUser.getAllUserInfo()));
	}

	@Test
	public void listsIdsNamesNumbersAndMail() throws Exception {
		// A first name alone or a full name finds the user; a first and last name taken from
		// different users finds no one.
		assertEquals(v("bob"), dirUser.getUserIds("Bob"));
		assertEquals(v("alice"), dirUser.getUserIds("Alice Smith"));
		assertEquals(v(), dirUser.getUserIds("Alice Jones"));
		// getUserID lists every id and has no status entry.
		assertEquals(v("alice", "bob", "carol", "dan", "erin", "frank"), dirUser.getUserID());
		assertEquals("Bob Jones", dirUser.getUserName("bob"));
		// An unknown id gives an empty name, not null or an error.
		assertEquals("", dirUser.getUserName("nobody"));
		// Two entries share this number; the second has no first name, so its name starts with a
		// space.
		assertEquals(v("Bob Jones", " Nogiven"), dirUser.getUserNames("4081002"));
		DirUserInformation details = (DirUserInformation) dirUser.getUserDetails("bob").elementAt(0);
		assertEquals("Bob Jones Alice Smith bob", details.getFirstName() + " " + details.getLastName() + " "
			+ details.getManager() + " " + details.getEmail());
		// The details give the manager's full name, which here contains a comma and an apostrophe,
		// rather than an id.
		assertEquals("Dan O'Neil, Jr", ((DirUserInformation) dirUser.getUserDetails("erin").elementAt(0)).getManager());
		assertEquals(v("4081002"), dirUser.getListOfTelephoneNumbers("bob"));
		assertEquals(v("bob"), dirUser.getListOfEmail("bob"));
		assertEquals(v("4081002", "4081003"), dirUser.getTelephoneNumbersForAllUsers("alice"));
		// An empty or null argument gives 300.
		assertCode(300, () -> dirUser.getUserName(""));
		assertCode(300, () -> dirUser.getUserNames(null));
		assertCode(300, () -> dirUser.getUserDetails(""));
		assertCode(300, () -> dirUser.getListOfEmail(""));
		assertCode(300, () -> dirUser.getTelephoneNumbersForAllUsers(""));
	}

	@Test
	public void readsAPhoto() throws Exception {
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0x00, 0x10, 0x4A, 0x46,
			0x49, 0x46, 0x00, (byte) 0xFF, (byte) 0xD9 }, dirUser.getPhoto(dirUser.getUserHandleFromUserId("bob")));
		// A user with no photo gives null.
		assertNull(dirUser.getPhoto(dirUser.getUserHandleFromUserId("alice")));
		// A handle with a blank id and DN gives -5001.
		assertCode(-5001, () -> dirUser.getPhoto(new UserHandle("", "")));
	}

	@Test
	public void findsUsersByDeviceAndCtiUse() throws Exception {
		assertEquals(v("bob"), dirUser.getUserIdsForDeviceName("SEP000000000B01"));
		// An unknown device gives an empty vector, while an empty name gives 300.
		assertEquals(v(), dirUser.getUserIdsForDeviceName("SEP0000000000FF"));
		assertCode(300, () -> dirUser.getUserIdsForDeviceName(""));
		// In the shipped data, carol is the only CTI-enabled user.
		assertEquals(v("carol"), dirUser.getListOfCTIEnabledUsers());
	}
}
