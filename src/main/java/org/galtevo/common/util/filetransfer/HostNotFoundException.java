/*
 * Checked exception that RemoteFileTransfer throws on an HTTP 404 response; its error code stays
 * -1 unless the constructor taking a message and code sets it.
 */
package org.galtevo.common.util.filetransfer;

public class HostNotFoundException extends Exception {
    private int errorCode = -1;

    public HostNotFoundException(String msg, int errC) {
        super(msg);
        this.errorCode = errC;
    }

    public HostNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public HostNotFoundException(String msg) {
        super(msg);
    }

    public HostNotFoundException(Throwable cause) {
        super(cause);
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
