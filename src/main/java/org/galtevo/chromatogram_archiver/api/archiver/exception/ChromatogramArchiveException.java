/*
 * Checked exception for archiving failures, built from a message and optionally the underlying
 * cause.
 */
package org.galtevo.chromatogram_archiver.api.archiver.exception;

public class ChromatogramArchiveException extends Exception {

	public ChromatogramArchiveException(String message) {
		super(message);
	}

	public ChromatogramArchiveException(String message, Throwable cause) {
		super(message, cause);
	}
}
