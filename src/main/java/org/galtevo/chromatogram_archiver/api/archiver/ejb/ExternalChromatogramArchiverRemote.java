/*
 * Joins the archiving contract to EJBObject so clients can invoke it remotely.
 */
package org.galtevo.chromatogram_archiver.api.archiver.ejb;

import javax.ejb.EJBObject;

public interface ExternalChromatogramArchiverRemote extends ExternalChromatogramArchiver, EJBObject  {
}
