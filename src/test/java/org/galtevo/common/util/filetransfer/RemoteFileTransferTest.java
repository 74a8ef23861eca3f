/*
 * Checks RemoteFileTransfer, which downloads a named file from an HTTP instrument into a local
 * folder and deletes it there, sending its user and password. Each test starts InstrumentServer
 * instances on free ports over temporary folders holding run42.jar, and stopInstruments shuts down
 * whichever were started. The tests fix which exception stands for a missing file and which for
 * refused credentials, and that two transfers keep separate credentials.
 */
package org.galtevo.common.util.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.galtevo.stubs.InstrumentServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class RemoteFileTransferTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Kept as fields so stopInstruments can stop them after a failed test; a field stays null when
	 * its test starts no server.
	 */
	private HttpServer alicesInstrument;
	private HttpServer bobsInstrument;

	/**
	 * Port 0 lets the system choose a free port, which url reads back from the server's address.
	 */
	private HttpServer startInstrument(String name, String user, String password, byte[] run) throws Exception {
		File folder = temp.newFolder(name);
		Files.write(new File(folder, "run42.jar").toPath(), run);
		return InstrumentServer.start(0, folder, user, password);
	}

	private static URL url(HttpServer instrument, String fileName) throws Exception {
		return new URL("http://127.0.0.1:" + instrument.getAddress().getPort() + "/" + fileName);
	}

	@After
	public void stopInstruments() {
		// stop(0) closes at once without waiting for exchanges to finish.
		for (HttpServer instrument : new HttpServer[] {alicesInstrument, bobsInstrument}) {
			if (instrument != null) {
				instrument.stop(0);
			}
		}
	}

	@Test
	public void runIsDownloadedAndDeletedOnTheInstrument() throws Exception {
		// 100000 bytes with a pattern, so a short or reordered download shows as a byte mismatch.
		byte[] run = new byte[100000];
		for (int i = 0; i < run.length; i++) {
			run[i] = (byte) (i * 13);
		}
		alicesInstrument = startInstrument("alice", "alice", "s3cret", run);
		// None of these folders exist yet, so transferFile must create the whole chain before
		// writing.
		File downloads = new File(temp.getRoot(), "downloads/not/yet/there");
		RemoteFileTransfer transfer = new RemoteFileTransfer("alice", "s3cret", downloads.getPath());

		File local = transfer.transferFile(url(alicesInstrument, "run42.jar"), "run42.jar", "instrument-1");
		// The download lands in the transfer's folder under the given file name.
		assertEquals(new File(downloads, "run42.jar"), local);
		assertArrayEquals(run, Files.readAllBytes(local.toPath()));

		transfer.remoteDelete(url(alicesInstrument, "run42.jar"), "run42.jar", "instrument-1");
		// The delete must reach the instrument's folder, not only the local copy.
		assertFalse(new File(temp.getRoot(), "alice/run42.jar").exists());
		try {
			// Deleting a file that is gone is expected to raise HostNotFoundException, the same
			// type as downloading a missing file.
			transfer.remoteDelete(url(alicesInstrument, "run42.jar"), "run42.jar", "instrument-1");
			fail("deleted a file twice");
		} catch (HostNotFoundException expected) {
		}
	}

	@Test
	public void missingFileAndWrongPasswordAreRefused() throws Exception {
		alicesInstrument = startInstrument("alice", "alice", "s3cret", new byte[] {1});
		String downloads = temp.newFolder("downloads").getPath();
		try {
			new RemoteFileTransfer("alice", "s3cret", downloads).transferFile(url(alicesInstrument, "run7.jar"), "run7.jar", "instrument-1");
			fail("downloaded a missing file");
		} catch (HostNotFoundException expected) {
		}
		try {
			// A refused password gives CannotTransferFileException, which tells it apart from a
			// missing file.
			new RemoteFileTransfer("alice", "wrong", downloads).transferFile(url(alicesInstrument, "run42.jar"), "run42.jar", "instrument-1");
			fail("downloaded with a wrong password");
		} catch (CannotTransferFileException expected) {
		}
	}

	@Test
	public void eachTransferSendsItsOwnCredentials() throws Exception {
		alicesInstrument = startInstrument("alice", "alice", "s3cret", new byte[] {1, 2});
		bobsInstrument = startInstrument("bob", "bob", "hunter2", new byte[] {3, 4, 5});
		RemoteFileTransfer alices = new RemoteFileTransfer("alice", "s3cret", temp.newFolder("from-alice").getPath());
		RemoteFileTransfer bobs = new RemoteFileTransfer("bob", "hunter2", temp.newFolder("from-bob").getPath());

		File fromAlice = alices.transferFile(url(alicesInstrument, "run42.jar"), "run42.jar", "instrument-1");
		File fromBob = bobs.transferFile(url(bobsInstrument, "run42.jar"), "run42.jar", "instrument-2");
		assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(fromAlice.toPath()));
		assertArrayEquals(new byte[] {3, 4, 5}, Files.readAllBytes(fromBob.toPath()));
	}
}
