package org.galtevo.chromatogram_archiver.api.archiver.intf;

import java.io.File;
import java.io.InputStream;

import org.galtevo.chromatogram_archiver.api.archiver.exception.ChromatogramArchiveException;

/**
 * Local counterpart of the EJB archiver. It accepts a File or an InputStream rather than a byte
 * array, and reports every failure as the single checked ChromatogramArchiveException rather than
 * as remote or system errors.
 */
public interface ChromatogramArchiver {

	/**
	 * archiveChromatogramFile() method will archive a Chromatogram file (.chr)
	 * and return an ID that can be used to retrieve the file at a later time.
	 * 
	 * @param file The Chromatogram file.
	 * @param project the name of the project to which the archived Chromatogram file belongs.
	 * @param sample the name of the sample to which the archived Chromatogram file belongs.
	 * @return an Archive ID that will be used to retrieve the file at a later time.
	 */
	long archiveChromatogramFile(File file, String project, String sample) throws ChromatogramArchiveException;

	/**
	 * archiveChromatogramFile() method will archive a Chromatogram file (.chr)
	 * and return an ID that can be used to retrieve the file at a later time.
	 * 
	 * @param stream The Chromatogram file as an InputStream.
	 * @param project the name of the project to which the archived Chromatogram file belongs.
	 * @param sample the name of the sample to which the archived Chromatogram file belongs.
	 * @return an Archive ID that will be used to retrieve the file at a later time.
	 */
	long archiveChromatogramFile(InputStream stream, String project, String sample) throws ChromatogramArchiveException;

}
