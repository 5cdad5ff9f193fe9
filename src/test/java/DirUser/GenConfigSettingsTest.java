/*
 * Tests how GenConfigSettings reads and writes values in the INI file at the fixed path the class
 * reads from. Before each test the shipped file is saved and a small INI is written in its place;
 * afterwards the saved bytes are written back, so other test classes see the normal settings. Bad
 * input and a missing file are reported as OperationError codes.
 */
package DirUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 20: INI settings, on a file of the test's own in the place the class reads. */
public class GenConfigSettingsTest {
	private static final Path INI = InProcessDirectory.INI;
	/**
	 * Bytes of the real INI, held for the length of one test.
	 */
	private byte[] shipped;

	@Before
	public void writeIni() throws Exception {
		shipped = Files.readAllBytes(INI);
		// Two sections share key1, key2 appears twice in one section, and a value has spaces
		// around it, so trimming, section scoping and duplicate keys are all covered.
		Files.write(INI, "[one]\nkey1=  spaced value  \nkey2=b\nkey2=c\n[two]\nkey1=other\n".getBytes("ISO-8859-1"));
	}

	@After
	public void restoreIni() throws Exception {
		Files.write(INI, shipped);
	}

	private static String ini() throws Exception {
		return new String(Files.readAllBytes(INI), "ISO-8859-1");
	}

	/**
	 * Fails unless the static getter throws OperationError with the given code.
	 */
	private static void assertCode(int code, String section, String key) {
		try {
			GenConfigSettings.getValue(section, key);
			fail("no OperationError " + code);
		} catch (OperationError e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void readsAndReplacesValues() throws Exception {
		assertEquals("spaced value", GenConfigSettings.getValue("one", "key1"));
		assertEquals("other", GenConfigSettings.getValue("two", "key1"));
		GenConfigSettings.setValue("one", "key1", "new");
		// setValue replaces the leading spaces and the value text, but the trailing spaces stay in
		// the file, as the exact text shows.
		assertEquals("[one]\nkey1=new  \nkey2=b\nkey2=c\n[two]\nkey1=other\n", ini());
		GenConfigSettings.setValue("two", "key1", " longer value ");
		// A value written with spaces around it reads back trimmed.
		assertEquals("longer value", GenConfigSettings.getValue("two", "key1"));
		assertEquals("new", GenConfigSettings.getValue("one", "key1"));
	}

	@Test
	public void answersNullForMissingOrRepeatedKeysAndCodesForBadInput() throws Exception {
		assertNull(GenConfigSettings.getValue("three", "key1"));
		assertNull(GenConfigSettings.getValue("one", "key3"));
		// A key that appears twice in one section reads as null, the same as a missing key.
		assertNull(GenConfigSettings.getValue("one", "key2"));
		// A blank section gives 4 and an empty key gives 5; for setValue, an unknown section gives
		// 4 and an unknown key gives 5.
		assertCode(4, " ", "key1");
		assertCode(5, "one", "");
		InProcessDirectory.assertCode(4, () -> GenConfigSettings.setValue("three", "key1", "x"));
		InProcessDirectory.assertCode(5, () -> GenConfigSettings.setValue("two", "key2", "x"));
		// With the file gone, both calls give code 2, and setValue does not create the file.
		Files.delete(INI);
		assertCode(2, "one", "key1");
		InProcessDirectory.assertCode(2, () -> GenConfigSettings.setValue("one", "key1", "x"));
		assertTrue(!Files.exists(INI));
	}
}
