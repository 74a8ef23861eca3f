package org.galtevo.chromatogram_archiver.api.archiver.ejb;

import java.rmi.RemoteException;

import org.galtevo.common.ejb.api.exception.ApplicationErrorException;
import org.galtevo.common.ejb.api.exception.SystemErrorException;

/**
 * Byte-array form of the archiver contract. The remote interface extends it, so every method must
 * declare RemoteException to be callable through EJB remote views.
 */
public interface ExternalChromatogramArchiver {

	/**
	 * archiveChromatogramFile() method will archive a Chromatogram file (.chr)
	 * and return an ID that can be used to retrieve the file at a later time.
	 * The Chromatogram file <I>must</I> be encoded in the byte array passed to
	 * this method.
	 *
	 * @param array the file contents of the Chromatogram file.
	 * @param project the name of the project to which the archived Chromatogram file belongs.
	 * @param sample the name of the sample to which the archived Chromatogram file belongs.
	 * @return an Archive ID that will be used to retrieve the file at a later time.
	 */
	long archiveChromatogramFile(byte[] array, String project, String sample) throws RemoteException, ApplicationErrorException, SystemErrorException;

}
