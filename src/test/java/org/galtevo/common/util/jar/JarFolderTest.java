/*
 * Checks JarFolder, which uses the tools of the given Java home to jar a folder, extract a jar
 * into a folder, sign a jar and verify its signature. Test folders and the keystore have spaces in
 * their names, so paths with spaces must reach those tools whole.
 */
package org.galtevo.common.util.jar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarFolderTest {

	/**
	 * Also used to find keytool under bin for the signing test.
	 */
	private static final String JAVA_HOME = System.getProperty("java.home");

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File makeJar(String name) throws Exception {
		File folder = temp.newFolder(name);
		Files.write(new File(folder, "run.txt").toPath(), "plate 7".getBytes());
		new File(folder, "reads").mkdir();
		Files.write(new File(folder, "reads/a.ab1").toPath(), new byte[] {0, 1, 2, -1});
		File jar = new File(temp.getRoot(), name + ".jar");
		// The arguments are Java home, folder, jar, signing flag, keystore, alias and password;
		// the last three are null when nothing is signed.
		assertTrue(new JarFolder(JAVA_HOME, folder, jar, false, null, null, null).makeJar());
		return jar;
	}

	@Test
	public void folderIsJarredAndExtractedAgain() throws Exception {
		File jar = makeJar("lab run");
		File extracted = new File(temp.getRoot(), "extracted run");
		// The target folder does not exist yet, so makeDirectory must create it.
		assertTrue(new JarFolder(JAVA_HOME, extracted, jar, false, null, null, null).makeDirectory());
		assertEquals("plate 7", new String(Files.readAllBytes(new File(extracted, "run.txt").toPath())));
		assertArrayEquals(new byte[] {0, 1, 2, -1}, Files.readAllBytes(new File(extracted, "reads/a.ab1").toPath()));
	}

	@Test
	public void signedJarVerifiesAndUnsignedJarDoesNot() throws Exception {
		File jar = makeJar("signed run");
		File keyStore = new File(temp.getRoot(), "lab keystore.jks");
		// Makes an RSA key pair valid for 2 days under alias lab; inheritIO shows keytool's output
		// in the test log.
		Process keytool = new ProcessBuilder(JAVA_HOME + "/bin/keytool", "-genkeypair", "-keystore", keyStore.getPath(),
				"-storepass", "secret", "-keypass", "secret", "-alias", "lab", "-dname", "CN=Lab", "-keyalg", "RSA",
				"-validity", "2").inheritIO().start();
		assertEquals(0, keytool.waitFor());

		JarFolder signed = new JarFolder(JAVA_HOME, jar.getParentFile(), jar, true, keyStore.getPath(), "lab", "secret");
		// A jar that is not yet signed must fail verification before signing and pass after.
		assertFalse(signed.verifySignature());
		assertTrue(signed.signJar());
		assertTrue(signed.verifySignature());
	}

	@Test
	public void missingJarIsNotExtracted() {
		File missing = new File(temp.getRoot(), "missing.jar");
		JarFolder folder = new JarFolder(JAVA_HOME, new File(temp.getRoot(), "out"), missing, false, null, null, null);
		// A missing jar gives false from both calls rather than an exception.
		assertFalse(folder.makeDirectory());
		assertFalse(folder.verifySignature());
	}
}
