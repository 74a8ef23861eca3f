/*
 * Moves or copies a file or a directory tree and checks the result with MD5 digests. copy and move
 * create the destination's parent and, when overwriting, delete an existing destination. They then
 * make up to three attempts: copy the tree while recording a digest of each source file keyed by
 * its destination File, then re-read the destination and compare. move first tries a plain rename
 * and uses that checked copy only when the rename fails, deleting the source only after validation
 * passes. When every attempt fails the destination is removed, and main runs copy or move from the
 * command line.
 */
package org.galtevo.common.util.filetransfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This program moves a file and maintains data integrity.  An MD5 digest is generated
 * for the file and compared after each "move"
 *
 *
 * Copy file, and maintain data integrity
 *
 */
public class SafeFileTransfer {
    private static Logger logger = Logger.getLogger(SafeFileTransfer.class);
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Name given to MessageDigest.getInstance both when copying and when validating, so both
     * digests use the same algorithm.
     */
    private static final String ALGORYTHM = "MD5";

    /*
     * Move data from srcLocation to destLocation.  Use MD5 hash to maintain
     * integrity
     */
    public static final void move(File srcLocation, File destLocation,
                                  boolean overWriteExisting) throws FileMoveFailedException,
                                                                    FileDeleteFailedException {
        try {
            if (srcLocation.exists() == false) {
                // Like the other FileMoveFailedExceptions in this block, it is caught by the
                // Throwable catch below and rethrown as the cause of a new one.
                throw new FileMoveFailedException("Cannot move non-existant file!");
            }
            // With overwrite off, an existing destination fails at once; with it on, the
            // destination is deleted just below.
            if (overWriteExisting == false && destLocation.exists()) {
                throw new FileMoveFailedException("Destination " +
                                                  destLocation + " exists!");
            }
            // If destination directory not found, create it
            destLocation.getAbsoluteFile().getParentFile().mkdirs();

            // remove existing destLocation since we're overwriting
            if (overWriteExisting && destLocation.exists()) {
                // Happens before the rename, so the old destination is gone even if later steps
                // fail. A directory is removed with all it holds.
                SafeFileTransfer.recursiveDelete(destLocation);
            }

            // try a rename here...
            boolean success = srcLocation.renameTo(destLocation);
            // A successful rename is accepted as is, with no digest check.
            if (success) {
                logger.debug("Moved successfully");
                return;
            }

            // rename failed so we're going to do things the hard way...
            // no deletion of srcLocation unless copy is successful
            success = false;
            // Each attempt copies the whole tree again over what the last one wrote, with a new
            // digest map; the loop stops at the first attempt that validates, and an exception in
            // any attempt ends it without a retry.
            for (int i = 0;
                 !success && i < MAX_RETRY_COUNT; i++) { // Maximum 3 retries
                Map digestMap = SafeFileTransfer.recursiveCopy(srcLocation,
                                                               destLocation);
                success =
                        SafeFileTransfer.recursiveHashValidation(destLocation,
                                                                 digestMap);
            }
            // If validation fails, delete newly created file and throw exception
            if (!success) {
                // A partly copied directory is removed with all it holds.
                SafeFileTransfer.recursiveDelete(destLocation);
                // This is the only failure move reports as FileDeleteFailedException; the first
                // catch below lets it through unwrapped.
                throw new FileDeleteFailedException("Cannot move " +
                                                    srcLocation.getPath() +
                                                    " to " +
                                                    destLocation.getPath() +
                                                    " and maintain data integrity");
            }
            logger.debug("Copied successfully");

            // Try to delete srcLocation if it copied to destLocation successfully
            if (!SafeFileTransfer.recursiveDelete(srcLocation)) {
                // The verified destination is kept when the source cannot be fully deleted, so
                // both can exist after this exception.
                throw new FileMoveFailedException("Copy of " +
                                                  srcLocation.getPath() +
                                                  " to " +
                                                  destLocation.getPath() +
                                                  " was successful, but cannot delete src location");
            }
            logger.debug("Deleted src successfully");
        } catch (FileDeleteFailedException delFailEx) {
            // Rethrown as is; without this catch the Throwable catch would wrap it in
            // FileMoveFailedException.
            throw delFailEx;
        } catch (Throwable th) {
            // Wraps everything else, including the FileMoveFailedExceptions thrown above and
            // errors from deletion or digest setup, as the cause.
            throw new FileMoveFailedException("File could not be moved", th);
        }
    }

    /**
     * Copy data from srcLocation to destLocation.  Validate using MD5 hash
     */
    public static final void copy(File srcLocation, File destLocation,
                                  boolean overWriteExisting) throws FileCopyFailedException {
        try {
            if (srcLocation.exists() == false) {
                // Though typed FileMoveFailedException, it is caught below and reaches the caller
                // wrapped in FileCopyFailedException.
                throw new FileMoveFailedException("Cannot copy non-existant file!");
            }
            if (overWriteExisting == false && destLocation.exists()) {
                throw new FileCopyFailedException("Destination " +
                                                  destLocation + " exists!");
            }
            // If destination directory not found, create it
            destLocation.getAbsoluteFile().getParentFile().mkdirs();

            // remove existing destLocation since we're overwriting
            if (overWriteExisting && destLocation.exists()) {
                // Removing the old destination first keeps stale files out of validation, which
                // checks every file under destLocation and fails on any that has no recorded
                // digest.
                SafeFileTransfer.recursiveDelete(destLocation);
            }

            boolean success = false;
            // Same retry loop as move: at most three full copies, stopping at the first that
            // validates.
            for (int i = 0;
                 !success && i < MAX_RETRY_COUNT; i++) { // Maximum 3 retries
                Map digestMap = SafeFileTransfer.recursiveCopy(srcLocation,
                                                               destLocation);
                success =
                        SafeFileTransfer.recursiveHashValidation(destLocation,
                                                                 digestMap);
            }
            // If validation fails, delete newly created file and throw exception
            if (!success) {
                // The result of the delete is ignored; the exception thrown next is itself wrapped
                // by the catch below.
                SafeFileTransfer.recursiveDelete(destLocation);
                throw new FileCopyFailedException("Cannot copy " +
                                                  srcLocation.getPath() +
                                                  " to " +
                                                  destLocation.getPath() +
                                                  " and maintain data integrity");
            }
            logger.debug("Copied successfully");
        } catch (Throwable th) {
            // Every failure, the FileCopyFailedExceptions thrown above included, is wrapped here,
            // so the caller's exception keeps the specific error as its cause.
            throw new FileCopyFailedException("File could not be copied", th);
        }
    }


    /**
     * Deletes a file, or a directory after all its contents depth-first, and returns true only if
     * every delete succeeded; it keeps deleting after a failure.
     */
    public static boolean recursiveDelete(File srcLocation) throws FileNotFoundException,
                                                                   IOException {
        boolean success = true;
        if (srcLocation.isDirectory()) {
            // Children go first because File.delete removes only empty directories.
            File[] files = srcLocation.listFiles();
            for (int i = 0; i < files.length; i++) {
                success &= recursiveDelete(files[i]);
            }
            // &= keeps an earlier failure from being hidden; e.g. children true, false, true give
            // false, whatever the directory delete returns.
            success &= srcLocation.delete();
            return success;
        }
        // A plain file, or a path that does not exist, gets up to two delete attempts; a missing
        // path returns false.
        success = srcLocation.delete();
        if (!success) {
            success = srcLocation.delete();
        } // try a second time
        if (!success) {
            System.err.println("Tried twice and cannot delete " + srcLocation);
        }
        return success;
    }

    /**
     * Copy from srcLocation to destLocation with checksum.  Handles recursion
     * for directories
     */
    private static Map recursiveCopy(File srcLocation,
                                     File destLocation) throws FileNotFoundException,
                                                               IOException,
                                                               NoSuchAlgorithmException {
        // A new map for each attempt, from each destination File to the MD5 bytes of the source
        // file copied there.
        Map digestMap = new HashMap();
        recursiveCopyHelper(srcLocation, destLocation, digestMap);
        return digestMap;
    }

    /**
     * Digests are keyed by the destination File, which is the tree validation later walks. Each
     * source directory, an empty one too, is created at the destination.
     */
    private static void recursiveCopyHelper(File srcLocation, File destLocation,
                                            Map digestMap) throws FileNotFoundException,
                                                                  IOException,
                                                                  NoSuchAlgorithmException {
        if (srcLocation.isDirectory()) {
            destLocation.mkdirs();
            File[] files = srcLocation.listFiles();
            for (int i = 0; i < files.length; i++) {
                // Each child keeps its name under the destination, so the copy mirrors the source
                // tree one level at a time.
                File destination =
                    new File(destLocation, files[i].getName()); // recurse down new directory
                recursiveCopyHelper(files[i], destination, digestMap);
            }
        } else {
            logger.debug("Copying " + srcLocation + " to " + destLocation);
            destLocation.getAbsoluteFile().getParentFile().mkdirs();

            // The input opens before the try, so if opening the output fails, the finally still
            // closes the input.
            InputStream inStream =
                new BufferedInputStream(new FileInputStream(srcLocation));
            OutputStream outStream = null;
            try {
                outStream =
                    new BufferedOutputStream(new FileOutputStream(destLocation));
                // A new digest for each file; the stream wrapper feeds it as bytes are read, so it
                // is the hash of the source bytes, not of the written file.
                MessageDigest digest = MessageDigest.getInstance(ALGORYTHM);

                addInputStreamToOuputStream(inStream, outStream, digest);
                byte[] bytes = digest.digest();
                // File equality compares path names, and validation builds its Files from the same
                // parent and child names, so its lookups find these keys.
                digestMap.put(destLocation, bytes);
            } finally {
                inStream.close();
                if (outStream != null) {
                    // Closing flushes the BufferedOutputStream, so the destination holds every
                    // byte before validation reads it back.
                    outStream.close();
                }
            }
        }
    }

    /**
     * Recursively compares checksums on all files in destination with checksums
     * in srcDigestMap
     */
    private static boolean recursiveHashValidation(File srcLocation,
                                                   Map srcDigestMap) throws NoSuchAlgorithmException,
                                                                            FileNotFoundException,
                                                                            IOException {
        logger.debug("Validating " + srcLocation);
        return recursiveHashValidationHelper(srcLocation, srcDigestMap);
    }

    private static boolean recursiveHashValidationHelper(File srcLocation,
                                                         Map srcDigestMap) throws FileNotFoundException,
                                                                                  IOException,
                                                                                  NoSuchAlgorithmException {
        // A directory passes when each child passes, so an empty one passes; the first failing
        // child stops the walk.
        if (srcLocation.isDirectory()) {
            File[] files = srcLocation.listFiles();
            boolean success = true;
            for (int i = 0; i < files.length; i++) {
                success = recursiveHashValidationHelper(files[i], srcDigestMap);
                if (!success) {
                    return false;
                }
            }
        } else {
            logger.debug("Computing Hash of " + srcLocation);

            MessageDigest digest = MessageDigest.getInstance(ALGORYTHM);
            // The destination file is read through a DigestInputStream only to update digest; the
            // buffer contents are thrown away.
            InputStream inStream =
                new DigestInputStream(new BufferedInputStream(new FileInputStream(srcLocation)),
                                      digest);


            byte[] bytes;
            final int bufSize = 10240;
            byte[] buffer = new byte[bufSize];
            // Starts at bufSize only to enter the loop; read returns -1 at end of file, which ends
            // it.
            int rtnBytes = bufSize;
            try {
                while (rtnBytes > 0) {
                    rtnBytes = inStream.read(buffer);
                }
                bytes = digest.digest();
            } finally {
                inStream.close();
            }

            // A destination file with no entry in the map gets null here, and compareDigests then
            // returns false.
            boolean success =
                compareDigests(bytes, (byte[])srcDigestMap.get(srcLocation));
            if (!success) {
                return false;
            }

        }
        return true;
    }

    /**
     * Compares digests.  Returns false if either is null or they differ.
     */
    private static boolean compareDigests(byte[] bytes1, byte[] bytes2) {
        if (bytes1 == null || bytes2 == null) {
            return false;
        }
        if (bytes1.length != bytes2.length) {
            return false;
        }
        // Byte-by-byte compare; unlike Arrays.equals, two null arrays give false above.
        for (int i = 0; i < bytes1.length; i++) {
            if (bytes1[i] != bytes2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copy from inputStream to outputStream.  If digest is present, generate a
     * digest with the bytes in the inputStream
     */
    private static void addInputStreamToOuputStream(InputStream inStream,
                                                    OutputStream outStream,
                                                    MessageDigest digest) throws IOException {
        // The wrapper updates digest with every byte read, so the digest covers exactly what was
        // copied; with a null digest the copy is plain.
        if (digest != null) {
            inStream = new DigestInputStream(inStream, digest);
        }
        final int bufSize = 10240;
        byte[] buffer = new byte[bufSize];
        // Starts at bufSize only to enter the loop; -1 at end of stream ends it.
        int rtnBytes = bufSize;
        while (rtnBytes > 0) {
            rtnBytes = inStream.read(buffer);
            // With a null outStream this pass only drains the input.
            if (rtnBytes > 0 && (outStream != null)) {
                outStream.write(buffer, 0, rtnBytes);
            }
        }
    }

    /**
     * Main for testing copies/moves
     */
    public static void main(String[] args) {
        // Needs four arguments (operation, source, destination, overwrite flag); with fewer it
        // prints usage and exits with status 1.
        if (args.length < 4) {
            System.out.println("Usage: java org.galtevo.common.util.filetransfer.SafeFileTransfer <copy/move> <src file/directory> <destination> <true/false overwrite destination>");
            System.exit(1);
        }
        boolean move = false;
        // Any first argument other than move, in any case, means copy; e.g. "Move" moves and "cp"
        // copies.
        if (args[0].toUpperCase().equals("MOVE")) {
            move = true;
        }
        File srcLocation = new File(args[1]);
        File destLocation = new File(args[2]);
        // Boolean.valueOf is true only for the text true in any case, so a value like "yes" means
        // no overwrite.
        boolean overWrite = Boolean.valueOf(args[3].toUpperCase());

        long start = System.currentTimeMillis();
        try {
            if (move) {
                move(srcLocation, destLocation, overWrite);
            } else {
                copy(srcLocation, destLocation, overWrite);
            }

            // The elapsed milliseconds are logged at debug level, and only after the operation
            // succeeds.
            logger.debug("Time: " +
                         (System.currentTimeMillis() - start));
        } catch (Exception ex) {
            // A failure only prints a stack trace and main returns normally, so the exit status
            // does not show it.
            ex.printStackTrace();
        }
    }

}
