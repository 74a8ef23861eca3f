/*
 * Checks SafeFileTransfer's copy, move and recursive delete on a small folder tree, with and
 * without overwrite, their refusals, its command-line entry and a destination with no parent
 * folder. Results are compared file by file against the source tree.
 */
package org.galtevo.common.util.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SafeFileTransferTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * A run folder with a 3-byte file and a subfolder lane1 holding a 50000-byte file, so both
	 * nesting and a multi-buffer copy are covered.
	 */
	private File makeTree() throws Exception {
		File run = temp.newFolder("run");
		Files.write(new File(run, "a.ab1").toPath(), new byte[] {1, 2, 3});
		File lane = new File(run, "lane1");
		lane.mkdir();
		byte[] big = new byte[50000];
		for (int i = 0; i < big.length; i++) {
			big[i] = (byte) (i * 7);
		}
		Files.write(new File(lane, "b.ab1").toPath(), big);
		return run;
	}

	/**
	 * Compares by name rather than by listing order, and checks the counts, so an extra file in
	 * the destination fails.
	 */
	private static void assertSameTree(File expected, File actual) throws Exception {
		if (expected.isDirectory()) {
			assertTrue(actual.isDirectory());
			String[] names = expected.list();
			assertEquals(names.length, actual.list().length);
			for (String name : names) {
				assertSameTree(new File(expected, name), new File(actual, name));
			}
		} else {
			assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
		}
	}

	@Test
	public void folderTreeIsCopiedAndMoved() throws Exception {
		File run = makeTree();
		// The parent folder archive does not exist yet, so copy must create it.
		File copy = new File(temp.getRoot(), "archive/copy");
		SafeFileTransfer.copy(run, copy, false);
		assertSameTree(run, copy);

		File moved = new File(temp.getRoot(), "moved/run");
		SafeFileTransfer.move(copy, moved, false);
		assertFalse(copy.exists());
		assertSameTree(run, moved);

		// recursiveDelete is expected to return true once the tree is gone.
		assertTrue(SafeFileTransfer.recursiveDelete(moved));
		assertFalse(moved.exists());
	}

	@Test
	public void emptyFolderIsCopiedAndOverwrittenFolderKeepsNoStaleFiles() throws Exception {
		File copy = new File(temp.getRoot(), "archive/empty");
		SafeFileTransfer.copy(temp.newFolder("empty"), copy, false);
		assertTrue(copy.isDirectory());

		File run = makeTree();
		File copied = temp.newFolder("copied");
		File moved = temp.newFolder("moved");
		// Each destination already holds old.ab1, which the tree does not have; with overwrite
		// true, assertSameTree's count check fails if it survives.
		for (File stale : new File[] {copied, moved}) {
			Files.write(new File(stale, "old.ab1").toPath(), new byte[] {9});
		}
		SafeFileTransfer.copy(run, copied, true);
		assertSameTree(run, copied);
		SafeFileTransfer.move(copied, moved, true);
		assertFalse(copied.exists());
		assertSameTree(run, moved);
	}

	@Test
	public void existingDestinationWithoutOverwriteAndMissingSourceAreRefused() throws Exception {
		File source = temp.newFile("source.ab1");
		File existing = temp.newFile("existing.ab1");
		File missing = new File(temp.getRoot(), "missing.ab1");
		try {
			// An existing destination without overwrite, and a missing source, are refused for
			// copy with FileCopyFailedException and for move with FileMoveFailedException.
			SafeFileTransfer.copy(source, existing, false);
			fail("copied over an existing destination");
		} catch (FileCopyFailedException expected) {
		}
		try {
			SafeFileTransfer.copy(missing, new File(temp.getRoot(), "copy.ab1"), false);
			fail("copied a missing source");
		} catch (FileCopyFailedException expected) {
		}
		try {
			SafeFileTransfer.move(source, existing, false);
			fail("moved over an existing destination");
		} catch (FileMoveFailedException expected) {
		}
		try {
			SafeFileTransfer.move(missing, new File(temp.getRoot(), "moved.ab1"), false);
			fail("moved a missing source");
		} catch (FileMoveFailedException expected) {
		}
		// A refused move must leave its source in place.
		assertTrue(source.exists());
	}

	@Test
	public void mainCopiesFromTheCommandLine() throws Exception {
		File run = makeTree();
		File copy = new File(temp.getRoot(), "cli/run");
		// Arguments are the operation, source, destination and overwrite flag as text.
		SafeFileTransfer.main(new String[] {"copy", run.getPath(), copy.getPath(), "false"});
		assertSameTree(run, copy);
		assertTrue(run.exists());
	}

	@Test
	public void copyToABareFileNameLandsInTheWorkingFolder() throws Exception {
		File source = makeTree();
		// A bare name has no parent, so File.getParentFile() is null and copy must still write
		// into the working folder; the nanoTime suffix avoids clashing with an existing file
		// there.
		File bare = new File("SafeFileTransferTest-" + System.nanoTime() + ".ab1");
		try {
			SafeFileTransfer.copy(new File(source, "a.ab1"), bare, false);
			assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(bare.toPath()));
		} finally {
			// The file sits outside the temporary folder, so it is removed by hand.
			bare.delete();
		}
	}
}
