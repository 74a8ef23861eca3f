/*
 * Checks ReadDataJarTool, which packs a read's sequence, hex positions and hex qualities into a
 * jar, or a Base64 text of one, and unpacks them into a ReadData. It covers the round trip, the
 * entries of the second jar layout, refused inputs, a truncated jar and a jar whose manifest
 * digest does not match its entries.
 */
package org.galtevo.common.util.dataencoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.galtevo.common.util.dataencoding.ReadDataJarTool.ReadData;
import org.junit.Test;

public class ReadDataJarToolTest {

	/**
	 * Ten bases, matched by 40 hex digits of positions, four per base, and 20 hex digits of
	 * quality, two per base.
	 */
	private static final String SEQUENCE = "ACGTNACGTA";
	private static final String POSITIONS = "000A0014001E00280032003C00460050005A0FA0";
	private static final String QUALITY = "0A141E28323C46505A63";

	private static void assertRead(ReadData read, String id) {
		assertEquals(id, read.getId());
		assertEquals(SEQUENCE, read.getSequence());
		assertEquals(POSITIONS, read.getPositions());
		assertEquals(QUALITY, read.getQuality());
	}

	/**
	 * The manifest is read as an ordinary entry here only when it follows the data entries;
	 * JarInputStream takes a manifest out of the entry list when it comes first.
	 */
	private static Map<String, byte[]> entries(byte[] jar) throws Exception {
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		try (JarInputStream in = new JarInputStream(new ByteArrayInputStream(jar))) {
			for (JarEntry entry; (entry = in.getNextJarEntry()) != null;) {
				entries.put(entry.getName(), in.readAllBytes());
			}
		}
		return entries;
	}

	@Test
	public void readRoundTripsThroughJarAndBase64() throws Exception {
		// The expected positions and quality carry no "0x", so the tool drops that prefix on the
		// way in.
		byte[] jar = ReadDataJarTool.convertReadDataToJar(SEQUENCE, "0x" + POSITIONS, "0x" + QUALITY, "read-7");
		assertRead(ReadDataJarTool.convertJarByteArrToReadData(jar), "read-7");

		// Only positions carry the prefix here, showing that each field may come with or without
		// it; a null id is expected back as null.
		String base64 = ReadDataJarTool.convertReadDataToBase64Jar(SEQUENCE, "0x" + POSITIONS, QUALITY, null);
		// A newline means the Base64 text is broken into lines, and the decoder must accept that.
		assertTrue(base64.contains("\n"));
		assertRead(ReadDataJarTool.convertBase64JarToReadData(base64), null);
	}

	@Test
	public void jar2HoldsPositionsAndQualityWithoutSequence() throws Exception {
		byte[] jar = ReadDataJarTool.convertReadDataToJar2(SEQUENCE, POSITIONS, QUALITY, "read-8");
		// The second layout is expected to hold only positions and quality, in that order, with
		// the manifest written after them and no sequence entry.
		assertEquals(List.of("pos", "qual", "META-INF/MANIFEST.MF"), new ArrayList<String>(entries(jar).keySet()));
	}

	@Test
	public void emptyFieldsAndWrongRelativeLengthsAreRefused() {
		// Each of the three fields empty, a sequence one base longer than the other fields, and a
		// quality one byte (two digits) longer.
		String[][] reads = {
				{"", POSITIONS, QUALITY}, {SEQUENCE, "", QUALITY}, {SEQUENCE, POSITIONS, ""},
				{SEQUENCE + "A", POSITIONS, QUALITY}, {SEQUENCE, POSITIONS, QUALITY + "00"}};
		for (String[] read : reads) {
			for (boolean jar2 : new boolean[] {false, true}) {
				try {
					if (jar2) {
						ReadDataJarTool.convertReadDataToJar2(read[0], read[1], read[2], null);
					} else {
						ReadDataJarTool.convertReadDataToJar(read[0], read[1], read[2], null);
					}
					fail("accepted " + String.join(" / ", read));
				} catch (Exception expected) {
					// Every refusal, from either builder, must carry a message that starts with
					// the tool's name.
					assertTrue(expected.getMessage(), expected.getMessage().startsWith("ReadDataJarTool: "));
				}
			}
		}
	}

	/**
	 * The timeout fails the test, rather than hanging the build, if the reader keeps waiting on
	 * cut-off data.
	 */
	@Test(timeout = 10000)
	public void truncatedJarIsRefused() throws Exception {
		byte[] jar = ReadDataJarTool.convertReadDataToJar(SEQUENCE, POSITIONS, QUALITY, null);
		try {
			// Half of the bytes leaves the jar cut off partway through its entries.
			ReadDataJarTool.convertJarByteArrToReadData(Arrays.copyOf(jar, jar.length / 2));
			fail("accepted half a jar");
		} catch (Exception expected) {
		}
	}

	@Test
	public void entryNotMatchingItsDigestIsRefused() throws Exception {
		byte[] stored = ReadDataJarTool.convertReadDataToJar(SEQUENCE, POSITIONS, QUALITY, null);
		// Differs from the stored read only in its first quality byte, so the two manifests differ
		// only in that entry's digest.
		byte[] other = ReadDataJarTool.convertReadDataToJar(SEQUENCE, POSITIONS, "0B141E28323C46505A63", null);
		// The entries of one read under the manifest, and so the digests, of the other.
		Map<String, byte[]> entries = entries(other);
		entries.put("META-INF/MANIFEST.MF", entries(stored).get("META-INF/MANIFEST.MF"));
		ByteArrayOutputStream tampered = new ByteArrayOutputStream();
		try (JarOutputStream out = new JarOutputStream(tampered)) {
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				out.putNextEntry(new JarEntry(entry.getKey()));
				out.write(entry.getValue());
				out.closeEntry();
			}
		}
		// Accepting the untampered jar shows that the failure below comes from the digest mismatch
		// and not from the rebuilt jar's form.
		assertNotNull(ReadDataJarTool.convertJarByteArrToReadData(other));
		try {
			ReadDataJarTool.convertJarByteArrToReadData(tampered.toByteArray());
			fail("accepted a jar whose digest does not match");
		} catch (Exception expected) {
			assertEquals("ReadDataJarTool: Jar SHA-1 verification failure", expected.getMessage());
		}
	}
}
