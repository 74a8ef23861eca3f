/*
 * Unpacks a jar into a directory with the JDK jar tool, repacks that directory into the jar, and
 * optionally signs and verifies it with jarsigner, each step running as an external process. The
 * constructor chooses the tool paths and signing settings that later calls read, and the directory
 * and jar files are shared by every operation. A typical sequence is makeDirectory, then edits to
 * the extracted files, then makeJar, then signJar, which itself ends with verifySignature. Each
 * operation reports failure as false and logs it rather than throwing.
 */
package org.galtevo.common.util.jar;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class JarFolder {

	/**
	 * Joins the tool paths, so a Java home of /opt/jdk on Unix yields /opt/jdk/bin/jar.
	 */
	private static final String FILE_SEP = System.getProperty("file.separator");

	private static final Logger LOGGER = Logger.getLogger(JarFolder.class);

	private static final Logger SERVER_SYSTEM_EVENT_LOGGER = Logger.getLogger("Server.SystemEvent");

	private static final Logger INSTRUMENT_SYSTEM_EVENT_LOGGER = Logger.getLogger("Instrument.SystemEvent");

	/**
	 * Set only when the constructor is called with needSigning true and is null otherwise; signJar
	 * dereferences it.
	 */
	private File keyStore;

	private String keyStoreAlias;

	private String keyStorePassword;

	/**
	 * Used as the working directory for both jar commands, so extracted entries land here and
	 * packed entry paths are relative to it.
	 */
	private File directory;

	private File jar;

	private String jarString;

	private String javaHome;

	private String jarSignerString;

	public JarFolder(String javaHome, File directory, File jar, boolean needSigning, String keyStoreFileName,
			String keyStoreAlias, String keyStorePassword) {
		this.directory = directory;
		this.jar = jar;
		this.javaHome = javaHome;
		this.jarString = javaHome + FILE_SEP + "bin" + FILE_SEP + "jar";
		this.jarSignerString = javaHome + FILE_SEP + "bin" + FILE_SEP + "jarsigner";
		// The .exe check covers Windows installs, where the tool file has that suffix. When
		// neither file exists, both tools fall back to bare names resolved on the system path,
		// even though only jar was checked.
		if (!(new File(jarString)).exists() && !(new File(jarString + ".exe")).exists()) {
			LOGGER.warn("Cannot find JAR executable at " + jarString + " will attempt to use system Path");
			jarString = "jar";
			jarSignerString = "jarsigner";
		}
		if (needSigning) {
			keyStore = new File(keyStoreFileName);
			// A missing keystore is only logged here; signJar later returns false for it.
			if (!keyStore.exists()) {
				LOGGER.error("Cannot find KeyStore to sign jar - continuing");
				SERVER_SYSTEM_EVENT_LOGGER.error("Cannot find KeyStore to sign jar - continuing");
				INSTRUMENT_SYSTEM_EVENT_LOGGER.error("Cannot find KeyStore to sign jar - continuing");
			}
			this.keyStoreAlias = keyStoreAlias;
			this.keyStorePassword = keyStorePassword;
		}
	}

	public boolean jarExists() {
		return jar.exists();
	}

	public boolean directoryExists() {
		return directory.exists();
	}

	/**
	 * Returns false at once when the jar is absent. Otherwise it creates the target directory if
	 * needed and returns whether the directory exists after a zero exit code.
	 */
	public boolean makeDirectory() {
		if (!jarExists()) {
			return false;
		}
		if (!directoryExists()) {
			directory.mkdirs();
		}
		Process jarProcess = null;
		try {
			jarProcess = Runtime.getRuntime().exec(new String[] {jarString, "-xf", jar.getPath()}, null, directory);
			InputStream inStream = jarProcess.getErrorStream();
			int exitValue = jarProcess.waitFor();
			if (exitValue != 0) {
				LOGGER.warn("Run Jar process returned exit value " + exitValue);
				LOGGER.warn("Jar Command: " + jarString + " -xf " + jar.getPath() + " in directory: " + directory);
				// Only the first 300 bytes of the tool's error output are logged. The last byte
				// read is dropped when the string is built.
				byte[] bytes = new byte[300];
				int readLength = inStream.read(bytes);
				if (readLength > 0) {
					String jarReturnString = new String(bytes, 0, readLength - 1);
					LOGGER.warn("Jar said: " + jarReturnString);
				}
				return false;
			}
		} catch (Exception ex) {
			LOGGER.error("Can not unjar the jar " + jar.getPath(), ex);
			return false;
		}
		return directory.exists();
	}

	/**
	 * Deletes any existing jar first, so a failed run leaves no jar and the final exists check
	 * reports false.
	 */
	public boolean makeJar() {
		if (jar.exists()) {
			jar.delete();
		}
		Process jarProcess = null;
		try {
			// Packing "." from inside the directory stores entries without the directory's own
			// path as a prefix.
			jarProcess = Runtime.getRuntime().exec(new String[] {jarString, "-cf", jar.getPath(), "."}, null, directory);
			InputStream inStream = jarProcess.getErrorStream();
			int exitValue = jarProcess.waitFor();
			if (exitValue != 0) {
				LOGGER.warn("Run Jar process returned exit value " + exitValue);
				LOGGER.warn("Jar Command: " + jarString + " -cf " + jar.getPath() + " * in directory: " + directory);
				byte[] bytes = new byte[300];
				int readLength = inStream.read(bytes);
				if (readLength > 0) {
					String jarReturnString = new String(bytes, 0, readLength - 1);
					LOGGER.warn("Jar said: " + jarReturnString);
				}
				return false;
			}
		} catch (Exception ex) {
			LOGGER.error("Can not jar the folder " + directory.getPath(), ex);
			return false;
		}
		return jar.exists();
	}

	public boolean signJar() {
		// False without starting jarsigner when the keystore file is missing.
		if (!keyStore.exists()) {
			return false;
		}
		Process jarProcess = null;
		try {
			// The password goes to jarsigner through its environment, not its command line.
			ProcessBuilder signer = new ProcessBuilder(jarSignerString, "-keystore", keyStore.getPath(), "-storepass:env",
					"KEYSTORE_PASSWORD", jar.getPath(), keyStoreAlias);
			signer.environment().put("KEYSTORE_PASSWORD", keyStorePassword);
			jarProcess = signer.start();
			int exitValue = jarProcess.waitFor();
			if (exitValue != 0) {
				LOGGER.warn("Run Signing process returned exit value " + exitValue);
				LOGGER.warn("Jar Command: " + jarSignerString + " -keystore " + keyStore + " -storepass "
						+ "********" + " " + jar.getPath() + " " + keyStoreAlias);

				return false;
			}
		} catch (Exception ex) {
			LOGGER.error("Can not jar the folder " + directory.getPath(), ex);
			return false;
		}
		// A zero exit code from signing is not enough: the result is what verification of the
		// written jar reports.
		return verifySignature();
	}

	/**
	 * True only when jarsigner -verify exits 0 and its output, after the empty line that newer
	 * jarsigners print first, begins with "jar verified". A missing jar or any exception yields false.
	 */
	public boolean verifySignature() {
		Process jarSignerProcess = null;
		try {
			if (!jar.exists()) {
				return false;
			}
			jarSignerProcess = Runtime.getRuntime().exec(new String[] {jarSignerString, "-verify", jar.getPath()});
			DataInputStream inStream = new DataInputStream(jarSignerProcess.getInputStream());
			int exitValue = jarSignerProcess.waitFor();
			if (exitValue != 0) {
				LOGGER.warn("Signature Verification process returned exit value " + exitValue);
				return false;
			}
			// At most 30 bytes of standard output are examined, which is enough for the "jar
			// verified" prefix. If nothing was read, building the string throws and the catch
			// below yields false.
			byte[] bytes = new byte[30];
			int readLength = inStream.read(bytes);
			String rtnString = new String(bytes, 0, readLength - 1).trim();
			return rtnString.startsWith("jar verified");
		} catch (Exception ex) {
			// any failure means the signature could not be verified
		}
		return false;
	}

	public void deleteJar(File jarLocation) {
		jarLocation.delete();
	}
}
