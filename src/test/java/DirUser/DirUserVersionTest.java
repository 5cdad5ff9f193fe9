/*
 * Checks that DirUserVersion.main prints exactly one version line, by capturing standard output
 * while it runs.
 */
package DirUser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class DirUserVersionTest {

	@Test
	public void mainPrintsTheVersionLine() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			DirUserVersion.main(new String[0]);
		} finally {
			// Restored in finally, so a failing main does not leave later tests writing into the
			// buffer.
			System.setOut(old);
		}
		assertEquals("Cisco DirUser version 3.3(2.200) Release version", out.toString().trim());
	}
}
