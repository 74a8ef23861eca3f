package org.galtevo.common.util.dataencoding;

/**
 * Delta encoder that compresses byte arrays made of 2-byte values and
 * restores them again.
 */
public final class BPOSDeltaEncoder {

	/**
	 * encode basically compresses a byte[] of data
	 *
	 * @param uncompressedArr an array of bytes to be compressed. This byte array
	 * should have an even number of elements.
	 * @return a compressed version of the bytes in uncompressedArr.
	 * @exception Exception any error.
	 */
	public static byte[] encode(byte[] uncompressedArr) throws Exception {
		// Null and empty input are rejected, so the smallest accepted input is 2 bytes.
		if (uncompressedArr == null || uncompressedArr.length == 0) {
			throw new Exception("BPOSDeltaEncoder: must have non-null and non-zero even-numbered byte array as input");
		}
		// check for an even number
		if ((uncompressedArr.length / 2 * 2) != uncompressedArr.length) {
			throw new Exception("BPOSDeltaEncoder: must have even number of bytes in input array");
		}
		// Widen each 2-byte value to a 32-bit word, replace each word by its difference from the
		// previous one, then store small differences in 1 byte. Example: values 1000, 1001, 1005
		// give deltas 1000, 1, 4. The 1000 takes a marker plus 4 bytes and the others 1 byte each,
		// so 6 bytes become 7.
		byte[] arr4 = pack2to4(uncompressedArr);
		byte[] dec_result = decorrelate4(arr4);
		byte[] enArr = shrink_32to8(dec_result);
		return enArr;
	}

	/**
	 * decode takes a byte[] of compressed data and returns the original
	 * (uncompressed) byte array
	 *
	 * @param compressedArr the compressed byte[] that we want to decompress.
	 * @return the original byte[] we compressed
	 */
	public static byte[] decode(byte[] compressedArr) {
		// Input is not validated. A -128 marker without 4 following bytes throws
		// ArrayIndexOutOfBoundsException, and an empty array returns an empty array.
		byte[] exp_result = expand_8to32(compressedArr);
		byte[] arr4 = recorrelate4(exp_result);
		byte[] arr2 = pack4to2(arr4);
		return arr2;
	}

	/**
	 * pack2to4 simply copies 2 bytes into bytes 3 and 4 of the 4-byte array,
	 * padding bytes 1 and 2 with 0s.
	 */
	private static byte[] pack2to4(byte[] arr2) {
		// Each 2-byte value becomes one big-endian word with zero upper bytes, so the word is 0 to
		// 65535.
		byte[] arr4 = new byte[2 * arr2.length];
		for (int i = 0; i < (arr2.length / 2); i++) {
			arr4[4 * i] = 0;
			arr4[4 * i + 1] = 0;
			arr4[4 * i + 2] = arr2[2 * i];
			arr4[4 * i + 3] = arr2[2 * i + 1];
		}
		return arr4;
	}

	/**
	 * pack4to2 packs the unique bytes from a 4-byte array into a 2-byte array.
	 * This method assumes every 4-byte group has a 0,0 in bytes 1,2.
	 */
	private static byte[] pack4to2(byte[] arr4) {
		// The upper two bytes of each word are dropped without a check, so they must be 0, as
		// pack2to4 and recorrelate4 leave them.
		byte[] arr2 = new byte[arr4.length / 2];
		for (int i = 0; i < (arr2.length / 2); i++) {
			arr2[2 * i] = arr4[4 * i + 2];
			arr2[2 * i + 1] = arr4[4 * i + 3];
		}
		return arr2;
	}

	/**
	 * decorrelate4 takes a byte[] (x_uncomp) as input accross 4-byte words and
	 * returns an redundancy-reduced version (x_comp) for use by shrink_32to8.
	 * This basically does the equivalent of v[p] = v[p] - v[p-1].
	 */
	private static byte[] decorrelate4(byte[] x_uncomp) {
		byte[] comp = new byte[x_uncomp.length];
		// initialize u1=0 as assumed beginning state
		int u1 = 0;
		// Assumes the length is a multiple of 4, which pack2to4 guarantees.
		for (int i = 0; i < x_uncomp.length; i = i + 4) {
			int z = u1;
			u1 = (byteToUnChar(x_uncomp[i]) << 24)
					+ (byteToUnChar(x_uncomp[i + 1]) << 16)
					+ (byteToUnChar(x_uncomp[i + 2]) << 8)
					+ (byteToUnChar(x_uncomp[i + 3]) << 0);
			// Words are 0 to 65535, so a delta lies between -65535 and 65535 and int subtraction
			// cannot overflow. The first delta equals the first value because u1 starts at 0.
			int delta = u1 - z;
			comp[i] = (byte) (delta >> 24 & 0xff);
			comp[i + 1] = (byte) (delta >> 16 & 0xff);
			comp[i + 2] = (byte) (delta >> 8 & 0xff);
			comp[i + 3] = (byte) (delta >> 0 & 0xff);
		}
		return comp;
	}

	/**
	 * recorrelate4 does the inverse of decorrelate4. This basically does the
	 * equivalent of v[p] = v[p] + v[p-1].
	 */
	private static byte[] recorrelate4(byte[] x_comp) {
		byte[] uncomp = new byte[x_comp.length];
		// initialize u1=0 as assumed beginning state
		int u1 = 0;
		for (int i = 0; i < x_comp.length; i = i + 4) {
			int z = u1;
			// Running sum from 0 mirrors decorrelate4, so each word is restored exactly from the
			// deltas.
			u1 = z
					+ ((byteToUnChar(x_comp[i]) << 24) | (byteToUnChar(x_comp[i + 1]) << 16)
							| (byteToUnChar(x_comp[i + 2]) << 8) | (byteToUnChar(x_comp[i + 3])));
			uncomp[i] = (byte) (u1 >> 24 & 0xff);
			uncomp[i + 1] = (byte) (u1 >> 16 & 0xff);
			uncomp[i + 2] = (byte) (u1 >> 8 & 0xff);
			uncomp[i + 3] = (byte) (u1 >> 0 & 0xff);
		}
		return uncomp;
	}

	/**
	 * shrink_32to8 searches a byte[] for 4-byte words holding integers from
	 * -127 to +127 and stores each of them as a single byte. Any other word is
	 * stored as the marker code -128 followed by the 4 original bytes, making
	 * 5 bytes total in place of the original 4 bytes. It has to be paired with
	 * expand_8to32 to reverse the process.
	 */
	private static byte[] shrink_32to8(byte[] x_uncomp) {
		// create compressed arr large enough for the worst case of 5 bytes
		// per 4-byte word
		byte[] comp = new byte[(x_uncomp.length / 4) * 5];
		// i is the index of the uncomp byte[]
		// j is the index of the compressed byte[]
		int j = 0;
		for (int i = 0; i < x_uncomp.length; i = i + 4) {
			// combine the 4 bytes into a 32-bit word
			int i32 = x_uncomp[i] << 24 | x_uncomp[i + 1] << 16 | x_uncomp[i + 2] << 8 | byteToUnChar(x_uncomp[i + 3]);
			// -128 = 0xFFffFF80, -3 = 0xFFffFFFD, 0 = 0x00000000, 3 =
			// 0x00000003,
			// 127 = 0x0000007F, 128 = 0x00000080
			// The following if statement checks for the 1-byte range;
			// -128 is excluded because it is used as the marker byte.
			if (i32 >= -127 && i32 <= 127) {
				// fits in 1 byte so just copy the 1 byte
				comp[j++] = (byte) (i32);
			} else {
				// insert the marker byte
				comp[j++] = -128;
				// copy over the 4 original uncompressed bytes
				comp[j++] = x_uncomp[i];
				comp[j++] = x_uncomp[i + 1];
				comp[j++] = x_uncomp[i + 2];
				comp[j++] = x_uncomp[i + 3];
			}
		}
		// Trims the worst-case buffer to the bytes actually written. For example, 4 words that
		// each fit in 1 byte give 4 bytes, not 20.
		byte[] resultArr = new byte[j];
		System.arraycopy(comp, 0, resultArr, 0, j);
		return resultArr;
	}

	/**
	 * expand_8to32 is the inverse of shrink_32to8 and is used by decode
	 */
	private static byte[] expand_8to32(byte[] comp) {
		// Large enough because each input byte yields at most 4 output bytes: a 1-byte delta gives
		// 4, and a 5-byte marker group gives 4.
		byte[] uncomp = new byte[comp.length * 4];
		// j is the index of the comp array
		// i is the index of the uncompressed array
		int j = 0;
		int i = 0;
		
		while (j < comp.length) {
			if (comp[j] != -128) { // must be a 1-byte number
				// sign-extend the byte into the upper 3 bytes
				uncomp[i] = (byte) (comp[j] < 0 ? -1 : 0);
				uncomp[i + 1] = (byte) (comp[j] < 0 ? -1 : 0);
				uncomp[i + 2] = (byte) (comp[j] < 0 ? -1 : 0);
				uncomp[i + 3] = comp[j++];
			} else {
				// must be a stored 4 bytes, so step over the 0x80 byte marker
				j++;
				uncomp[i] = comp[j++];
				uncomp[i + 1] = comp[j++];
				uncomp[i + 2] = comp[j++];
				uncomp[i + 3] = comp[j++];
			}
			// now indexes of uncomp that started as 4 advnce another 4
			i = i + 4;
		}
		// now that wer know how long the uncompressed version was, need to
		// create
		// result array
		byte[] resultArr = new byte[i];
		System.arraycopy(uncomp, 0, resultArr, 0, i);
		return resultArr;
	}

	/**
	 * Unsigned char conversion method. It converts the byte to its unsigned
	 * value and returns the result as an int in the range 0 to 255.
	 */
	private static int byteToUnChar(byte b) {
		// Same result as b & 0xff, for example -1 gives 255.
		if (b >= 0)
			return (b);
		else
			return (256 + b);
	}

} // BPOSDeltaEncoder
