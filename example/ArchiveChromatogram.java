/*
 * The README's example: archives the chromatogram file named on the command line, with a project
 * and a sample, and prints its archive ID.
 * Usage: ArchiveChromatogram <chromatogram file> <project> <sample>
 */
import java.io.File;

import org.galtevo.chromatogram_archiver.api.archiver.impl.ChromatogramArchiverImpl;

public class ArchiveChromatogram {

	public static void main(String[] args) throws Exception {
		long archiveId = new ChromatogramArchiverImpl().archiveChromatogramFile(new File(args[0]), args[1], args[2]);
		System.out.println("Archived " + args[0] + " under archive ID " + archiveId);
	}
}
