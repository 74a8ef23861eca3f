package org.galtevo.common.ejb.api.exception;

/**
 * Checked failure the archiver bean reports for an error of its own system.
 */
public class SystemErrorException extends Exception {
}
