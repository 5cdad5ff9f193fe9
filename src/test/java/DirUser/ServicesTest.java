/*
 * Checks the service flags and limits DirUser_2 reports against the in-process directory. It first
 * reads them as shipped. It then reads them again after attributes of the system profile are
 * deleted or set to zero. DirConfigInfo.chunkSize is read as a static field, so the configuration
 * the test checks is shared by every DirUser_2 instance. The second test therefore calls
 * refreshDirConfig after its edit, and again after InProcessDirectory.restore, so that the test
 * below it sees the shipped values.
 */
package DirUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: the services and limits read from the shipped system and hotelling profiles. */
public class ServicesTest {

	@BeforeClass
	public static void startDirectory() throws Exception {
		// Runs once before both tests, so the first test reads the profiles before the second one
		// edits them.
		InProcessDirectory.start();
	}

	@Test
	public void reportsTheShippedServicesAndLimits() throws Exception {
		DirUser_2 dirUser = new DirUser_2();
		assertTrue(dirUser.isAAInstalled());
		assertTrue(dirUser.isSoftPhoneInstalled());
		assertFalse(dirUser.isASRInstalled());
		assertTrue(dirUser.isHotellingInstalled());
		assertTrue(dirUser.isMultiDeviceHotellingAllowed());
		assertFalse(dirUser.isMultiDeviceHotellingLogout());
		assertEquals(8, dirUser.getMaxHotelDuration());
		assertEquals(5, dirUser.getPINLength());
		assertEquals(6, dirUser.getPasswordLength());
		assertEquals(100, dirUser.getMaxSearchEntries());
		assertFalse(dirUser.isIAQFlag());
		assertTrue(dirUser.userModEnabled());
		assertFalse(dirUser.userMidNameEnabled());
		assertFalse(dirUser.isActiveDirectory());
		assertEquals("", dirUser.getRestrictedCharsInUID());
		// The URL list is a raw Vector; only its size and one of its two entries are checked.
		Vector urls = dirUser.getLoginServiceURLS();
		assertEquals(2, urls.size());
		assertTrue(urls.contains("http://localhost/hotelling/logout"));
	}

	@Test
	public void absentFlagsReadAsNotInstalledAndLimitsFallBack() throws Exception {
		// Each modification drives one fallback below: the deleted AA flag must read as false, the
		// deleted password length must give 4, and a chunk size of 0 must give 250.
		InProcessDirectory.server.modify("cn=CCNSystemProfile, ou=systemProfile, ou=CCN, o=cisco.com",
			new com.unboundid.ldap.sdk.Modification(com.unboundid.ldap.sdk.ModificationType.DELETE, "ciscoCCNatAAInstalled"),
			new com.unboundid.ldap.sdk.Modification(com.unboundid.ldap.sdk.ModificationType.DELETE, "ciscoCCNatPasswordLength"),
			new com.unboundid.ldap.sdk.Modification(com.unboundid.ldap.sdk.ModificationType.REPLACE, "ciscoCCNatChunkSize", "0"));
		try {
			// The refresh runs on a throwaway instance, and the checks use a fresh one, so the
			// reread values must reach instances made after the refresh.
			new DirUser_2().refreshDirConfig();
			DirUser_2 dirUser = new DirUser_2();
			assertFalse(dirUser.isAAInstalled());
			assertEquals(4, dirUser.getPasswordLength());
			assertEquals(250, DirConfigInfo.chunkSize);
		} finally {
			InProcessDirectory.restore();
			// The refresh must come after restore; refreshing before it would reread the edited
			// profile.
			new DirUser_2().refreshDirConfig();
		}
	}
}
