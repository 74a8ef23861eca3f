package org.galtevo.common.ejb.api.exception;

/**
 * Checked failure the archiver bean reports for an error in the request it was given.
 */
public class ApplicationErrorException extends Exception {
}
