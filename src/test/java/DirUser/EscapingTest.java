/*
 * Checks DirUser_2's escaping helpers for LDAP filters, DN attribute values and JNDI names,
 * together with their reverse forms, and what each does with blank input. It also looks up users
 * whose names hold special characters and checks minimumForUnique against other users' keypad
 * mappings.
 */
package DirUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: escaping names and filters; job 18: keypad-mapping uniqueness. */
public class EscapingTest {
	private static DirUser_2 dirUser;

	@BeforeClass
	public static void connect() throws Exception {
		InProcessDirectory.start();
		dirUser = new DirUser_2();
	}

	@Test
	public void escapesFiltersNamesAndJndiNames() {
		// Filter escaping puts a backslash before *, (, ) and \; the partial form leaves *
		// unescaped so it still works as a wildcard.
		assertEquals("a\\*b\\(c\\)\\\\d", dirUser.escapeFilter("a*b(c)\\d"));
		assertEquals("a*\\(b\\)\\\\", dirUser.escapeFilterPartial("a*(b)\\"));
		// Escaping a DN value puts a backslash before each of , space + = < > # ; " and \.
		assertEquals("Smith\\,\\ J\\+r\\=\\<x\\>\\#\\;\\\"q\\\"\\\\", dirUser.escapeDNAttr("Smith, J+r=<x>#;\"q\"\\"));
		assertEquals("O\\'Brien\\/x\\\"\\\\", dirUser.escapeJNDI("O'Brien/x\"\\"));
		// escapeDN doubles the backslash before a comma and escapes the slash.
		assertEquals("a\\\\,b\\/c", dirUser.escapeDN("a,b/c"));
		assertEquals("cn=a,b c\\d", dirUser.removeEscDnAttr("cn=a\\,b\\ c\\d"));
		assertEquals("a/b'c\\", dirUser.remEscJNDI("a\\/b\\'c\\"));
	}

	@Test
	public void blankInputIsLeftAsItIsOrGivesASpace() {
		// An empty or null filter becomes a single space, while the DN helpers return null for
		// null and leave an empty string empty.
		assertEquals(" ", dirUser.escapeFilter(""));
		assertEquals(" ", dirUser.escapeFilterPartial(null));
		assertNull(dirUser.escapeDNAttr(null));
		assertEquals(" ", dirUser.escapeJNDI(" "));
		assertNull(dirUser.escapeDN(null));
		assertEquals("", dirUser.removeEscDnAttr(""));
		assertNull(dirUser.remEscJNDI(null));
	}

	@Test
	public void findsUsersWhoseNamesHoldSpecialCharacters() throws Exception {
		DirUserInfo dan = (DirUserInfo) dirUser.getUserInfo("dan").elementAt(0);
		assertEquals("cn=Dan O'Neil, Jr, ou=Users, o=cisco.com", dan.getDistinguishedName());
		assertEquals("dan", ((DirUserInfo) dirUser.getUserInfo("erin").elementAt(0)).getManager());
		// The special characters in the id are escaped, so the search matches nothing rather than
		// failing.
		assertEquals(0, dirUser.getUserInfo("a*b(c)", true, true, false).size());
	}

	@Test
	public void minimumForUniqueComparesWithTheOtherUsersMappings() throws Exception {
		// The same name can score differently depending on which user asks, because that user's
		// own mapping is not part of the comparison.
		assertEquals(3, dirUser.minimumForUnique("Smyth", "bob"));
		assertEquals(0, dirUser.minimumForUnique("Smith", "bob"));
		// bob's own mapping (56637) is left out of the comparison
		assertEquals(1, dirUser.minimumForUnique("Jones", "bob"));
		assertEquals(0, dirUser.minimumForUnique("Jones", "alice"));
	}
}
