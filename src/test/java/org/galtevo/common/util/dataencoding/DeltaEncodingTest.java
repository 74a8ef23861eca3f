/*
 * Checks that BPOSDeltaEncoder turns a series of big-endian 16-bit values into delta bytes and
 * back, its byte layout for small and large steps, its refusal of empty or odd-length input, and
 * its own self-check program.
 */
package org.galtevo.common.util.dataencoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DeltaEncodingTest {

	/**
	 * Packs each value as two big-endian bytes, for example 1000 gives 0x03, 0xE8.
	 */
	private static byte[] words(int... values) {
		byte[] bytes = new byte[values.length * 2];
		for (int i = 0; i < values.length; i++) {
			bytes[2 * i] = (byte) (values[i] >> 8);
			bytes[2 * i + 1] = (byte) values[i];
		}
		return bytes;
	}

	@Test
	public void rampAndJumpySeriesRoundTrip() throws Exception {
		int[] ramp = new int[500];
		for (int i = 0; i < ramp.length; i++) {
			ramp[i] = i * 3;
		}
		byte[] rampBytes = words(ramp);
		byte[] encodedRamp = BPOSDeltaEncoder.encode(rampBytes);
		// 500 values in steps of 3 are expected to take 500 bytes, one per value, so the first
		// value 0 is also expected to take a single byte.
		assertEquals(ramp.length, encodedRamp.length);
		assertArrayEquals(rampBytes, BPOSDeltaEncoder.decode(encodedRamp));

		// Steps such as 65535 to 0 and 40000 to 127 span most of the unsigned 16-bit range, so
		// both directions of large deltas are exercised.
		byte[] jumpy = words(65535, 0, 40000, 127, 255, 128, 65408, 1, 65535);
		assertArrayEquals(jumpy, BPOSDeltaEncoder.decode(BPOSDeltaEncoder.encode(jumpy)));
	}

	@Test
	public void smallDeltasTakeOneByteAndLargeOnesFive() throws Exception {
		byte[] encoded = BPOSDeltaEncoder.encode(words(1000, 1001, 1005));
		// 1000 is written as the marker -128 followed by four bytes 0, 0, 3, 0xE8; the steps 1 and
		// 4 then take one byte each.
		assertArrayEquals(new byte[] {-128, 0, 0, 3, (byte) 0xE8, 1, 4}, encoded);
	}

	@Test
	public void emptyAndOddLengthInputAreRefused() {
		for (byte[] input : new byte[][] {null, new byte[0], new byte[3]}) {
			try {
				BPOSDeltaEncoder.encode(input);
				fail("accepted " + (input == null ? "null" : input.length + " bytes"));
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void selfCheckPassesEveryStep() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			BPOSDeltaEncoderTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String report = printed.toString();
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
		// exactly the number of passed steps, expected to be 32.
		assertEquals(32, report.split("input array same as decoded", -1).length - 1);
		assertFalse(report, report.contains("do not match"));
	}
}
