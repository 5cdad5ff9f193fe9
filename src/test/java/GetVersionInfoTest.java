/*
 * Builds temporary jars that hold only a manifest and checks what GetVersionInfo reads from them.
 * It reads the implementation version, the specification version, and both together as "spec
 * (impl)". Missing values or files give empty strings.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.junit.Test;

/** Job 21: versions from a jar's manifest. */
public class GetVersionInfoTest {

	/**
	 * A null argument leaves that attribute out of the manifest.
	 */
	private static File jar(String spec, String impl) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		if (spec != null)
			manifest.getMainAttributes().put(Attributes.Name.SPECIFICATION_VERSION, spec);
		if (impl != null)
			manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, impl);
		File jar = File.createTempFile("version", ".jar");
		jar.deleteOnExit();
		// The stream is closed at once, so the jar holds nothing but the manifest.
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		return jar;
	}

	@Test
	public void readsTheManifestVersions() throws Exception {
		String jar = jar("3.3", "3.3.2.200").getPath();
		GetVersionInfo info = new GetVersionInfo();
		assertEquals("3.3.2.200", info.GetImplVersionFromJar(jar));
		assertEquals("3.3", info.GetSpecVersionFromJar(jar));
		assertEquals("3.3 (3.3.2.200)", info.GetVersionFromJar(jar));
		// Counts this process's open file descriptors through /proc before and after three more
		// reads; equal counts mean the reads leave no file open. This needs a system with /proc.
		int open = new File("/proc/self/fd").list().length;
		info.GetImplVersionFromJar(jar);
		info.GetSpecVersionFromJar(jar);
		info.GetVersionFromJar(jar);
		assertEquals(open, new File("/proc/self/fd").list().length);
	}

	@Test
	public void missingValuesOrFilesGiveWhatWasFound() throws Exception {
		GetVersionInfo info = new GetVersionInfo();
		// With no specification version, the combined form starts with its empty part: a space,
		// then the implementation version in brackets.
		assertEquals(" (1.0.3)", info.GetVersionFromJar(jar(null, "1.0.3").getPath()));
		assertEquals("", info.GetSpecVersionFromJar(jar(null, "1.0.3").getPath()));
		// A jar that does not exist gives an empty string rather than an exception.
		assertEquals("", info.GetImplVersionFromJar("no-such.jar"));
	}
}
