/*
 * Checked exception from SafeFileTransfer.copy, which wraps every failure in it as the cause.
 */
package org.galtevo.common.util.filetransfer;

public class FileCopyFailedException extends Exception {
    public FileCopyFailedException(String msg) {
        super(msg);
    }

    public FileCopyFailedException(String msg, Throwable th) {
        super(msg, th);
    }
}
