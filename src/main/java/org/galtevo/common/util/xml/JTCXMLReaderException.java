package org.galtevo.common.util.xml;

/**
 * The <code>JTCXMLReaderException</code> is created when appropriate in the
 * use of the <code>JTCXMLReader</code>.
 */
public class JTCXMLReaderException extends Exception {

	/**
	 * Stays -1 unless the constructor taking an error code is used.
	 */
	private int errorCode = -1;

	/**
	 * Constructor creating a JTCXMLReaderException with initial msg and error
	 * code.
	 * 
	 * @param msg
	 *            The excption message
	 * @param errorCode
	 *            the error code
	 */
	public JTCXMLReaderException(String msg, int errorCode) {
		super(msg);
		this.errorCode = errorCode;
	}

	/**
	 * Constructor creating a JTCXMLReaderException with initial msg and cause
	 * exception
	 * 
	 * @param msg
	 *            the exception message
	 * @param cause
	 *            the exception that caused this exception
	 */
	public JTCXMLReaderException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Constructor creating a JTCXMLReaderException with initial msg
	 * 
	 * @param msg
	 *            the exception message
	 */
	public JTCXMLReaderException(String msg) {
		super(msg);
	}

	/**
	 * Constructor creating a JTCXMLReaderException with cause exception
	 * 
	 * @param cause
	 *            the exception that caused this exception
	 */
	public JTCXMLReaderException(Throwable cause) {
		super(cause);
	}

	/**
	 * Returns -1 when the exception was created without an error code.
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
