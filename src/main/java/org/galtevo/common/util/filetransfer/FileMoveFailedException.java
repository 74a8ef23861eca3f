/*
 * Checked exception from SafeFileTransfer.move, which wraps most of its failures in it.
 */
package org.galtevo.common.util.filetransfer;

public class FileMoveFailedException extends Exception {
    public FileMoveFailedException(String msg) {
        super(msg);
    }

    public FileMoveFailedException(String msg, Throwable th) {
        super(msg, th);
    }
}
