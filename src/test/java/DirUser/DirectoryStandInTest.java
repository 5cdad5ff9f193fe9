package DirUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

public class DirectoryStandInTest {

	@BeforeClass
	public static void startDirectory() throws Exception {
		InProcessDirectory.start();
	}

	@Test
	public void constructionReadsTheSystemProfile() throws Exception {
		DirUser_2 dirUser = new DirUser_2();
		assertTrue(dirUser.isAAInstalled());
		assertEquals(5, dirUser.getPINLength());
		Vector urls = dirUser.getLoginServiceURLS();
		assertEquals(2, urls.size());
		assertTrue(urls.contains("http://localhost/hotelling/login"));
	}

	@Test
	public void aSecondInstanceInTheSameJvmWorks() throws Exception {
		new DirUser_2();
		DirUser_2 second = new DirUser_2();
		assertTrue(second.validateUser("bob", "bobpw"));
		assertEquals("Bob", ((DirUserInfo) second.getUserInfo("bob").elementAt(0)).getFirstName());
	}
}
