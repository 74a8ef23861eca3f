/*
 * Checks that ChromatogramArchiverImpl delivers the bytes of a file or a stream, with project and
 * sample, to the archiver bean, and that read failures come back as ChromatogramArchiveException
 * with the original cause. Results are read back from ArchiveServer's in-memory archive, so these
 * tests pass only when the archiver settings bundle names ArchiveServer as the JNDI initial
 * context factory.
 */
package org.galtevo.chromatogram_archiver.api.archiver.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.galtevo.chromatogram_archiver.api.archiver.exception.ChromatogramArchiveException;
import org.galtevo.chromatogram_archiver.api.archiver.intf.ChromatogramArchiver;
import org.galtevo.stubs.ArchiveServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChromatogramArchiverImplTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final ChromatogramArchiver archiver = new ChromatogramArchiverImpl();

	/**
	 * ArchiveServer.archived gives null for an unknown ID, so a wrong ID fails here with a
	 * NullPointerException rather than an assertion message.
	 */
	private static void assertArchived(long archiveId, byte[] contents, String project, String sample) {
		ArchiveServer.Chromatogram archived = ArchiveServer.archived(archiveId);
		assertArrayEquals(contents, archived.contents);
		assertEquals(project, archived.project);
		assertEquals(sample, archived.sample);
	}

	@Test
	public void fileAndStreamAreArchivedUnderNewIds() throws Exception {
		// 70000 bytes is more than 64 KiB, and 251 divides no power of two, so a chunk lost or
		// repeated at any buffer boundary would change the bytes compared.
		byte[] trace = new byte[70000];
		for (int i = 0; i < trace.length; i++) {
			trace[i] = (byte) (i % 251);
		}
		File file = temp.newFile("A01.ab1");
		Files.write(file.toPath(), trace);
		byte[] other = {'A', 'B', 'I', 'F', 0, -1};

		long fromFile = archiver.archiveChromatogramFile(file, "HIV-2024", "A01");
		long fromStream = archiver.archiveChromatogramFile(new ByteArrayInputStream(other), "HIV-2024", "B07");
		// The stub hands out IDs from one counter that it increments, so two archivings must
		// differ.
		assertNotEquals(fromFile, fromStream);
		assertArchived(fromFile, trace, "HIV-2024", "A01");
		assertArchived(fromStream, other, "HIV-2024", "B07");
	}

	@Test
	public void unreadableChromatogramIsReportedWithItsCause() {
		try {
			archiver.archiveChromatogramFile(new File(temp.getRoot(), "missing.ab1"), "P", "S");
			fail("archived a missing file");
		} catch (ChromatogramArchiveException expected) {
			// FileInputStream throws FileNotFoundException while opening, which the file overload
			// catches as an IOException and wraps.
			assertTrue(expected.getCause() instanceof FileNotFoundException);
		}
		IOException readFailure = new IOException("disk error");
		InputStream failing = new InputStream() {
			public int read() throws IOException {
				// The test expects this same instance as the cause, so the failure must pass up
				// from the byte conversion without being wrapped before archiveChromatogramFile
				// wraps it.
				throw readFailure;
			}
		};
		try {
			archiver.archiveChromatogramFile(failing, "P", "S");
			fail("archived a stream that could not be read");
		} catch (ChromatogramArchiveException expected) {
			assertEquals(readFailure, expected.getCause());
		}
	}
}
