package org.galtevo.chromatogram_archiver.api.archiver.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.galtevo.chromatogram_archiver.api.archiver.ejb.ExternalChromatogramArchiverHome;
import org.galtevo.chromatogram_archiver.api.archiver.exception.ChromatogramArchiveException;
import org.galtevo.chromatogram_archiver.api.archiver.intf.ChromatogramArchiver;
import org.galtevo.chromatogram_archiver.api.archiver.util.ArchiverUtilities;
import org.galtevo.common.ejb.api.exception.ApplicationErrorException;
import org.galtevo.common.ejb.api.exception.SystemErrorException;

/**
 * Client of the EJB archiver. It reads the chromatogram into a byte array, looks up the archiver
 * home through JNDI with the settings of the bundle named by ArchiverUtilities.PROPERTIES_FILENAME,
 * and hands the bytes to a remote archiver created from that home.
 */
public class ChromatogramArchiverImpl implements ChromatogramArchiver {

	/**
	 * The bundle key of the name the archiver home is bound under; every key of the bundle is also
	 * passed to InitialContext as JNDI environment.
	 */
	private static final String HOME_NAME_KEY = "archiver.home.jndiName";

	public long archiveChromatogramFile(File file, String project, String sample) throws ChromatogramArchiveException {
		try (InputStream stream = new FileInputStream(file)) {
			return archiveChromatogramFile(stream, project, sample);
		} catch (IOException ex) {
			throw new ChromatogramArchiveException("Cannot read chromatogram file " + file, ex);
		}
	}

	public long archiveChromatogramFile(InputStream stream, String project, String sample) throws ChromatogramArchiveException {
		try {
			byte[] contents = ArchiverUtilities.convertStreamToByteArray(stream);
			ResourceBundle settings = ResourceBundle.getBundle(ArchiverUtilities.PROPERTIES_FILENAME);
			Hashtable<String, String> environment = new Hashtable<String, String>();
			for (String key : settings.keySet()) {
				environment.put(key, settings.getString(key));
			}
			Context context = new InitialContext(environment);
			try {
				ExternalChromatogramArchiverHome home = (ExternalChromatogramArchiverHome) context.lookup(settings.getString(HOME_NAME_KEY));
				return home.create().archiveChromatogramFile(contents, project, sample);
			} finally {
				context.close();
			}
		} catch (IOException | NamingException | CreateException | ApplicationErrorException | SystemErrorException ex) {
			// IOException covers the RemoteException of the EJB calls too.
			throw new ChromatogramArchiveException("Cannot archive the chromatogram of project " + project + ", sample " + sample, ex);
		}
	}
}
