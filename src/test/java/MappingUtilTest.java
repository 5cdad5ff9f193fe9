/*
 * Checks mappingUtil's conversion of names to telephone keypad digits and its prefix comparisons.
 * It also runs main against the directory loaded from stubs/ldap/directory.ldif, capturing what
 * main prints.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 23: keypad digits needed to tell a mapping apart, against the mappings in the directory. */
public class MappingUtilTest {

	@BeforeClass
	public static void startDirectory() throws Exception {
		// Loads the LDIF into the directory on loopback port 389 before the tests.
		directory.DirectoryServer.start(new String[] { "stubs/ldap/directory.ldif" });
	}

	@Test
	public void mainPrintsTheDigitsNeededAndTheMappings() throws Exception {
		// The old stream is put back in finally, so a failing main does not leave System.out
		// captured.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			mappingUtil.main(new String[] { "7650" });
		} finally {
			System.setOut(old);
		}
		// 7650 shares 76 with 76484 and first differs at the third digit, so main prints 3, then
		// the three mappings.
		assertEquals("3\n56637\n76484\n76984\n", out.toString().replace("\r", ""));
	}

	@Test
	public void mapsLettersAndComparesPrefixes() {
		assertEquals("76484", mappingUtil.getMapping("Smith"));
		// The apostrophe adds no digit: O6 N6 e3 i4 l5.
		assertEquals("66345", mappingUtil.getMapping("O'Neil"));
		// Worked cases: 234 is a prefix of 2345 and gives 0. 2345 and 2399 first differ at the
		// third digit and give 3. 234 against its prefix 23 also gives 3.
		assertEquals(0, mappingUtil.uniqueChars("234", "2345"));
		assertEquals(3, mappingUtil.uniqueChars("2345", "2399"));
		assertEquals(3, mappingUtil.uniqueChars("234", "23"));
		// With no mappings, one digit suffices. 764 is a prefix of 76484 and gives 0. 7649 leaves
		// 76484 at the fourth digit and gives 4.
		assertEquals(1, mappingUtil.minimumForUnique("5", new String[0]));
		assertEquals(0, mappingUtil.minimumForUnique("764", new String[] { "56637", "76484" }));
		assertEquals(4, mappingUtil.minimumForUnique("7649", new String[] { "56637", "76484" }));
		assertArrayEquals(new String[] { "56637", "76484", "76984" }, new mappingUtil().getAllKeyMappings());
	}
}
