/*
 * Stand-in for the JDK 8 class sun.misc.BASE64Encoder, which the JDKs here no longer have. It
 * belongs to the module jdk.unsupported, so it is compiled and run with
 * --patch-module jdk.unsupported=<its folder>. It hands on to java.util.Base64 in its MIME form,
 * which, like the old encoder, breaks its output into lines.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] bytes) {
		return Base64.getMimeEncoder().encodeToString(bytes);
	}
}
