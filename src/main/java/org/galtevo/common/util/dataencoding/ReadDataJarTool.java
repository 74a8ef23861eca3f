/*
 * Packs one read's sequence, positions and quality values into an in-memory jar and unpacks such a
 * jar back into a ReadData. The writers check the relative lengths, delta-encode the positions
 * through BPOSDeltaEncoder, write each part as a jar entry via addJarEntry, and write the manifest
 * last so that it carries every entry's SHA-1 digest. The reader walks all entries, collects the
 * bytes and the manifest digests, checks them with verifyDigest, then decodes the positions and
 * renders positions and quality as hex strings through Hex. The base64 methods wrap these
 * byte-array forms, and two small stream adapters back the jar streams with a ByteBuffer.
 */
package org.galtevo.common.util.dataencoding;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class ReadDataJarTool {

  private static final String SHA1_DIGEST_STR = "SHA1";
  private static final String ENCODING_STR = "Enc";
  private static final String ID_STR = "ID";

  /**
   * Plain holder for a decoded read; convertJarByteArrToReadData fills it with the sequence as
   * text and with positions and quality as hex strings.
   */
  public static class ReadData {
    private String id;
    private String sequence;
    private String positions;
    private String quality;

    public String getId() {
      return id;
    }

    public String getSequence() {
      return sequence;
    }

    public String getPositions() {
      return positions;
    }

    public String getQuality() {
      return quality;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setSequence(String sequence) {
      this.sequence = sequence;
    }

    public void setPositions(String positions) {
      this.positions = positions;
    }

    public void setQuality(String quality) {
      this.quality = quality;
    }

  }

  /* The jar holds the entries "seq", "pos" and "qual"; the manifest stores the
     base64 SHA-1 digest ("SHA1") and encoding type ("Enc") of each entry, and
     the optional read id in the main attributes. */

     public static byte[] convertReadDataToJar(
            String sequence,
            String positions,
            String quality, String id) throws Exception {

       // Empty strings are rejected here; a null sequence, positions or quality fails with
       // NullPointerException on this call instead. id may be null.
       if (sequence.equals("") || positions.equals("") || quality.equals("")) {
         throw new Exception("ReadDataJarTool: null fields not allowed");
       }

       // A leading "0x" is dropped before parsing, so "0x1a2b" and "1a2b" give the same bytes; a
       // one-character string is left as it is.
       if (positions.length() > 1 && positions.substring(0, 2).equals("0x")) {
         positions = positions.substring(2);
       }
       if (quality.length() > 1 && quality.substring(0, 2).equals("0x")) {
         quality = quality.substring(2);
       }

      byte[] seqByteArray = sequence.getBytes();
      byte[] unencodedPosByteArray = Hex.hexStringToByteArr(positions);
      byte[] qualByteArray = Hex.hexStringToByteArr(quality);

      // Each sequence byte needs two position bytes and one quality byte: for sequence "ACGT" (4
      // bytes), positions must parse to 8 bytes and quality to 4, otherwise the read is rejected.
      if ((unencodedPosByteArray.length != seqByteArray.length * 2) ||
           (qualByteArray.length != seqByteArray.length)) {
        throw new Exception ("ReadDataJarTool: format error in relative lengths of seq, pos, quality strings");
      }
      byte[] posByteArray = BPOSDeltaEncoder.encode(unencodedPosByteArray);
      // Fixed-size output buffer of twice the payload plus 1000 bytes; with 4 sequence, 8 encoded
      // position and 4 quality bytes it is 2*(4+8+4)+1000 = 1032. The buffer does not grow, and
      // ByteBuffer.put throws BufferOverflowException if the jar output exceeds it.
      int bufferLength = 2 * (seqByteArray.length + posByteArray.length + qualByteArray.length) + 1000;
      byte[] buffer = new byte[bufferLength];
      ByteBuffer buf = ByteBuffer.wrap (buffer);

      JarOutputStream jarOS = new JarOutputStream(newOutputStream(buf));
      Manifest manifest = new Manifest();
      // getEntries returns the manifest's own map, so the per-entry digests that addJarEntry puts
      // into it end up in the manifest written below.
      Map entries = manifest.getEntries();
      Attributes mainAttributes = manifest.getMainAttributes();
      mainAttributes.putValue("Manifest-Version", "1.0");
      if (id != null) {
        mainAttributes.putValue(ID_STR, id);
      }
      // The data entries go first, because the manifest can only be written once all three digests
      // are in entries.
      addJarEntry(jarOS, entries, "seq", seqByteArray, "n");
      addJarEntry(jarOS, entries, "pos", posByteArray, "d");
      addJarEntry(jarOS, entries, "qual", qualByteArray, "n");

      String manifestName = "META-INF/MANIFEST.MF";
      JarEntry entry = new JarEntry(manifestName);
      // The manifest is stored as an ordinary entry at the end of the jar, so JarInputStream does
      // not treat it as a leading manifest and the reader meets it inside its entry loop.
      jarOS.putNextEntry(entry);
      manifest.write(jarOS);
      jarOS.closeEntry();

      jarOS.flush();
      jarOS.finish();

      // After close, the buffer's position equals the number of jar bytes written, which is the
      // length copied out below.
      jarOS.close();
      int position = buf.position();
      byte[] jarByteArr = new byte[position];
      System.arraycopy(buffer, 0, jarByteArr, 0, position);

      return jarByteArr;
    }

  /**
   * Like convertReadDataToJar, but the jar gets no "seq" entry; only the
   * delta-encoded positions and the qualities are stored.
   */
    public static byte[] convertReadDataToJar2(
          String sequence,
          String positions,
          String quality, String id) throws Exception {

       if (sequence.equals("") || positions.equals("") || quality.equals("")) {
         throw new Exception("ReadDataJarTool: null fields not allowed");
       }

       if (positions.length() > 1 && positions.substring(0, 2).equals("0x")) {
         positions = positions.substring(2);
       }
       if (quality.length() > 1 && quality.substring(0, 2).equals("0x")) {
         quality = quality.substring(2);
       }

      byte[] seqByteArray = sequence.getBytes();
      byte[] unencodedPosByteArray = Hex.hexStringToByteArr(positions);
      byte[] qualByteArray = Hex.hexStringToByteArr(quality);

      if ((unencodedPosByteArray.length != seqByteArray.length * 2) ||
           (qualByteArray.length != seqByteArray.length)) {
        throw new Exception ("ReadDataJarTool: format error in relative lengths of seq, pos, quality strings");
      }
      byte[] posByteArray = BPOSDeltaEncoder.encode(unencodedPosByteArray);
      int bufferLength = 2 * (seqByteArray.length + posByteArray.length + qualByteArray.length) + 1000;
      byte[] buffer = new byte[bufferLength];
      ByteBuffer buf = ByteBuffer.wrap (buffer);

      JarOutputStream jarOS = new JarOutputStream(newOutputStream(buf));
      Manifest manifest = new Manifest();
      Map entries = manifest.getEntries();
      Attributes mainAttributes = manifest.getMainAttributes();
      mainAttributes.putValue("Manifest-Version", "1.0");
      if (id != null) {
        mainAttributes.putValue(ID_STR, id);
      }
      // Without a seq entry or seq digest, the sequence is used here only for the length check and
      // is not stored.
      addJarEntry(jarOS, entries, "pos", posByteArray, "d");
      addJarEntry(jarOS, entries, "qual", qualByteArray, "n");

      String manifestName = "META-INF/MANIFEST.MF";
      JarEntry entry = new JarEntry(manifestName);
      jarOS.putNextEntry(entry);
      manifest.write(jarOS);
      jarOS.closeEntry();

      jarOS.flush();
      jarOS.finish();

      jarOS.close();
      int position = buf.position();
      byte[] jarByteArr = new byte[position];
      System.arraycopy(buffer, 0, jarByteArr, 0, position);

      return jarByteArr;
    }

    /**
     * Returns the jar from convertReadDataToJar as base64 text; convertBase64JarToReadData
     * reverses it.
     */
    public static String convertReadDataToBase64Jar(
            String sequence,
            String positions,
            String quality, String id) throws Exception {

      byte[] jarByteArr = convertReadDataToJar(sequence, positions, quality, id);

      // base64 encoding

      BASE64Encoder  b64Encoder = new BASE64Encoder();
      String base64String =  b64Encoder.encode( jarByteArr );
      return base64String;
    }

    /**
     * Rebuilds a ReadData from jar bytes: every entry is scanned, the manifest supplies the id and
     * three digests, and each data entry is read in full before closeEntry moves on. Entry order
     * does not matter because each part goes into its own variable.
     */
    public static ReadData convertJarByteArrToReadData(byte[] jarByteArr) throws Exception {
      ByteBuffer buf = ByteBuffer.wrap (jarByteArr);

      InputStream is = newInputStream(buf);
      JarInputStream jis = new JarInputStream(is);

      byte[] seqTrimByteArr = null;
      byte[] posTrimByteArr = null;
      byte[] qualTrimByteArr = null;
      byte[] seqDigest = null;
      byte[] posDigest = null;
      byte[] qualDigest = null;
      String id = null;

      BASE64Decoder  b64Decoder = new BASE64Decoder();
      JarEntry entry;
      int position = 0;
      int length = 0;

      while ((entry= jis.getNextJarEntry()) != null) {

        // The manifest must have seq, pos and qual sections, each with a SHA1 value, which is
        // decoded from base64 back into raw digest bytes.
        if ( entry.getName().equals("META-INF/MANIFEST.MF")) {
          Manifest manifest = new Manifest(jis);
          Attributes attributes = manifest.getMainAttributes();
          id = attributes.getValue(ID_STR);
          attributes = manifest.getAttributes("seq");
          seqDigest = b64Decoder.decodeBuffer(attributes.getValue(SHA1_DIGEST_STR));
          attributes = manifest.getAttributes("pos");
          posDigest = b64Decoder.decodeBuffer(attributes.getValue(SHA1_DIGEST_STR));
          attributes = manifest.getAttributes("qual");
          qualDigest = b64Decoder.decodeBuffer(attributes.getValue(SHA1_DIGEST_STR));
        }
        if ( entry.getName().equals("seq") ) {
          // Each entry is read whole into a buffer of ten times the jar size plus 1000 bytes,
          // which is 21,000 bytes for a 2,000-byte jar, doubled whenever it fills. position and
          // length are shared, so they are reset for each entry.
          byte[] seqBuffer = new byte[jarByteArr.length*10 + 1000];
          position = 0;
          length = 0;
          while (length != -1) {
            // read returns -1 at the end of the entry, which ends the loop; the requested length
            // is never zero because the buffer is doubled as soon as it fills.
            length = jis.read(seqBuffer, position, seqBuffer.length - position);
            if (length > 0) {
              position += length;
            }
            if (position == seqBuffer.length) {
              seqBuffer = Arrays.copyOf(seqBuffer, 2 * position);
            }
          }
          seqTrimByteArr = new byte[position];
          System.arraycopy(seqBuffer, 0, seqTrimByteArr, 0, position);
        }
        if ( entry.getName().equals("pos") ) {
          // Same whole-entry read as for seq.
          byte[] posBuffer = new byte[jarByteArr.length*10 + 1000];
          position = 0;
          length = 0;
          while (length != -1) {
            length = jis.read(posBuffer, position, posBuffer.length - position);
            if (length > 0) {
              position += length;
            }
            if (position == posBuffer.length) {
              posBuffer = Arrays.copyOf(posBuffer, 2 * position);
            }
          }
          posTrimByteArr = new byte[position];
          System.arraycopy(posBuffer, 0, posTrimByteArr, 0, position);
        }
        if ( entry.getName().equals("qual") ) {
          // Same whole-entry read as for seq.
          byte[] qualBuffer = new byte[jarByteArr.length*10 + 1000];
          position = 0;
          length = 0;
          while (length != -1) {
            length = jis.read(qualBuffer, position, qualBuffer.length - position);
            if (length > 0) {
              position += length;
            }
            if (position == qualBuffer.length) {
              qualBuffer = Arrays.copyOf(qualBuffer, 2 * position);
            }
          }
          qualTrimByteArr = new byte[position];
          System.arraycopy(qualBuffer, 0, qualTrimByteArr, 0, position);
        }
        jis.closeEntry();
      }

      ReadData rd = new ReadData();
      // All three data entries and all three digests must have been found; a jar missing any of
      // them is rejected before any digest is checked.
      if (    seqTrimByteArr == null || posTrimByteArr == null || qualTrimByteArr == null
           || seqDigest == null || posDigest == null || qualDigest == null
        ) {
          throw new Exception("ReadDataJarTool: sequence, position, and read data must be non-null in jar file");
        }

      // Digests are checked against the bytes as stored, so the position check runs on the
      // delta-encoded form, before decoding.
      boolean seqOK = verifyDigest(seqDigest, seqTrimByteArr);
      boolean posOK = verifyDigest(posDigest, posTrimByteArr);
      boolean qualOK = verifyDigest(qualDigest, qualTrimByteArr);
      if (!seqOK || !posOK || !qualOK) {
        throw new Exception ("ReadDataJarTool: Jar SHA-1 verification failure");
      }

      rd.setId(id);
      String seqString = new String(seqTrimByteArr);
      rd.setSequence(seqString);
      // Positions are stored delta-encoded and are decoded before being turned back into a hex
      // string; quality is stored as raw bytes and only needs the hex conversion.
      byte[] posDecodedByteArr = BPOSDeltaEncoder.decode(posTrimByteArr);

      String posString = Hex.byteArrToHexString(posDecodedByteArr);
      rd.setPositions(posString);

      String qualString = Hex.byteArrToHexString(qualTrimByteArr);
      rd.setQuality(qualString);

      return rd;
    }

  /**
   * Recomputes SHA-1 over byteArr and compares it byte by byte with the expected digest; a length
   * mismatch fails at once, otherwise the first differing byte does.
   */
  private static boolean verifyDigest(byte[] digest, byte[] byteArr)  throws Exception {
    MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
    byte[] byteDigest = messageDigest.digest(byteArr);
    if (byteDigest.length != digest.length) {
      return false;
    }
    for (int i = 0; i < digest.length; i++) {
      if (digest[i] != byteDigest[i]) {
        return false;
      }
    }
    return true;
  }

  // Writes one entry and records its SHA-1 digest and encoding type in the manifest entries.
  private static void addJarEntry(
          JarOutputStream jos,
          Map entries,
          String name,
          byte[] byteArr,
          String encodingType
  ) throws Exception {

      // The entry is opened first, and the digest is taken over exactly the bytes then written to
      // it, which is what verifyDigest later recomputes.
      JarEntry entry = new JarEntry(name);
      jos.putNextEntry(entry);
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
      byte[] digest  = messageDigest.digest(byteArr);

      BASE64Encoder  b64Encoder = new BASE64Encoder();
      String digestString =  b64Encoder.encode( digest );
      Attributes attr = new Attributes();
      attr.putValue(SHA1_DIGEST_STR, digestString);
      attr.putValue(ENCODING_STR, encodingType);
      entries.put(name, attr);

       jos.write(byteArr, 0, byteArr.length);
       jos.closeEntry();
  }

  public static ReadData convertBase64JarToReadData(String base64JarString) throws Exception {
    BASE64Decoder b64Decoder = new BASE64Decoder();
    byte[] byteArr = b64Decoder.decodeBuffer(base64JarString);
    return convertJarByteArrToReadData(byteArr);
  }

    /**
     * Writes go straight into buf and advance its position; flush and close are the inherited
     * no-ops, so buf stays usable after the jar stream is closed.
     */
    private static OutputStream newOutputStream(final ByteBuffer buf) {

      return new OutputStream() {
        public synchronized void write(int b) {
          buf.put ((byte) b);
        } //end write

        public synchronized void write(byte bytes[], int off, int len) {
          buf.put (bytes, off, len);
        } // end write

      }; // end new outputstream
    } //end method

    /**
     * Reads consume buf from its current position and report end of data with -1, as the
     * InputStream contract requires.
     */
    private static InputStream newInputStream(final ByteBuffer buf) {

      return new InputStream() {
      public synchronized int read() {
        if (!buf.hasRemaining ()) {
          return -1;
        }
        // Masking with 0xFF turns a signed byte such as -1 into 255, so a data byte is never
        // mistaken for the -1 end marker.
        return buf.get () & 0xFF;
       } // end read

      public synchronized int read(byte bytes[], int off, int len) {
        // A zero-length request returns 0 even at the end, and a request larger than what remains
        // is cut down to buf.remaining().
        if (len > 0 && !buf.hasRemaining ()) {
          return -1;
        }
        len = Math.min(len, buf.remaining ());
        buf.get(bytes, off, len);
        return len;
        } // end read

      }; //end new InputStream
    } // end method
}
