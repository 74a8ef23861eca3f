/*
 * Stand-in for the JDK 8 class sun.misc.BASE64Decoder, which the JDKs here no longer have. It
 * belongs to the module jdk.unsupported, so it is compiled and run with
 * --patch-module jdk.unsupported=<its folder>. It hands on to java.util.Base64 in its MIME form,
 * which takes text broken into lines.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
