/*
 * Checked exception that SafeFileTransfer.move throws unwrapped when its copy still fails
 * validation after every retry.
 */
package org.galtevo.common.util.filetransfer;

public class FileDeleteFailedException extends Exception {
    public FileDeleteFailedException(String msg) {
        super(msg);
    }

    public FileDeleteFailedException(String msg, Throwable th) {
        super(msg, th);
    }
}
