/*
 * Checked exception that RemoteFileTransfer.remoteDelete throws when a DELETE fails; its error
 * code stays -1 unless the constructor taking a message and code sets it.
 */
package org.galtevo.common.util.filetransfer;

public class CannotDeleteRunException extends Exception {
    private int errorCode = -1;

    public CannotDeleteRunException(String msg, int errC) {
        super(msg);
        this.errorCode = errC;
    }

    public CannotDeleteRunException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public CannotDeleteRunException(String msg) {
        super(msg);
    }

    public CannotDeleteRunException(Throwable cause) {
        super(cause);
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
