/*
 * Declares the EJB home interface whose create call returns a remote archiver handle.
 */
package org.galtevo.chromatogram_archiver.api.archiver.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ExternalChromatogramArchiverHome extends EJBHome {

    ExternalChromatogramArchiverRemote create() throws CreateException, RemoteException;
}
