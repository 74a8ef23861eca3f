/*
 * Runs round-trip checks on BPOSDeltaEncoder: main builds ramp and random arrays of 2-byte values,
 * encodes then decodes each, and analyzeResult compares the decoded bytes with the input and
 * prints sizes.
 */
package org.galtevo.common.util.dataencoding;

import java.util.Random;

/**
 * <P>
 * this class is used to do some testing on the byte[] compression routines.
 *
 */
class BPOSDeltaEncoderTest {

	public static void main(String[] args) {

		byte[] inputArr = null;
		byte[] encodedArr = null;
		byte[] decodedArr = null;

		Random rand = new Random();

		System.out.println("Testing BPOSDeltaEncoder...");

		// test creating an ramp UP data
		inputArr = new byte[2000];
		// Stores each i as two big-endian bytes, so after packing each word is one more than the
		// last and every delta, 0 then 1, encodes to one byte: 1000 encoded bytes.
		for (int i = 0;i < 1000;i++) {
			inputArr[i*2] = (byte)((i >> 8)& 0xff);
			inputArr[i*2 + 1] = (byte)(i & 0xff);
		}
		try {
			encodedArr = BPOSDeltaEncoder.encode(inputArr);
			decodedArr = BPOSDeltaEncoder.decode(encodedArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		analyzeResult("Ramp Up Test", inputArr, encodedArr, decodedArr);

		// test creating an ramp DOWN data
		inputArr = new byte[2000];
		// Values fall from 1000 to 1: the first delta is 1000, outside -127..127, so it takes five
		// bytes and the other 999 one each, 1004 bytes in total.
		for (int i = 0;i < 1000;i++) {
			inputArr[i*2] = (byte)(((1000 - i) >> 8) & 0xff);
			inputArr[i*2 + 1] = (byte)((1000 - i) & 0xff);
		}
		try {
			encodedArr = BPOSDeltaEncoder.encode(inputArr);
			decodedArr = BPOSDeltaEncoder.decode(encodedArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		analyzeResult("Ramp Down Test", inputArr, encodedArr, decodedArr);

		// test random data of length 2 - because it is allowed
		for (int t = 0; t < 10; t++) {
			// Two bytes is the smallest input encode accepts, one packed word.
			inputArr = new byte[2];
			rand.nextBytes(inputArr);
			try {
				encodedArr = BPOSDeltaEncoder.encode(inputArr);
				decodedArr = BPOSDeltaEncoder.decode(encodedArr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			analyzeResult("Random Short Test "+t+" ", inputArr, encodedArr, decodedArr);
		}

		// test random data of length 2000
		for (int t = 0; t < 10; t++) {
			inputArr = new byte[2000];
			rand.nextBytes(inputArr);
			try {
				encodedArr = BPOSDeltaEncoder.encode(inputArr);
				decodedArr = BPOSDeltaEncoder.decode(encodedArr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			analyzeResult("Random Medium Test "+t+" ", inputArr, encodedArr, decodedArr);
		}

		// test random data of length 2,000,000
		for (int t = 0; t < 10; t++) {
			inputArr = new byte[2000000];
			rand.nextBytes(inputArr);
			try {
				encodedArr = BPOSDeltaEncoder.encode(inputArr);
				decodedArr = BPOSDeltaEncoder.decode(encodedArr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			analyzeResult("Random Long Test "+t+" ", inputArr, encodedArr, decodedArr);
		}
	} // main

	private static void analyzeResult(String testName, byte[] inputArr,
		byte[] encodedArr, byte[] decodedArr) {
		// A length mismatch only prints and returns, while a differing byte stops the whole run
		// with exit status 1.
		if (inputArr.length != decodedArr.length) {
			System.out.println("lengths do not match\n");
		} else {
			for (int i = 0; i < inputArr.length; i++) {
				if (inputArr[i] != decodedArr[i]) {
					System.out.println("comparison FAILED at position " + i);
					System.exit(1);
				}
			}
			System.out.print(testName + " : input array same as decoded ");
			System.out.print(": length of input is " + inputArr.length);
			System.out.print(": length of encoded is " + encodedArr.length);
			// Integer percentage: 1004 * 100 / 2000 gives 50 for the ramp down, and five bytes per
			// two input bytes would give 250.
			int compressionPerc = ((encodedArr.length) * 100) / (inputArr.length);
			System.out.println(": compression perc is " + compressionPerc);
		}
	}

} // BPOSDeltaEncoderTest
