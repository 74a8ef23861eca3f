/*
 * Checked exception that RemoteFileTransfer.transferFile throws when a download fails; its error
 * code stays -1 unless the constructor taking a message and code sets it.
 */
package org.galtevo.common.util.filetransfer;

public class CannotTransferFileException extends Exception {
    private int errorCode = -1;

    public CannotTransferFileException(String msg, int errC) {
        super(msg);
        this.errorCode = errC;
    }

    public CannotTransferFileException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public CannotTransferFileException(String msg) {
        super(msg);
    }

    public CannotTransferFileException(Throwable cause) {
        super(cause);
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
