/*
 * Exercises DirUser_2's group membership, manager hierarchy and manager-assistant (MA) methods on
 * the shipped directory data. One instance is shared by the class. restore() rolls the directory
 * back after each test, because most tests add, remove or rewrite entries. The methods taking a
 * user id report blank input as OperationError 300; the MA methods taking a UserHandle use
 * negative codes. The listings begin with a status entry whose id shows as "false" in the joined
 * ids.
 */
package DirUser;

import static DirUser.InProcessDirectory.assertCode;
import static DirUser.ReadingUsersTest.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 14 to 17: groups, the manager hierarchy, manager-assistant links and listings. */
public class GroupsAndManagersTest {
	/**
	 * Carol's other application-profile value, which must still be there after her MA link is
	 * removed.
	 */
	private static final String CAROL_APP = "cn=carol-CCNProfile, ou=profiles, ou=CCN, o=cisco.com";
	private static DirUser_2 dirUser;

	@BeforeClass
	public static void connect() throws Exception {
		InProcessDirectory.start();
		dirUser = new DirUser_2();
	}

	@After
	public void restore() {
		InProcessDirectory.restore();
	}

	/**
	 * The MA methods take a handle that holds both the id and the DN, so tests look the handle up
	 * first.
	 */
	private static UserHandle handle(String userId) throws Exception {
		return dirUser.getUserHandleFromUserId(userId);
	}

	/**
	 * Joins ids from UserHandle or DirUserInfo elements, so both kinds of result compare as one
	 * string.
	 */
	private static String ids(Vector list) {
		String ids = "";
		for (int i = 0; i < list.size(); i++) {
			Object o = list.elementAt(i);
			ids += (o instanceof UserHandle ? ((UserHandle) o).getUserId() : ((DirUserInfo) o).getUserId()) + " ";
		}
		return ids.trim();
	}

	/**
	 * Reads values straight from the server, not through DirUser_2, to see what was really stored;
	 * the result is null when the attribute is absent.
	 */
	private static String[] stored(String dn, String attribute) throws Exception {
		return InProcessDirectory.server.getEntry(dn).getAttributeValues(attribute);
	}

	@Test
	public void managesGroupMembership() throws Exception {
		assertTrue(dirUser.isMemberOfGroup("alice", "Sales"));
		assertFalse(dirUser.isMemberOfGroup("carol", "Sales"));
		assertEquals(v("alice", "bob"), dirUser.getListOfUsersForGroup("Sales"));
		dirUser.addUserToGroup("carol", "Sales");
		assertEquals(v("alice", "bob", "carol"), dirUser.getListOfUsersForGroup("Sales"));
		dirUser.addUserToGroup("carol", "Night");
		// Removing a user who is not a member gives 1008.
		assertCode(1008, () -> dirUser.delUserFromGroup("bob", "Night"));
		assertEquals(v("carol"), dirUser.getListOfUsersForGroup("Night"));
		// Removing the last member deletes the group entry itself, as the null lookup below shows.
		dirUser.delUserFromGroup("carol", "Night");
		assertNull(InProcessDirectory.server.getEntry("cn=Night,ou=Groups,o=cisco.com"));
		dirUser.delUserFromAllGroups("bob");
		assertEquals(v("alice", "carol"), dirUser.getListOfUsersForGroup("Sales"));
		// An unknown group reads as not a member, not as an error.
		assertFalse(dirUser.isMemberOfGroup("bob", "Nowhere"));
		// Staff is added as an entry whose object class is not a group, and adding a member to it
		// gives 1007.
		InProcessDirectory.server.add("dn: cn=Staff,ou=Groups,o=cisco.com", "objectClass: top", "objectClass: organizationalRole", "cn: Staff");
		assertCode(1007, () -> dirUser.addUserToGroup("carol", "Staff"));
		// An empty or null user id or group name gives 300.
		assertCode(300, () -> dirUser.isMemberOfGroup("", "Sales"));
		assertCode(300, () -> dirUser.addUserToGroup("carol", null));
		assertCode(300, () -> dirUser.delUserFromGroup(null, "Sales"));
		assertCode(300, () -> dirUser.delUserFromAllGroups(""));
		assertCode(300, () -> dirUser.getListOfUsersForGroup(""));
	}

	@Test
	public void followsTheManagerHierarchy() throws Exception {
		assertTrue(dirUser.isManager("alice"));
		assertFalse(dirUser.isManager("bob"));
		assertEquals("alice", dirUser.getManagerId("bob"));
		assertEquals("dan", dirUser.getManagerId("erin"));
		assertEquals(v("bob", "carol"), dirUser.getEmployeesForManager("alice"));
		// The hierarchy lists the managers above a user; alice has none, so her list is empty.
		assertEquals(v("alice"), dirUser.getReportingHierarchy("carol"));
		assertEquals(v(), dirUser.getReportingHierarchy("alice"));
		assertCode(300, () -> dirUser.isManager(""));
		assertCode(300, () -> dirUser.getManagerId(null));
		assertCode(300, () -> dirUser.getEmployeesForManager(""));
		assertCode(300, () -> dirUser.getReportingHierarchy(""));
	}

	/**
	 * The timeout fails the test rather than letting it hang, should the hierarchy walk loop.
	 */
	@Test(timeout = 10000)
	public void aLoopOfManagersEndsTheHierarchy() throws Exception {
		// Makes carol alice's manager while alice is already carol's manager, which forms a loop
		// of two.
		InProcessDirectory.server.modify("dn: cn=Alice Smith,ou=Users,o=cisco.com", "changetype: modify", "add: manager",
			"manager: cn=Carol White,ou=Users,o=cisco.com");
		// Each walk stops on reaching a user it has already seen, so each list holds only the
		// other user.
		assertEquals(v("alice"), dirUser.getReportingHierarchy("carol"));
		assertEquals(v("carol"), dirUser.getReportingHierarchy("alice"));
	}

	@Test
	public void readsManagerAssistantLinks() throws Exception {
		assertTrue(dirUser.isMAAssistant(handle("carol")));
		assertFalse(dirUser.isMAAssistant(handle("bob")));
		assertTrue(dirUser.isMAManager(handle("alice")));
		assertFalse(dirUser.isMAManager(handle("carol")));
		// alice has one assistant, carol, and carol serves two managers, alice and bob.
		assertEquals("carol", ids(dirUser.getMAAssistant(handle("alice"))));
		assertEquals("alice bob", ids(dirUser.getMAManager(handle("carol"))));
		// The result is keyed per handle, with a vector of assistants for each.
		Hashtable assistants = dirUser.getAllMAAssistants(v(handle("alice"), handle("bob")));
		assertEquals(2, assistants.size());
		for (Enumeration e = assistants.elements(); e.hasMoreElements();)
			assertEquals("carol", ids((Vector) e.nextElement()));
		Hashtable managers = dirUser.getAllMAManagers(v(handle("carol")));
		assertEquals("alice bob", ids((Vector) managers.elements().nextElement()));
		// The simple-filter forms return the status entry first, then the matches.
		assertEquals("false alice", ids(dirUser.getMAManagerInfoBySimpleFilter(v("FirstName"), v("Alice"))));
		assertEquals("false carol", ids(dirUser.getMAAssistantInfoBySimpleFilter(v("FirstName"), v("Carol"))));
		// A handle with a blank DN or a blank id gives -5001; a null list gives -5003.
		assertCode(-5001, () -> dirUser.isMAAssistant(new UserHandle("carol", " ")));
		assertCode(-5001, () -> dirUser.getMAManager(new UserHandle("", "cn=x")));
		assertCode(-5003, () -> dirUser.getAllMAAssistants(null));
	}

	@Test
	public void updateMAAssistantKeepsEveryChunk() throws Exception {
		// chunkSize is static and shared by every instance, so it is made small only for this call
		// and restored in finally.
		int chunk = DirConfigInfo.chunkSize;
		DirConfigInfo.chunkSize = 2;
		try {
			// Five assistants with a chunk size of 2 make three chunks (2, 2 and 1), and all five
			// must be stored.
			dirUser.updateMAAssistant(handle("bob"), v(handle("alice"), handle("carol"), handle("dan"), handle("erin"), handle("frank")));
		} finally {
			DirConfigInfo.chunkSize = chunk;
		}
		assertEquals("alice carol dan erin frank", ids(dirUser.getMAAssistant(handle("bob"))));
		// An empty list clears bob's assistants, so he is no longer an MA manager; a null list
		// gives -5008.
		dirUser.updateMAAssistant(handle("bob"), new Vector());
		assertFalse(dirUser.isMAManager(handle("bob")));
		assertCode(-5008, () -> dirUser.updateMAAssistant(handle("bob"), null));
		// frank had no MA data before; the update makes him a manager with one assistant.
		dirUser.updateMAAssistant(handle("frank"), v(handle("alice")));
		assertTrue(dirUser.isMAManager(handle("frank")));
		assertEquals("alice", ids(dirUser.getMAAssistant(handle("frank"))));
	}

	@Test
	public void removingLinksKeepsTheOtherProfilesAsStored() throws Exception {
		// Removing carol's MA link drops only the MA value from her profile and leaves her other
		// value as stored.
		dirUser.removeMAAssistant(handle("carol"), "MA");
		assertFalse(dirUser.isMAAssistant(handle("carol")));
		assertEquals(Arrays.asList(CAROL_APP), Arrays.asList(stored("cn=carol-profile,ou=profiles,ou=CCN,o=cisco.com", "ciscoatAppProfile")));
		dirUser.updateMAAssistant(handle("bob"), v(handle("carol")));
		// Index 1 skips the status entry; carol's listing still carries her own device.
		DirUserInfo carol = (DirUserInfo) dirUser.getAllARTMAAssistants().elementAt(1);
		assertEquals(v("SEP000000000C01"), carol.getControlDevices());

		// Removing alice's MA role also deletes her MA container entry under user_info.
		dirUser.removeMAManager(handle("alice"), "MA");
		assertFalse(dirUser.isMAManager(handle("alice")));
		assertNull(InProcessDirectory.server.getEntry("ou=MA,ou=alice,ou=user_info,ou=CCN,o=cisco.com"));
		assertEquals(Arrays.asList("cn=alice-CCNProfile, ou=profiles, ou=CCN, o=cisco.com"),
			Arrays.asList(stored("cn=alice-profile,ou=profiles,ou=CCN,o=cisco.com", "ciscoatAppProfile")));
		// A null application name gives -5101.
		assertCode(-5101, () -> dirUser.removeMAManager(handle("alice"), null));
	}

	@Test
	public void removingTheMAProfileTakesItsOwnValueOnly() throws Exception {
		String profile = "cn=alice-profile,ou=profiles,ou=CCN,o=cisco.com";
		// An extra value whose application name, MAX, begins with MA.
		String max = "ou=MAX, ou=alice, ou=user_info, ou=CCN, o=cisco.com";
		InProcessDirectory.server.modify("dn: " + profile, "changetype: modify", "add: ciscoatAppProfile", "ciscoatAppProfile: " + max);
		// Only the exact MA value is removed; the MAX value and the other profile value stay.
		dirUser.removeMAManager(handle("alice"), "MA");
		assertEquals(Arrays.asList("cn=alice-CCNProfile, ou=profiles, ou=CCN, o=cisco.com", max),
			Arrays.asList(stored(profile, "ciscoatAppProfile")));
		// Restores the snapshot partway through, so the second case starts from a fresh profile.
		InProcessDirectory.restore();
		// With the other value deleted first, the MA value is the only one, so removing it leaves
		// the attribute absent.
		InProcessDirectory.server.modify("dn: " + profile, "changetype: modify", "delete: ciscoatAppProfile",
			"ciscoatAppProfile: cn=alice-CCNProfile, ou=profiles, ou=CCN, o=cisco.com");
		dirUser.removeMAManager(handle("alice"), "MA");
		assertNull(stored(profile, "ciscoatAppProfile"));
	}

	@Test
	public void listsManagersAndAssistantsWithTheirOwnDevices() throws Exception {
		// Index 0 is the status entry; each listed user carries their own devices and extensions.
		Vector managers = dirUser.getAllARTMAManagers();
		assertEquals("false alice bob", ids(managers));
		assertEquals(v("SEP000000000A01", "SEP000000000A02"), ((DirUserInfo) managers.elementAt(1)).getControlDevices());
		assertEquals(v("1002"), ((DirUserInfo) managers.elementAt(2)).getExtensions());
		Vector assistants = dirUser.getAllARTMAAssistants();
		assertEquals("false carol", ids(assistants));
		assertEquals(v("SEP000000000C01"), ((DirUserInfo) assistants.elementAt(1)).getControlDevices());
		assertEquals(v("1003"), ((DirUserInfo) assistants.elementAt(1)).getExtensions());
		// A filter table maps an attribute name to a vector of values.
		Hashtable alice = new Hashtable();
		alice.put("FirstName", v("Alice"));
		assertEquals("false alice", ids(dirUser.getARTMAManagers(alice)));
		Hashtable carol = new Hashtable();
		carol.put("FirstName", v("Carol"));
		assertEquals("false carol", ids(dirUser.getARTMAAssistants(carol)));
		assertEquals("carol", ids(dirUser.getARTMAManagerDetails("alice")));
		// A null filter table gives -5130.
		assertCode(-5130, () -> dirUser.getARTMAAssistants(null));
	}
}
