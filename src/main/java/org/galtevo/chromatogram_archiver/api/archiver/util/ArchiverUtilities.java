package org.galtevo.chromatogram_archiver.api.archiver.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ArchiverUtilities {

	public static final String PROPERTIES_FILENAME = "resource/JTCChromatogramArchiver";

	/**
	 * Converts the contents of the Chromatogram file, as represented by the
	 * passed InputStream to a byte array.
	 *
	 * @param iStream an InputStream over the contents of the file.
	 * @return a byte array containing the contents of the file.
	 */
	public static byte[] convertStreamToByteArray(InputStream iStream) throws IOException {

		// The caller's stream is never closed here, so the caller keeps ownership of it.
		BufferedInputStream bufferedStream = new BufferedInputStream(iStream);
		List<Byte> streamContents = new ArrayList<Byte>();

		byte[] bytes = new byte[32768];
		// Starts at 1 so the loop runs at least once. read returns -1 at end of stream, which ends
		// the loop, and the inner for adds nothing for a negative count.
		int rtnBytes = 1;

		//read the bytes from the stream in chunks of up to 32K
		while (rtnBytes > 0)
		{
			rtnBytes = bufferedStream.read(bytes);

			//collect the bytes read into the list
			for (int i = 0; i < rtnBytes; i++)
			{
				streamContents.add(Byte.valueOf(bytes[i]));
			}
		}//end while - end the full stream has been read.

		//Change our output to a byte array and copy the contents from our list to
		//the byte array.
		byte[] outputArray = new byte[streamContents.size()];
		// An empty stream yields a zero-length array, not null.
		for (int i = 0; i < streamContents.size(); i++)
		{
			outputArray[i] = streamContents.get(i).byteValue();
		}//end for

		return outputArray;
	}

}
